package com.evrizo.mobile.android.rx.services.shortcuts.model;

/**
 * The availability a presence shortcut sets; stored in ShortcutDTO as its available flag.
 */
public enum Availability {
	Available,
	DoNotDisturb
}
