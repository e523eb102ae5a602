package com.dalbelia.bankcard;

/**
 * What a caller of AuthService hands in: the licence key and where the licence files are.
 */
public class AuthParameterMessage {
	/** The licence key (serial number). */
	public String authKey = "";
	/** Date licence file path, or "assets". */
	public String a = "";
	/** Customer id (device code). */
	public String b = "";
	/** Licence file path of the procedure licence. */
	public String c = "";
	/** Version licence file path, or "assets". */
	public String d = "";
	/** Version code. */
	public String e = "";
	/** Serial number of the procedure licence. */
	public String f = "";
	/** Channel. */
	public String g = "";
}
