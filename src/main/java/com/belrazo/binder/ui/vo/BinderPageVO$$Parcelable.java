package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel wrapper for BinderPageVO. Only itemId and objectId are written, so other page state is
 * lost.
 */
public class BinderPageVO$$Parcelable implements Parcelable, ParcelWrapper<BinderPageVO> {
  private BinderPageVO binderPageVO;

  public static final BinderPageVO$$Parcelable.Creator CREATOR = new Creator();

  @SuppressWarnings("unchecked")
  public BinderPageVO$$Parcelable(Parcel parcel) {
    // The leading int -1 means null. Otherwise the two id strings follow.
    binderPageVO = parcel.readInt() == -1 ? null : readBinderPageVO(parcel);
  }

  public BinderPageVO$$Parcelable(BinderPageVO binderPageVO) {
    this.binderPageVO = binderPageVO;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    if (binderPageVO == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      writeBinderPageVO(binderPageVO, parcel, flags);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  private void writeBinderPageVO(BinderPageVO vo, Parcel parcel, int flags) {
    // The order must match readBinderPageVO, because Parcel reads strings positionally.
    parcel.writeString(vo.getItemId());
    parcel.writeString(vo.getObjectId());
  }

  private BinderPageVO readBinderPageVO(Parcel parcel) {
    BinderPageVO vo = new BinderPageVO();
    vo.setItemId(parcel.readString());
    vo.setObjectId(parcel.readString());
    return vo;
  }

  public static final class Creator implements Parcelable.Creator<BinderPageVO$$Parcelable> {
    public BinderPageVO$$Parcelable createFromParcel(Parcel parcel) {
      return new BinderPageVO$$Parcelable(parcel);
    }

    public BinderPageVO$$Parcelable[] newArray(int size) {
      return new BinderPageVO$$Parcelable[size];
    }
  }

  @Override
  public BinderPageVO getParcel() {
    return binderPageVO;
  }
}
