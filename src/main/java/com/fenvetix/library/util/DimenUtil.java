package com.fenvetix.library.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸换算
 */
public class DimenUtil {

	public enum EScreenDensity {
		LDPI, MDPI, HDPI, XHDPI, XXHDPI
	}

	public static int dip2px(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	public static EScreenDensity getScreenDensity(Context context) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			return EScreenDensity.LDPI;
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return EScreenDensity.MDPI;
		} else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
			return EScreenDensity.HDPI;
		} else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
			return EScreenDensity.XHDPI;
		}
		return EScreenDensity.XXHDPI;
	}
}
