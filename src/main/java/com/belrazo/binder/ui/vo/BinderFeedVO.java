package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/** A binder feed handed between screens. */
@Parcel
public class BinderFeedVO extends EntityVO {
}
