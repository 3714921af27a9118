package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel wrapper for BinderMemberVO. Only itemId and objectId cross the Parcel, and other member
 * data is not written.
 */
public class BinderMemberVO$$Parcelable implements Parcelable, ParcelWrapper<BinderMemberVO> {
  private BinderMemberVO binderMemberVO;

  public static final BinderMemberVO$$Parcelable.Creator CREATOR = new Creator();

  @SuppressWarnings("unchecked")
  public BinderMemberVO$$Parcelable(Parcel parcel) {
    // A leading -1 restores null. Otherwise the two id strings are read in write order.
    binderMemberVO = parcel.readInt() == -1 ? null : readBinderMemberVO(parcel);
  }

  public BinderMemberVO$$Parcelable(BinderMemberVO binderMemberVO) {
    this.binderMemberVO = binderMemberVO;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    if (binderMemberVO == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      writeBinderMemberVO(binderMemberVO, parcel, flags);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  private void writeBinderMemberVO(BinderMemberVO vo, Parcel parcel, int flags) {
    // Keep this order in step with readBinderMemberVO, because reads are positional and a mismatch
    // swaps the ids.
    parcel.writeString(vo.getItemId());
    parcel.writeString(vo.getObjectId());
  }

  private BinderMemberVO readBinderMemberVO(Parcel parcel) {
    BinderMemberVO vo = new BinderMemberVO();
    vo.setItemId(parcel.readString());
    vo.setObjectId(parcel.readString());
    return vo;
  }

  public static final class Creator implements Parcelable.Creator<BinderMemberVO$$Parcelable> {
    public BinderMemberVO$$Parcelable createFromParcel(Parcel parcel) {
      return new BinderMemberVO$$Parcelable(parcel);
    }

    public BinderMemberVO$$Parcelable[] newArray(int size) {
      return new BinderMemberVO$$Parcelable[size];
    }
  }

  @Override
  public BinderMemberVO getParcel() {
    return binderMemberVO;
  }
}
