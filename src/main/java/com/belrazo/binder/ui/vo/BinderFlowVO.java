package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/** A binder flow handed between screens. */
@Parcel
public class BinderFlowVO extends EntityVO {
}
