package com.dalbelia.bankcard;

import java.util.HashMap;
import java.util.Map;

/**
 * The licence modes of each product type (14: bank card) and the checks of those modes. Every
 * check needs the SDK maker's signed licence, which this build has not got: the checks answer
 * -10015 (not authorised) and nothing counts as authorised.
 */
public class ModeAuthFileResult {
	static final int NOT_AUTHORISED = -10015;

	final Map modes = new HashMap();
	private String message = "";

	private boolean isMode(String type, String mode) {
		return mode.equals(modes.get(type));
	}

	public final boolean hasMode(String type) {
		return modes.containsKey(type);
	}

	public final boolean isLscAuthMode(String type) {
		return isMode(type, "lsc");
	}

	public final boolean isFileMode(String type) {
		return isMode(type, "file");
	}

	public final boolean isProcedureMode(String type) {
		return isMode(type, "procedure");
	}

	public final boolean needsOldAuth(String type) {
		return isMode(type, "old");
	}

	/** A type counts as authorised by its mode alone only once a signed licence is verified. */
	public final boolean isAuthorized(String type) {
		return false;
	}

	public final int checkOldAuth(String type, String param) {
		return refuse(type);
	}

	public final int authLscFile(String type, String licence, String packageName, String appName,
			String company) {
		return refuse(type);
	}

	public final int authorizeByKey(String type, String key) {
		return refuse(type);
	}

	public final int authorizeByInfo(String type, String key, String packageName, String appName,
			String company) {
		return refuse(type);
	}

	private int refuse(String type) {
		message = "type " + type + " not authorised";
		return NOT_AUTHORISED;
	}

	public final String getMessage() {
		return message;
	}
}
