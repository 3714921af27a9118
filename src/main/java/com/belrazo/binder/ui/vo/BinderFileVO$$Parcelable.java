package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel wrapper for BinderFileVO. It carries the sign-file flag, itemId and objectId.
 */
public class BinderFileVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFileVO> {
  private BinderFileVO binderFileVO;

  public static final BinderFileVO$$Parcelable.Creator CREATOR = new Creator();

  @SuppressWarnings("unchecked")
  public BinderFileVO$$Parcelable(Parcel parcel) {
    // -1 marks a null value, and any other leading int means the fields follow.
    binderFileVO = parcel.readInt() == -1 ? null : readBinderFileVO(parcel);
  }

  public BinderFileVO$$Parcelable(BinderFileVO binderFileVO) {
    this.binderFileVO = binderFileVO;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    if (binderFileVO == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      writeBinderFileVO(binderFileVO, parcel, flags);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  private void writeBinderFileVO(BinderFileVO vo, Parcel parcel, int flags) {
    // The boolean is stored as an int, 1 or 0. The order of flag, itemId and objectId must match
    // readBinderFileVO exactly.
    parcel.writeInt(vo.isSignFile() ? 1 : 0);
    parcel.writeString(vo.getItemId());
    parcel.writeString(vo.getObjectId());
  }

  private BinderFileVO readBinderFileVO(Parcel parcel) {
    BinderFileVO vo = new BinderFileVO();
    vo.setSignFile(parcel.readInt() == 1);
    vo.setItemId(parcel.readString());
    vo.setObjectId(parcel.readString());
    return vo;
  }

  public static final class Creator implements Parcelable.Creator<BinderFileVO$$Parcelable> {
    public BinderFileVO$$Parcelable createFromParcel(Parcel parcel) {
      return new BinderFileVO$$Parcelable(parcel);
    }

    public BinderFileVO$$Parcelable[] newArray(int size) {
      return new BinderFileVO$$Parcelable[size];
    }
  }

  @Override
  public BinderFileVO getParcel() {
    return binderFileVO;
  }
}
