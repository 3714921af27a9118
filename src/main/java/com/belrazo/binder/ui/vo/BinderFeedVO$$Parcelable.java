package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel wrapper for BinderFeedVO. Only itemId and objectId survive the trip, and any other state
 * is lost.
 */
public class BinderFeedVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFeedVO> {
  private BinderFeedVO binderFeedVO;

  public static final BinderFeedVO$$Parcelable.Creator CREATOR = new Creator();

  @SuppressWarnings("unchecked")
  public BinderFeedVO$$Parcelable(Parcel parcel) {
    // The leading int is the null marker written by writeToParcel: -1 means null and any other
    // value means an object follows.
    binderFeedVO = parcel.readInt() == -1 ? null : readBinderFeedVO(parcel);
  }

  public BinderFeedVO$$Parcelable(BinderFeedVO binderFeedVO) {
    this.binderFeedVO = binderFeedVO;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    if (binderFeedVO == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      writeBinderFeedVO(binderFeedVO, parcel, flags);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  private void writeBinderFeedVO(BinderFeedVO vo, Parcel parcel, int flags) {
    // The field order must stay the same as in readBinderFeedVO, because Parcel reads values by
    // position.
    parcel.writeString(vo.getItemId());
    parcel.writeString(vo.getObjectId());
  }

  private BinderFeedVO readBinderFeedVO(Parcel parcel) {
    BinderFeedVO vo = new BinderFeedVO();
    vo.setItemId(parcel.readString());
    vo.setObjectId(parcel.readString());
    return vo;
  }

  public static final class Creator implements Parcelable.Creator<BinderFeedVO$$Parcelable> {
    public BinderFeedVO$$Parcelable createFromParcel(Parcel parcel) {
      return new BinderFeedVO$$Parcelable(parcel);
    }

    public BinderFeedVO$$Parcelable[] newArray(int size) {
      return new BinderFeedVO$$Parcelable[size];
    }
  }

  @Override
  public BinderFeedVO getParcel() {
    return binderFeedVO;
  }
}
