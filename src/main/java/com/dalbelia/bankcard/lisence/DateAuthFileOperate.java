package com.dalbelia.bankcard.lisence;

import java.io.File;

/**
 * The date licence files (wtdate.lsc). Applying one needs the SDK maker's signed licence, which
 * this build has not got: a missing file answers -10204, any other -10015 (not authorised).
 */
public class DateAuthFileOperate {
	private String authData = "";

	public static Boolean isDateAuthFile(String path) {
		return Boolean.valueOf(path != null && new File(path).isFile());
	}

	public final int applyWtDateInit(String path, String customerId, String type, String deviceId) {
		return apply(path);
	}

	public final int applyIdCardAuth(String path, String customerId, String deviceId) {
		return apply(path);
	}

	private int apply(String path) {
		if (!isDateAuthFile(path).booleanValue()) {
			return -10204;
		}
		return -10015;
	}

	public final String getAuthData() {
		return authData;
	}
}
