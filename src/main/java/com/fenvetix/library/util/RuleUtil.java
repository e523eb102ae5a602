package com.fenvetix.library.util;

import android.text.InputFilter;

/**
 * 输入规则
 */
public class RuleUtil {

	/**
	 * 限制输入长度的过滤器，供 EditText.setFilters
	 */
	public static InputFilter[] lengthFilters(int maxLength) {
		return new InputFilter[] { new InputFilter.LengthFilter(maxLength) };
	}
}
