package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/** A binder handed between screens, with the id of the binder inside it (innerObjectId). */
@Parcel
public class BinderObjectVO extends EntityVO {
    private String innerObjectId;

    public String getInnerObjectId() {
        return innerObjectId;
    }

    public void setInnerObjectId(String innerObjectId) {
        this.innerObjectId = innerObjectId;
    }
}
