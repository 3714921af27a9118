package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/** A binder file handed between screens; signFile marks a file to be signed. */
@Parcel
public class BinderFileVO extends EntityVO {
    private boolean signFile;

    public boolean isSignFile() {
        return signFile;
    }

    public void setSignFile(boolean signFile) {
        this.signFile = signFile;
    }
}
