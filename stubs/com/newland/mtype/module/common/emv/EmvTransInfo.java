// Stand-in for the Newland device SDK (no registry serves it): the data of an EMV run, kept as the card's and terminal's tag values.
package com.newland.mtype.module.common.emv;

import com.newland.mtype.util.ISOUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EmvTransInfo {
	private final Map<Integer, byte[]> tags = new HashMap<Integer, byte[]>();
	private final Map<String, AIDSelect> aidSelectMap = new LinkedHashMap<String, AIDSelect>();
	private Integer executeRslt;

	/** An application the card offers for selection. */
	public static class AIDSelect {
		private final String name;
		private final byte[] aid;

		public AIDSelect(String name, byte[] aid) {
			this.name = name;
			this.aid = aid;
		}

		public String getName() {
			return name;
		}

		public byte[] getAid() {
			return aid;
		}
	}

	public void setTag(int tag, byte[] value) {
		tags.put(tag, value);
	}

	public byte[] getTag(int tag) {
		return tags.get(tag);
	}

	private String hex(int tag) {
		byte[] v = tags.get(tag);
		return v == null ? null : ISOUtils.hexString(v);
	}

	private String text(int tag) {
		byte[] v = tags.get(tag);
		return v == null ? null : new String(v);
	}

	public Map getAidSelectMap() {
		return aidSelectMap;
	}

	public Integer getExecuteRslt() {
		return executeRslt;
	}

	public void setExecuteRslt(Integer executeRslt) {
		this.executeRslt = executeRslt;
	}

	public String getCardNo() {
		String pan = hex(0x5A);
		return pan == null ? null : pan.replace("F", "");
	}

	public String getCardSequenceNumber() {
		return hex(0x5F34);
	}

	public byte[] getTrack_2_eqv_data() {
		return tags.get(0x57);
	}

	public byte[] getAppCryptogram() {
		return tags.get(0x9F26);
	}

	public byte getCryptogramInformationData() {
		byte[] v = tags.get(0x9F27);
		return v == null || v.length == 0 ? 0 : v[0];
	}

	public byte[] getIssuerApplicationData() {
		return tags.get(0x9F10);
	}

	public byte[] getUnpredictableNumber() {
		return tags.get(0x9F37);
	}

	public byte[] getAppTransactionCounter() {
		return tags.get(0x9F36);
	}

	public byte[] getTerminalVerificationResults() {
		return tags.get(0x95);
	}

	public String getTransactionDate() {
		return hex(0x9A);
	}

	public int getTransactionType() {
		byte[] v = tags.get(0x9C);
		return v == null || v.length == 0 ? 0 : v[0] & 0xFF;
	}

	public String getAmountAuthorisedNumeric() {
		return hex(0x9F02);
	}

	public String getAmountOtherNumeric() {
		return hex(0x9F03);
	}

	public byte[] getTransactionCurrencyCode() {
		return tags.get(0x5F2A);
	}

	public byte[] getApplicationInterchangeProfile() {
		return tags.get(0x82);
	}

	public byte[] getTerminalCountryCode() {
		return tags.get(0x9F1A);
	}

	public byte[] getTerminal_capabilities() {
		return tags.get(0x9F33);
	}

	public byte[] getCvmRslt() {
		return tags.get(0x9F34);
	}

	public byte[] getTerminalType() {
		return tags.get(0x9F35);
	}

	public String getInterface_device_serial_number() {
		return text(0x9F1E);
	}

	public byte[] getDedicatedFileName() {
		return tags.get(0x84);
	}

	public String getAppVersionNumberTerminal() {
		return hex(0x9F09);
	}

	public byte[] getTransactionSequenceCounter() {
		return tags.get(0x9F41);
	}

	public byte[] getScriptExecuteRslt() {
		return tags.get(0xDF31);
	}
}
