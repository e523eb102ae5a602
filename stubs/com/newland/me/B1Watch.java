// Stand-in for the device itself: the B1 watch at the end of the BLE link. It answers the
// ME-series command frames from the state it keeps (its card slots, the secure element's
// applications and balances, its binding, its health and card package values), as the watch's
// firmware would. Frames: the two code bytes of the command, then its fields; the answer is a
// two-character status ("00" success) then the answer's fields, each variable field after a
// two-byte BCD length.
package com.newland.me;

import com.fenvetix.stubwatch.SecureElement;
import com.newland.mtype.tlv.TLVMsg;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class B1Watch {
	private static final Map<String, B1Watch> watches = new HashMap<String, B1Watch>();

	/** The secure element's slot (ICCardSlot.SE). */
	static final int SE_SLOT = 6;

	private final String address;
	private final boolean[] inserted = new boolean[8];
	private final boolean[] powered = new boolean[8];
	private final byte[] cardType = new byte[8];
	private final byte[] atr = ISOUtils.hex2byte("3B8F8001804F0CA0000003060300030000000068");
	/** The secure element: its applications and balances, answering the APDUs. */
	private final SecureElement se;
	private String[] binding;
	/** The health values and the card package values the watch keeps, by TLV tag. */
	private final Map<Integer, byte[]> health = new LinkedHashMap<Integer, byte[]>();
	private final Map<Integer, byte[]> cardPackage = new LinkedHashMap<Integer, byte[]>();

	/** Settings read and written as TLV (height, weight, sex, flags, card package tags). */
	private final Map<Integer, byte[]> settings = new LinkedHashMap<Integer, byte[]>();
	/** Consume records (LocalConsumeRecords layout) and the read cursor over them. */
	private final List<byte[]> consumeRecords = new ArrayList<byte[]>();
	private int recordCursor;
	/** The card's PBOC log, newest first. */
	private final List<Object> pbocLog = new ArrayList<Object>();
	/** Files kept on the watch by type and name. */
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private byte[] balanceAids;
	private byte[] sel78 = new byte[16];
	private int battery = 80;
	private long clock = System.currentTimeMillis();
	private byte[] bindData;
	private boolean otaMode;
	private String merchantName;

	/** Tags of the settings that act as commands: prepare the record read, read/clear records. */
	static final int TAG_RECORDS = 0xDF11, TAG_RECORDS_PREPARE = 0xDF14;

	public B1Watch(String address) {
		this.address = address;
		inserted[SE_SLOT] = true;
		// the app's adapter reaches the same secure element through the first IC slot
		inserted[0] = true;
		factorySettings();
		se = new SecureElement(address.replace(":", ""));
	}

	/** The watch at the address; the first contact with an address finds a watch there. */
	public static synchronized B1Watch find(String address) {
		if (address == null || address.length() == 0) {
			return null;
		}
		B1Watch watch = watches.get(address);
		if (watch == null) {
			watch = new B1Watch(address);
			watches.put(address, watch);
		}
		return watch;
	}

	public String getAddress() {
		return address;
	}

	public void setBalance(String aidHex, int cents) {
		se.setBalance(aidHex, cents);
	}

	public int getBalance(String aidHex) {
		return se.getBalance(aidHex);
	}

	/** The watch's secure element, holding the cards the watch came with. */
	public SecureElement secureElement() {
		return se;
	}

	public synchronized boolean isPowered(int slot) {
		return powered[slot];
	}

	public synchronized String[] getBinding() {
		return binding;
	}

	synchronized void reset() {
		Arrays.fill(powered, false);
		closeChannels();
	}

	/** Writes TLV settings; an empty value of the record tag clears the consume records. */
	public synchronized void setSettings(byte[] tlv) {
		TLVPackage values = ISOUtils.newTlvPackage();
		values.unpack(tlv);
		for (Enumeration<TLVMsg> e = values.elements(); e.hasMoreElements();) {
			TLVMsg msg = e.nextElement();
			if (msg.getTag() == TAG_RECORDS_PREPARE) {
				recordCursor = 0;
			} else if (msg.getTag() == TAG_RECORDS) {
				if (msg.getValue().length == 0) {
					consumeRecords.clear();
				} else {
					consumeRecords.add(msg.getValue());
				}
			} else {
				settings.put(msg.getTag(), msg.getValue());
			}
		}
	}

	/** The values of the tags asked for; the record tag answers the next record, none at the end. */
	public synchronized byte[] getSettings(byte[] tagBytes) {
		TLVPackage answer = ISOUtils.newTlvPackage();
		for (int tag : tags(tagBytes)) {
			if (tag == TAG_RECORDS) {
				if (recordCursor < consumeRecords.size()) {
					answer.append(tag, consumeRecords.get(recordCursor++));
				}
			} else if (settings.containsKey(tag)) {
				answer.append(tag, settings.get(tag));
			}
		}
		return answer.pack();
	}

	public synchronized void addConsumeRecord(byte[] record) {
		consumeRecords.add(record);
	}

	public synchronized List<Object> getPbocLog() {
		return new ArrayList<Object>(pbocLog);
	}

	public synchronized void addPbocLog(Object log) {
		pbocLog.add(0, log);
	}

	public synchronized void putFile(String key, byte[] data) {
		files.put(key, data);
	}

	public synchronized byte[] getFile(String key) {
		return files.get(key);
	}

	public synchronized void removeFiles(String prefix) {
		files.keySet().removeIf(k -> k.startsWith(prefix));
	}

	public synchronized List<String> fileNames(String prefix) {
		List<String> names = new ArrayList<String>();
		for (String k : files.keySet()) {
			if (k.startsWith(prefix)) {
				names.add(k.substring(prefix.length()));
			}
		}
		return names;
	}

	public synchronized byte[] getBalanceAids() {
		return balanceAids;
	}

	public synchronized void setBalanceAids(byte[] aids) {
		balanceAids = aids;
	}

	public synchronized byte[] getSel78() {
		return sel78.clone();
	}

	public synchronized void setSel78(byte[] data) {
		sel78 = data.clone();
	}

	public synchronized int getBattery() {
		return battery;
	}

	public synchronized void setBattery(int percent) {
		battery = percent;
	}

	public synchronized long getClock() {
		return clock;
	}

	public synchronized void setClock(long millis) {
		clock = millis;
	}

	public synchronized void bind(byte[] data) {
		bindData = data.clone();
	}

	public synchronized byte[] getBindData() {
		return bindData;
	}

	public synchronized boolean isOtaMode() {
		return otaMode;
	}

	public synchronized void setOtaMode(boolean otaMode) {
		this.otaMode = otaMode;
	}

	public synchronized String getMerchantName() {
		return merchantName;
	}

	public synchronized void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	/** The wearer's values a new watch holds: height 170 cm, weight 60 kg, sex 0. */
	private void factorySettings() {
		settings.clear();
		settings.put(0xDF01, new byte[] { (byte) 170 });
		settings.put(0xDF02, new byte[] { 60 });
		settings.put(0xDF03, new byte[] { 0 });
	}

	/** Restores the factory state: settings, records, files and binding go. */
	public synchronized void restoreFactory() {
		factorySettings();
		consumeRecords.clear();
		files.clear();
		balanceAids = null;
		bindData = null;
		binding = null;
		reset();
	}

	/** The PBOC debit/credit applications on the secure element. */
	public synchronized List<String> getPbocAids() {
		List<String> aids = new ArrayList<String>();
		for (String aid : se.getAids()) {
			if (aid.startsWith("A0000003330101")) {
				aids.add(aid);
			}
		}
		return aids;
	}

	/** The card number of a PBOC application, made from the watch's serial number. */
	public String getPan(String aid) {
		String digits = address.replaceAll("[^0-9]", "") + "0000000000";
		return "62" + digits.substring(0, 10) + aid.substring(aid.length() - 4);
	}

	private int atc;

	/** The application transaction counter, one up for each run. */
	public synchronized int nextAtc() {
		return ++atc;
	}

	/** The name the watch advertises over Bluetooth: its type code and the address's end. */
	public String getName() {
		return "LAKALAB1-" + address.replace(":", "").substring(8);
	}

	/** The serial number, made from the address. */
	public String getSerialNumber() {
		return "B1" + address.replace(":", "");
	}

	/** Answers one command frame. */
	public synchronized byte[] exchange(byte[] code, byte[] payload) {
		if (code[0] == (byte) 0xE2 || code[0] == (byte) 0xE3) {
			Map<Integer, byte[]> store = code[0] == (byte) 0xE2 ? health : cardPackage;
			int len = ISOUtils.bcdToInt(payload, 0, 4, true);
			byte[] data = Arrays.copyOfRange(payload, 2, 2 + len);
			if (code[1] == 0x01) { // query the values of the tags
				TLVPackage answer = ISOUtils.newTlvPackage();
				for (int tag : tags(data)) {
					if (store.containsKey(tag)) {
						answer.append(tag, store.get(tag));
					}
				}
				return ok(answer.pack());
			}
			if (code[1] == 0x02) { // set values
				TLVPackage values = ISOUtils.newTlvPackage();
				values.unpack(data);
				for (Enumeration<TLVMsg> e = values.elements(); e.hasMoreElements();) {
					TLVMsg msg = e.nextElement();
					store.put(msg.getTag(), msg.getValue());
				}
				return ok();
			}
			return status("01");
		}
		if (code[0] != (byte) 0xE1) {
			return status("01");
		}
		switch (code[1]) {
		case 0x01: { // power on
			int slot = payload[0];
			if (!inserted[slot]) {
				return status("02");
			}
			powered[slot] = true;
			closeChannels();
			return ok(atr);
		}
		case 0x02: // power off
			powered[payload[0]] = false;
			closeChannels();
			return ok();
		case 0x03: // card type
			cardType[payload[0]] = payload[1];
			return ok();
		case 0x04: { // APDU
			int slot = payload[0];
			if (!powered[slot]) {
				return status("03");
			}
			int len = ISOUtils.bcdToInt(payload, 2, 4, true);
			return ok(apdu(Arrays.copyOfRange(payload, 4, 4 + len)));
		}
		case 0x05: { // slot states
			byte[] states = new byte[8];
			for (int i = 0; i < 8; i++) {
				states[i] = (byte) (powered[i] ? 2 : inserted[i] ? 1 : 0);
			}
			return concat("00".getBytes(), states);
		}
		case 0x06: // unbind
			binding = null;
			return ok();
		case 0x07: { // bind
			String[] b = new String[3];
			int pos = 0;
			for (int i = 0; i < 3; i++) {
				int len = ISOUtils.bcdToInt(payload, pos, 4, true);
				b[i] = new String(payload, pos + 2, len);
				pos += 2 + len;
			}
			binding = b;
			return ok();
		}
		default:
			return status("01");
		}
	}

	/** The BER-TLV tags written one after another. */
	private static List<Integer> tags(byte[] data) {
		List<Integer> tags = new ArrayList<Integer>();
		int i = 0;
		while (i < data.length) {
			int tag = data[i] & 0xFF;
			if ((tag & 0x1F) == 0x1F) {
				do {
					i++;
					tag = (tag << 8) | (data[i] & 0xFF);
				} while ((data[i] & 0x80) != 0);
			}
			i++;
			tags.add(tag);
		}
		return tags;
	}

	private void closeChannels() {
		se.reset();
	}

	/** The secure element's answer to one APDU, with SW1 SW2. */
	private byte[] apdu(byte[] c) {
		return se.apdu(c);
	}

	private static byte[] status(String code) {
		return code.getBytes();
	}

	private static byte[] ok(byte[]... fields) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('0');
		out.write('0');
		for (byte[] f : fields) {
			byte[] len = ISOUtils.intToBCD(f.length, 4, true);
			out.write(len, 0, len.length);
			out.write(f, 0, f.length);
		}
		return out.toByteArray();
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
