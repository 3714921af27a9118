package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel wrapper for BinderObjectVO. It carries innerObjectId, itemId and objectId, three strings
 * in a fixed order.
 */
public class BinderObjectVO$$Parcelable implements Parcelable, ParcelWrapper<BinderObjectVO> {
  private BinderObjectVO binderObjectVO;

  public static final BinderObjectVO$$Parcelable.Creator CREATOR = new Creator();

  @SuppressWarnings("unchecked")
  public BinderObjectVO$$Parcelable(Parcel parcel) {
    // -1 marks a null object. Any other leading int means the three strings follow.
    binderObjectVO = parcel.readInt() == -1 ? null : readBinderObjectVO(parcel);
  }

  public BinderObjectVO$$Parcelable(BinderObjectVO binderObjectVO) {
    this.binderObjectVO = binderObjectVO;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    if (binderObjectVO == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      writeBinderObjectVO(binderObjectVO, parcel, flags);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  private void writeBinderObjectVO(BinderObjectVO vo, Parcel parcel, int flags) {
    // The order innerObjectId, itemId, objectId must match readBinderObjectVO, because a
    // reordering shifts every field.
    parcel.writeString(vo.getInnerObjectId());
    parcel.writeString(vo.getItemId());
    parcel.writeString(vo.getObjectId());
  }

  private BinderObjectVO readBinderObjectVO(Parcel parcel) {
    BinderObjectVO vo = new BinderObjectVO();
    vo.setInnerObjectId(parcel.readString());
    vo.setItemId(parcel.readString());
    vo.setObjectId(parcel.readString());
    return vo;
  }

  public static final class Creator implements Parcelable.Creator<BinderObjectVO$$Parcelable> {
    public BinderObjectVO$$Parcelable createFromParcel(Parcel parcel) {
      return new BinderObjectVO$$Parcelable(parcel);
    }

    public BinderObjectVO$$Parcelable[] newArray(int size) {
      return new BinderObjectVO$$Parcelable[size];
    }
  }

  @Override
  public BinderObjectVO getParcel() {
    return binderObjectVO;
  }
}
