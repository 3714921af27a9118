package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/** A binder folder handed between screens. */
@Parcel
public class BinderFolderVO extends EntityVO {
}
