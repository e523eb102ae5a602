// Stand-in for the Newland device SDK (no registry serves it): the controller of one EMV run on the
// watch's level-2 module. It reads the watch's bank card, lets the app select its application,
// asks for the issuer online, takes the issuer's answer and logs the trade on the card.
package com.newland.me.module.emv.level2;

import com.newland.me.B1Watch;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.util.ISOUtils;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

public class EmvLevel2Controller implements EmvTransController {
	private final B1Watch watch;
	private final EmvControllerListener listener;
	private final EmvTransInfo transInfo = new EmvTransInfo();
	private ModuleType cardReaderType;
	private BigDecimal amount;
	private byte[] selectedAid;
	private boolean running;

	EmvLevel2Controller(B1Watch watch, EmvControllerListener listener) {
		this.watch = watch;
		this.listener = listener;
	}

	/** The controller of the given run, to set its card reader. */
	public static EmvLevel2Controller of(EmvTransController controller) {
		return (EmvLevel2Controller) controller;
	}

	public void setCardReaderType(ModuleType type) {
		this.cardReaderType = type;
	}

	public ModuleType getCardReaderType() {
		return cardReaderType;
	}

	/** Reads the card's applications and hands them to the listener on the module's thread. */
	public synchronized void startEmv(int transType, int processType, BigDecimal amount, boolean forceOnline) {
		this.amount = amount;
		this.running = true;
		Date now = new Date(watch.getClock());
		transInfo.setTag(0x9C, new byte[] { (byte) transType });
		transInfo.setTag(0x9A, ISOUtils.str2bcd(new SimpleDateFormat("yyMMdd").format(now), true));
		transInfo.setTag(0x9F21, ISOUtils.str2bcd(new SimpleDateFormat("HHmmss").format(now), true));
		transInfo.setTag(0x9F02, ISOUtils.str2bcd(ISOUtils.padleft(amount.movePointRight(2).toBigInteger().toString(), 12, '0'), true));
		transInfo.setTag(0x9F03, new byte[6]);
		transInfo.setTag(0x5F2A, new byte[] { 0x01, 0x56 });
		transInfo.setTag(0x9F1A, new byte[] { 0x01, 0x56 });
		byte[] un = new byte[4];
		new Random().nextBytes(un);
		transInfo.setTag(0x9F37, un);
		transInfo.setTag(0x9F33, new byte[] { (byte) 0xE0, (byte) 0xE1, (byte) 0xC8 });
		transInfo.setTag(0x9F35, new byte[] { 0x22 });
		transInfo.setTag(0x9F1E, watch.getSerialNumber().substring(0, 8).getBytes());
		transInfo.setTag(0x9F09, new byte[] { 0x00, 0x30 });
		for (String aid : watch.getPbocAids()) {
			transInfo.getAidSelectMap().put(aid, new EmvTransInfo.AIDSelect("PBOC " + aid.substring(aid.length() - 2), ISOUtils.hex2byte(aid)));
		}
		final EmvLevel2Controller self = this;
		new Thread(new Runnable() {
			public void run() {
				listener.onEmvStart(self, transInfo);
			}
		}, "emv-start").start();
	}

	/** Reads the selected application's data, then asks for the issuer online. */
	public void selectApplication(byte[] aid) {
		synchronized (this) {
			if (!running || aid == null || aid.length == 0) {
				throw new IllegalStateException("no application to select");
			}
			this.selectedAid = aid;
			String pan = watch.getPan(ISOUtils.hexString(aid));
			transInfo.setTag(0x84, aid);
			transInfo.setTag(0x5A, ISOUtils.str2bcd(pan.length() % 2 == 0 ? pan : pan + "F", false));
			transInfo.setTag(0x5F34, new byte[] { 0x01 });
			transInfo.setTag(0x57, ISOUtils.str2bcd(pan + "D" + "3012" + "220" + "0000000000F", false));
			transInfo.setTag(0x82, new byte[] { 0x7C, 0x00 });
			int atc = watch.nextAtc();
			transInfo.setTag(0x9F36, ISOUtils.intToBytes(atc, 2, true));
			transInfo.setTag(0x9F41, ISOUtils.intToBytes(atc, 4, true));
			transInfo.setTag(0x95, new byte[5]);
			transInfo.setTag(0x9F34, new byte[] { 0x42, 0x03, 0x00 });
			transInfo.setTag(0x9F10, ISOUtils.hex2byte("07010103A00000010A01000000000000000000"));
			transInfo.setTag(0x9F27, new byte[] { (byte) 0x80 });
			transInfo.setTag(0x9F26, cryptogram());
		}
		listener.onCardInfo(transInfo);
		listener.onOnlineCardInfo(false, transInfo);
	}

	/** The card takes the issuer's answer: "00" approves and the trade goes into the card's log. */
	public EmvTransInfo secondIssuance(SecondIssuanceRequest request) {
		synchronized (this) {
			if (!running || selectedAid == null) {
				throw new IllegalStateException("no emv run waiting for the issuer");
			}
			boolean approved = "00".equals(request.getAuthorisationResponseCode());
			transInfo.setExecuteRslt(approved ? 1 : 3);
			if (request.getIssuerScriptTemplate1() != null || request.getIssuerScriptTemplate2() != null) {
				transInfo.setTag(0xDF31, new byte[] { 0x20, 0x00, 0x00, 0x00, 0x00 });
			}
			if (approved) {
				byte[] name = watch.getMerchantName() == null ? new byte[0] : gbk(watch.getMerchantName());
				watch.addPbocLog(new PbocTransLog(transInfo.getTag(0x9A), transInfo.getTag(0x9F21),
						transInfo.getTag(0x9F02), transInfo.getTag(0x9F03), transInfo.getTag(0x9F1A),
						transInfo.getTag(0x5F2A), Arrays.copyOf(name, 20), transInfo.getTag(0x9C)));
			}
			running = false;
		}
		listener.onEmvEnd();
		return transInfo;
	}

	public void cancelEmv(boolean reversal) {
		synchronized (this) {
			if (!running) {
				return;
			}
			running = false;
		}
		listener.onEmvEnd();
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	private byte[] cryptogram() {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(transInfo.getTag(0x9F02));
			md.update(transInfo.getTag(0x9F37));
			md.update(transInfo.getTag(0x9F36));
			md.update(transInfo.getTag(0x5A));
			return Arrays.copyOf(md.digest(), 8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] gbk(String s) {
		try {
			return s.getBytes("GBK");
		} catch (Exception e) {
			return s.getBytes();
		}
	}
}
