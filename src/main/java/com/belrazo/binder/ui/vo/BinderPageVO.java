package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/** A binder page handed between screens. */
@Parcel
public class BinderPageVO extends EntityVO {
}
