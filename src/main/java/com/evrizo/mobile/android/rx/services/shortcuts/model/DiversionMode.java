package com.evrizo.mobile.android.rx.services.shortcuts.model;

/**
 * What a presence shortcut does to call diversion: set it to its number, clear it, or leave it.
 */
public enum DiversionMode {
	SetDiversion,
	ClearDiversion,
	DoNotChangeDiversion
}
