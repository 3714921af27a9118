// Stand-in for the chat SDK's annotation data manager (com.belrazo.binder.ui.annotation), which can't be had: the page's signing stage, drawable area and label settings.
package com.belrazo.binder.ui.annotation.model;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.UserObject;

/** The state of the page being annotated. No signing flow is loaded here, so no signee is known. */
public class AnnotationDataMgr {
    private static AnnotationDataMgr instance;

    /** 0 = plain annotation; 1 = assigning signers; 2 = signing; 3 = signed; 4 = reviewing. */
    private int signStage;
    /** Where elements may be placed; null = the whole page. */
    private RectF drawableRectF;
    /** The user's signature and initials images, as last downloaded. */
    private String mySignaturePath;
    private String myInitialPath;

    public static synchronized AnnotationDataMgr getInstance() {
        if (instance == null) {
            instance = new AnnotationDataMgr();
        }
        return instance;
    }

    public int getSignStage() {
        return signStage;
    }

    public void setSignStage(int signStage) {
        this.signStage = signStage;
    }

    public RectF getDrawableRectF() {
        return drawableRectF;
    }

    public void setDrawableRectF(RectF drawableRectF) {
        this.drawableRectF = drawableRectF;
    }

    public UserObject getAssignee() {
        return null;
    }

    public UserObject getCurrentSignee() {
        return null;
    }

    public UserObject getSignee(String signeeId) {
        return null;
    }

    public float getDensity() {
        return 1f;
    }

    public float getScale() {
        return 1f;
    }

    public float getLabelFontSize() {
        return 12f;
    }

    public String getLabelSignature() {
        return "Signature";
    }

    public String getLabelInitials() {
        return "Initials";
    }

    /** The folder of a page opened without a signed-in user; none here. */
    public String getAnonymousTmpSvgPath() {
        return null;
    }

    /** Whether the page is signed without a signed-in user; a signed-in user is assumed here. */
    public boolean isAnonymousSign() {
        return false;
    }

    public String getMySignaturePath() {
        return mySignaturePath;
    }

    public void setMySignaturePath(String mySignaturePath) {
        this.mySignaturePath = mySignaturePath;
    }

    public String getMyInitialPath() {
        return myInitialPath;
    }

    public void setMyInitialPath(String myInitialPath) {
        this.myInitialPath = myInitialPath;
    }
}
