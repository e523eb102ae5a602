// Stand-in for the Newland device SDK (no registry serves it): the issuer's answer handed to the card in the second issuance.
package com.newland.mtype.module.common.emv;

public class SecondIssuanceRequest {
	private String authorisationResponseCode;
	private byte[] authorisationCode;
	private byte[] issuerAuthenticationData;
	private byte[] issuerScriptTemplate1;
	private byte[] issuerScriptTemplate2;

	public String getAuthorisationResponseCode() {
		return authorisationResponseCode;
	}

	public void setAuthorisationResponseCode(String code) {
		this.authorisationResponseCode = code;
	}

	public byte[] getAuthorisationCode() {
		return authorisationCode;
	}

	public void setAuthorisationCode(byte[] code) {
		this.authorisationCode = code;
	}

	public byte[] getIssuerAuthenticationData() {
		return issuerAuthenticationData;
	}

	public void setIssuerAuthenticationData(byte[] data) {
		this.issuerAuthenticationData = data;
	}

	public byte[] getIssuerScriptTemplate1() {
		return issuerScriptTemplate1;
	}

	public void setIssuerScriptTemplate1(byte[] script) {
		this.issuerScriptTemplate1 = script;
	}

	public byte[] getIssuerScriptTemplate2() {
		return issuerScriptTemplate2;
	}

	public void setIssuerScriptTemplate2(byte[] script) {
		this.issuerScriptTemplate2 = script;
	}
}
