package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/** A binder member handed between screens. */
@Parcel
public class BinderMemberVO extends EntityVO {
}
