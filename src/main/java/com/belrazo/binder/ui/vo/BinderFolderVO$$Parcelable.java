package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Parcel wrapper for BinderFolderVO. Only itemId and objectId are carried, and the rest of the
 * folder state is not preserved.
 */
public class BinderFolderVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFolderVO> {
  private BinderFolderVO binderFolderVO;

  public static final BinderFolderVO$$Parcelable.Creator CREATOR = new Creator();

  @SuppressWarnings("unchecked")
  public BinderFolderVO$$Parcelable(Parcel parcel) {
    // The leading int -1 encodes null. Any other value means itemId and objectId follow in that
    // order.
    binderFolderVO = parcel.readInt() == -1 ? null : readBinderFolderVO(parcel);
  }

  public BinderFolderVO$$Parcelable(BinderFolderVO binderFolderVO) {
    this.binderFolderVO = binderFolderVO;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    if (binderFolderVO == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      writeBinderFolderVO(binderFolderVO, parcel, flags);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  private void writeBinderFolderVO(BinderFolderVO vo, Parcel parcel, int flags) {
    // The order must stay identical to readBinderFolderVO. Swapping it silently exchanges the two
    // ids.
    parcel.writeString(vo.getItemId());
    parcel.writeString(vo.getObjectId());
  }

  private BinderFolderVO readBinderFolderVO(Parcel parcel) {
    BinderFolderVO vo = new BinderFolderVO();
    vo.setItemId(parcel.readString());
    vo.setObjectId(parcel.readString());
    return vo;
  }

  public static final class Creator implements Parcelable.Creator<BinderFolderVO$$Parcelable> {
    public BinderFolderVO$$Parcelable createFromParcel(Parcel parcel) {
      return new BinderFolderVO$$Parcelable(parcel);
    }

    public BinderFolderVO$$Parcelable[] newArray(int size) {
      return new BinderFolderVO$$Parcelable[size];
    }
  }

  @Override
  public BinderFolderVO getParcel() {
    return binderFolderVO;
  }
}
