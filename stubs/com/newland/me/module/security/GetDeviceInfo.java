// Stand-in for the Newland device SDK (no registry serves it): the device information the security module answers.
package com.newland.me.module.security;

public class GetDeviceInfo {
	private String appVersion;
	private String firmwareVersion;
	private String fenvetixSn;
	private String ksn;
	private byte[] profileVersion;
	private byte[] manufacturerUserDefined;

	public GetDeviceInfo(String appVersion, String firmwareVersion, String fenvetixSn, String ksn,
			byte[] profileVersion, byte[] manufacturerUserDefined) {
		this.appVersion = appVersion;
		this.firmwareVersion = firmwareVersion;
		this.fenvetixSn = fenvetixSn;
		this.ksn = ksn;
		this.profileVersion = profileVersion;
		this.manufacturerUserDefined = manufacturerUserDefined;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public String getFenvetixSn() {
		return fenvetixSn;
	}

	public String getKsn() {
		return ksn;
	}

	public byte[] getProfileVersion() {
		return profileVersion;
	}

	public byte[] getManufacturerUserDefined() {
		return manufacturerUserDefined;
	}
}
