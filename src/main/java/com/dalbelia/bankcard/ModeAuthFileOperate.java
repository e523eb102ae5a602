package com.dalbelia.bankcard;

/**
 * Reads the licence mode file (assets/authmode.lsc): one "type:mode" entry a line, mode one of
 * lsc, file, key, procedure, old.
 */
public class ModeAuthFileOperate {

	public final ModeAuthFileResult parseAuthMode(String content) {
		ModeAuthFileResult result = new ModeAuthFileResult();
		if (content == null) {
			return result;
		}
		String[] lines = content.split("[\\r\\n]+");
		for (int i = 0; i < lines.length; i++) {
			String[] parts = lines[i].trim().split(":");
			if (parts.length >= 2) {
				result.modes.put(parts[0].trim(), parts[1].trim().toLowerCase());
			}
		}
		return result;
	}
}
