// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: an item of a binder.
package com.belrazo.binder.model.entity;

public class InnerBinder extends EntityBase {
}
