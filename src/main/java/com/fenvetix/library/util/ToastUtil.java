package com.fenvetix.library.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtil {

	public static void show(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int resId) {
		show(context, resId, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int resId, int duration) {
		if (context != null) {
			show(context, context.getString(resId), duration);
		}
	}

	/**
	 * duration 是 Toast.LENGTH_SHORT / LENGTH_LONG；其它值按短时显示
	 */
	public static void show(Context context, CharSequence text, int duration) {
		if (context == null || StringUtil.isEmpty(text)) {
			return;
		}
		Toast.makeText(context.getApplicationContext(), text,
				duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
