package com.fenvetix.platform.common;

/**
 * Picker layouts; only SINGLE and TWICE are handled on confirm.
 */
public enum PickerUtil$PickerType {
		SINGLE, TWICE, THIRD
	}
