package com.fenvetix.library.util;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 类型转换
 */
public class TypeConvertionUtil {

	/**
	 * JSON 的每个键放进 Bundle：字符串、整数、长整数、小数、布尔保持类型，
	 * 对象与数组以其 JSON 文本放入；null 得到空 Bundle
	 */
	public static Bundle jsonToBundle(JSONObject json) {
		Bundle bundle = new Bundle();
		if (json == null) {
			return bundle;
		}
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = json.opt(key);
			if (value instanceof String) {
				bundle.putString(key, (String) value);
			} else if (value instanceof Integer) {
				bundle.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				bundle.putLong(key, (Long) value);
			} else if (value instanceof Double) {
				bundle.putDouble(key, (Double) value);
			} else if (value instanceof Boolean) {
				bundle.putBoolean(key, (Boolean) value);
			} else if (value != null && value != JSONObject.NULL) {
				bundle.putString(key, value.toString());
			}
		}
		return bundle;
	}
}
