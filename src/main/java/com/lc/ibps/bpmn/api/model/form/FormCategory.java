/*
 * Maps form kinds to string values; fromValue falls back to NONE for any unknown value.
 */
package com.lc.ibps.bpmn.api.model.form;

import java.util.Arrays;

public enum FormCategory {
	INNER("inner"), URL_LOAD("url_load"), FRAME("frame"), NONE("none");

	private final String value;

	FormCategory(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public static FormCategory fromValue(String value) {
		// The comparison calls equals on the constant's value, so a null input returns NONE
		// instead of throwing.
		return Arrays.stream(values()).filter(c -> c.value.equals(value)).findFirst().orElse(NONE);
	}
}
