/*
 * Holds values parsed from the decrypted license XML; product arrays are parallel.
 */
package com.dalbelia.bankcard;

public class VersionAuthFileResult {
	public String devCode = "";
	public String platform;
	public String[] productTypes;
	public String[] productVersions;
	public String[] productAuthTypes;
}
