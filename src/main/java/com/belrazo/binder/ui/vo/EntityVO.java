package com.belrazo.binder.ui.vo;

/**
 * A binder entity handed between screens: the binder (objectId) and the item in it (itemId).
 */
public class EntityVO {
    private String itemId;
    private String objectId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
