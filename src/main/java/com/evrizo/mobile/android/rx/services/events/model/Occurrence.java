/*
 * Lists the positions an occurrence can take, and each constant prints as its own name; parse
 * returns NONE for null, empty or unmatched text.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.text.TextUtils;

public enum Occurrence {
	NONE("NONE"), FIRST("FIRST"), SECOND("SECOND"), THIRD("THIRD"), FOURTH("FOURTH"),
	LAST("LAST");

	public static Occurrence parse(String occurrence) {
		Occurrence result = NONE;
		if (!TextUtils.isEmpty(occurrence)) {
			try {
				// valueOf matches exact case, so "first" throws here and NONE is kept.
				result = Occurrence.valueOf(occurrence);
			} catch (IllegalArgumentException ignore) {
			}
		}
		return result;
	}

	private final String value;

	private Occurrence(String value) {
		this.value = value;
	}

	public String toString() {
		return value;
	}
}
