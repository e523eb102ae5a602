/*
 * Builds EMV TLV packages from an EmvTransInfo by appending tagged values in a fixed order.
 * buildFullTlv appends most tags unconditionally, buildBasicTlv adds a small subset and skips
 * absent values, and buildScriptTlv returns a package only when a script execution result is
 * present, otherwise null. ICCardInfo Base64-encodes the packed output of the basic and script
 * builders.
 */
package com.fenvetix.platform.swiper;

import com.fenvetix.library.util.StringUtil;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

/**
 * 组装ic卡信息
 *
 */
public class ICFieldConstructor {

	/**
	 * Only the five guarded blocks below check for null, so the other getters must return usable
	 * values; a null interface device serial number throws NullPointerException at the 9F1E step.
	 */
	public static TLVPackage buildFullTlv(EmvTransInfo ed) {
		TLVPackage ivPacakage = ISOUtils.newTlvPackage();

		// CryptAppType();材料密文
		ivPacakage.append(0x9F26, ed.getAppCryptogram());

		// /CryptInfo密文信息数据
		String cryptInfo = String.valueOf(ed.getCryptogramInformationData());
		// Wraps the single cryptogram information value in a one-element byte array for tag 9F27.
		ivPacakage.append(0x9F27, new byte[] { ed.getCryptogramInformationData() });

		// xxx('9F10')
		ivPacakage.append(0x9F10, ed.getIssuerApplicationData());
		// 9F37 nonreplay_num
		ivPacakage.append(0x9F37, ed.getUnpredictableNumber());
		// 9F36
		ivPacakage.append(0x9F36, ed.getAppTransactionCounter());
		// 95
		ivPacakage.append(0x95, ed.getTerminalVerificationResults());
		// 9a
		ivPacakage.append(0x9A, ed.getTransactionDate());
		// 9C
		ivPacakage.append(0x9C, String.valueOf(ed.getTransactionType()));

		// The amount string is parsed as an int before BCD conversion, so a non-decimal value or
		// one above 2147483647 throws NumberFormatException.
		if (ed.getAmountAuthorisedNumeric() != null) {
			// 9f02
			ivPacakage.append(0x9F02, ISOUtils.intToBCD(Integer.parseInt(ed.getAmountAuthorisedNumeric()),
					12, true));
		}
		if (ed.getTransactionCurrencyCode() != null) {
			// 5F2A
			ivPacakage.append(0x5F2A, ed.getTransactionCurrencyCode());
		}

		if (ed.getApplicationInterchangeProfile() != null) {
			// 82
			ivPacakage.append(0x82, ed.getApplicationInterchangeProfile());
		}

		if (ed.getTerminalCountryCode() != null) {
			// 9F1A
			ivPacakage.append(0x9F1A, ed.getTerminalCountryCode());
		}

		if (ed.getAmountOtherNumeric() != null) {
			ivPacakage.append(0x9F03, ISOUtils.intToBCD(Integer.parseInt(ed.getAmountOtherNumeric()),
					12, true));
		}
		ivPacakage.append(0x9F33, ed.getTerminal_capabilities());
		ivPacakage.append(0x9F34, ed.getCvmRslt());
		ivPacakage.append(0x9F35, ed.getTerminalType());
		ivPacakage.append(0x9F1E, ed.getInterface_device_serial_number().getBytes());
		ivPacakage.append(0x84, ed.getDedicatedFileName());
		// The terminal application version string must be a decimal integer, since
		// Integer.parseInt throws on null or non-numeric text.
		ivPacakage.append(0x9F09, ISOUtils.intToBCD(Integer.parseInt(ed.getAppVersionNumberTerminal()),
				4, true));
		ivPacakage.append(0x9F41, ed.getTransactionSequenceCounter());
		return ivPacakage;
	}

	/**
	 * Each tag is appended only when its guard passes, so absent values are left out rather than
	 * sent empty; 9C carries String.valueOf of the transaction type.
	 */
	public static TLVPackage buildBasicTlv(EmvTransInfo info) {
		TLVPackage ivPacakage = ISOUtils.newTlvPackage();
		// ///CryptInfo密文信息数据
		if (StringUtil.isNotEmpty(String.valueOf(info.getCryptogramInformationData())))
			ivPacakage.append(0x9F27, new byte[] { info.getCryptogramInformationData() });
		// 9F36
		if (info.getAppTransactionCounter() != null)
			ivPacakage.append(0x9F36, info.getAppTransactionCounter());
		// 9F37 nonreplay_num
		if (info.getUnpredictableNumber() != null)
			ivPacakage.append(0x9F37, info.getUnpredictableNumber());
		// /95
		if (info.getTerminalVerificationResults() != null)
			ivPacakage.append(0x95, info.getTerminalVerificationResults());
		// 9a
		if (StringUtil.isNotEmpty(info.getTransactionDate()))
			ivPacakage.append(0x9A, info.getTransactionDate());
		// 9C
		if (StringUtil.isNotEmpty(String.valueOf(info.getTransactionType())))
			ivPacakage.append(0x9C, String.valueOf(info.getTransactionType()));
		return ivPacakage;
	}

	/**
	 * Returns null, not an empty package, when the script execution result is null or zero length;
	 * ICCardInfo.getScriptBase64 maps that null to an empty string.
	 */
	public static TLVPackage buildScriptTlv(EmvTransInfo info) {
		TLVPackage ivPacakage = ISOUtils.newTlvPackage();
		// CryptAppType();材料密文
		if (info.getScriptExecuteRslt() != null && info.getScriptExecuteRslt().length != 0) {
			// Inside this branch each tag is added only when non-null, ending with DF31, which
			// carries the script execution result itself.
			if (info.getAppCryptogram() != null)
				ivPacakage.append(0x9F26, info.getAppCryptogram());

			// xxx('9F10')
			if (info.getIssuerApplicationData() != null)
				ivPacakage.append(0x9F10, info.getIssuerApplicationData());
			// 9F37 nonreplay_num
			if (info.getUnpredictableNumber() != null)
				ivPacakage.append(0x9F37, info.getUnpredictableNumber());
			// 9F36
			if (info.getAppTransactionCounter() != null)
				ivPacakage.append(0x9F36, info.getAppTransactionCounter());
			// 95
			if (info.getTerminalVerificationResults() != null)
				ivPacakage.append(0x95, info.getTerminalVerificationResults());
			// 9a
			if (info.getTransactionDate() != null)
				ivPacakage.append(0x9A, info.getTransactionDate());
			if (info.getApplicationInterchangeProfile() != null)
				// 82
				ivPacakage.append(0x82, info.getApplicationInterchangeProfile());

			if (info.getTerminalCountryCode() != null)
				// 9F1A
				ivPacakage.append(0x9F1A, info.getTerminalCountryCode());

			if (info.getTerminal_capabilities() != null)
				ivPacakage.append(0x9F33, info.getTerminal_capabilities());

			if (info.getInterface_device_serial_number() != null)
				ivPacakage.append(0x9F1E, info.getInterface_device_serial_number().getBytes());
			// DF31
			if (info.getScriptExecuteRslt() != null)
				ivPacakage.append(0xDF31, info.getScriptExecuteRslt());
		} else {
			ivPacakage = null;
		}
		return ivPacakage;
	}

}
