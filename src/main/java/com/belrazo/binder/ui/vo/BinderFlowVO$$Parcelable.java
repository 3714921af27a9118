package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel wrapper for BinderFlowVO. Only itemId and objectId are written, so other fields come back
 * at their defaults.
 */
public class BinderFlowVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFlowVO> {
  private BinderFlowVO binderFlowVO;

  public static final BinderFlowVO$$Parcelable.Creator CREATOR = new Creator();

  @SuppressWarnings("unchecked")
  public BinderFlowVO$$Parcelable(Parcel parcel) {
    // -1 means the wrapped value was null, and anything else means the fields follow.
    binderFlowVO = parcel.readInt() == -1 ? null : readBinderFlowVO(parcel);
  }

  public BinderFlowVO$$Parcelable(BinderFlowVO binderFlowVO) {
    this.binderFlowVO = binderFlowVO;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    if (binderFlowVO == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      writeBinderFlowVO(binderFlowVO, parcel, flags);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  private void writeBinderFlowVO(BinderFlowVO vo, Parcel parcel, int flags) {
    // The write order must match readBinderFlowVO, because the Parcel is read positionally.
    parcel.writeString(vo.getItemId());
    parcel.writeString(vo.getObjectId());
  }

  private BinderFlowVO readBinderFlowVO(Parcel parcel) {
    BinderFlowVO vo = new BinderFlowVO();
    vo.setItemId(parcel.readString());
    vo.setObjectId(parcel.readString());
    return vo;
  }

  public static final class Creator implements Parcelable.Creator<BinderFlowVO$$Parcelable> {
    public BinderFlowVO$$Parcelable createFromParcel(Parcel parcel) {
      return new BinderFlowVO$$Parcelable(parcel);
    }

    public BinderFlowVO$$Parcelable[] newArray(int size) {
      return new BinderFlowVO$$Parcelable[size];
    }
  }

  @Override
  public BinderFlowVO getParcel() {
    return binderFlowVO;
  }
}
