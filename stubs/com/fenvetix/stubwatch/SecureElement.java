// Stand-in for the secure element inside the watch (a device), shared by the B1 watch and the B3
// band stand-ins: the applications it holds by AID (with the balance of those that keep one), its
// CPLC and its logical channels. It answers the commands the app sends to the card: MANAGE CHANNEL,
// SELECT by name (a short name selects the card manager), GET BALANCE and GET DATA (CPLC, SEID);
// and to a transit application's files, where it holds them: SELECT of its directory 3F01, READ
// BINARY by short file id, INITIALIZE FOR PURCHASE (its balance) and the lock check, which answers
// the application's state and its expiry date (bytes 24 to 27 of its file 15).
package com.fenvetix.stubwatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SecureElement {
	private final byte[] cplc;
	/** AID (hex) to balance in cents of the applications; null for one that keeps no balance. */
	private final Map<String, Integer> balances = new LinkedHashMap<String, Integer>();
	/** What an application answers to its selection, where it was installed with an answer of its own. */
	private final Map<String, byte[]> selectAnswers = new HashMap<String, byte[]>();
	/** The files of an application, by AID (hex) and short file id, where it was given files. */
	private final Map<String, Map<Integer, byte[]>> files = new HashMap<String, Map<Integer, byte[]>>();
	private final Random random = new Random();
	/** Per logical channel (0 is the basic channel): the selected AID, "" for the card manager. */
	private final String[] selected = new String[4];
	private final boolean[] channelOpen = { true, false, false, false };

	/** A new element of the watch with that id: its PBOC debit and credit applications, the UnionPay security domain and the application D156000142, which answers the SE id. */
	public SecureElement(String id) {
		byte[] idBytes = id.getBytes();
		cplc = new byte[42];
		System.arraycopy(idBytes, 0, cplc, 0, Math.min(idBytes.length, cplc.length));
		balances.put("A000000333010101", 0);
		balances.put("A000000333010102", 0);
		balances.put("A000000333005344012156112624100000", null);
		balances.put("D156000142", null);
	}

	public synchronized void setBalance(String aidHex, int cents) {
		balances.put(aidHex.toUpperCase(), cents);
	}

	/** The balance in cents, -1 for an application that keeps none or is not there. */
	public synchronized int getBalance(String aidHex) {
		Integer b = balances.get(aidHex.toUpperCase());
		return b == null ? -1 : b;
	}

	/** An application that answers its selection with fci. */
	public synchronized void install(String aidHex, byte[] fci) {
		String aid = aidHex.toUpperCase();
		if (!balances.containsKey(aid)) {
			balances.put(aid, null);
		}
		selectAnswers.put(aid, fci.clone());
	}

	/** The issuer wrote the file with that short id into the application (installed if not there). */
	public synchronized void putFile(String aidHex, int sfi, byte[] content) {
		String aid = aidHex.toUpperCase();
		if (!balances.containsKey(aid)) {
			balances.put(aid, null);
		}
		if (!files.containsKey(aid)) {
			files.put(aid, new HashMap<Integer, byte[]>());
		}
		files.get(aid).put(sfi, content.clone());
	}

	public synchronized List<String> getAids() {
		return new ArrayList<String>(balances.keySet());
	}

	/** Power on or off: only the basic channel is open, nothing selected. */
	public synchronized void reset() {
		Arrays.fill(selected, null);
		Arrays.fill(channelOpen, false);
		channelOpen[0] = true;
	}

	/** The element's answer to one APDU, with SW1 SW2. */
	public synchronized byte[] apdu(byte[] c) {
		if (c.length < 4) {
			return sw(0x6700);
		}
		int cla = c[0] & 0xFF, ins = c[1] & 0xFF, p1 = c[2] & 0xFF, p2 = c[3] & 0xFF;
		int ch = cla & 0x03;
		if (!channelOpen[ch]) {
			return sw(0x6881);
		}
		if (ins == 0x70) { // MANAGE CHANNEL
			if (p1 == 0x80) {
				if (p2 == 0 || p2 > 3) {
					return sw(0x6A81);
				}
				channelOpen[p2] = false;
				selected[p2] = null;
				return sw(0x9000);
			}
			for (int i = 1; i < 4; i++) {
				if (!channelOpen[i]) {
					channelOpen[i] = true;
					return concat(new byte[] { (byte) i }, sw(0x9000));
				}
			}
			return sw(0x6A81);
		}
		if (ins == 0xA4 && p1 == 0x04) { // SELECT by name
			int lc = c.length > 4 ? c[4] & 0xFF : 0;
			if (lc < 5) { // no full AID: the card manager
				selected[ch] = "";
				return sw(0x9000);
			}
			byte[] aidBytes = Arrays.copyOfRange(c, 5, Math.min(5 + lc, c.length));
			String aid = hex(aidBytes);
			if (!balances.containsKey(aid)) {
				return sw(0x6A82);
			}
			selected[ch] = aid;
			return concat(fci(aid), sw(0x9000));
		}
		Map<Integer, byte[]> appFiles = selected[ch] == null ? null : files.get(selected[ch]);
		if (ins == 0xA4 && p1 == 0x00 && c.length >= 7 && c[5] == 0x3F && c[6] == 0x01) { // SELECT the application's directory
			if (appFiles == null) {
				return sw(0x6A82);
			}
			return concat(fci(selected[ch]), sw(0x9000));
		}
		if (ins == 0xB0 && (p1 & 0x80) != 0) { // READ BINARY by short file id, from offset p2
			byte[] file = appFiles == null ? null : appFiles.get(p1 & 0x1F);
			if (file == null) {
				return sw(0x6A82);
			}
			return concat(Arrays.copyOfRange(file, Math.min(p2, file.length), file.length), sw(0x9000));
		}
		if ((cla & 0xFC) == 0x80 && ins == 0x50 && p1 == 0x03 && p2 == 0x02) { // INITIALIZE FOR PURCHASE
			Integer balance = appFiles == null ? null : balances.get(selected[ch]);
			if (balance == null) {
				return sw(0x6985);
			}
			// balance, offline counter (no purchase made here), overdraft limit 0, key version 1,
			// algorithm 0, pseudo-random number
			byte[] answer = new byte[15];
			answer[0] = (byte) (balance >> 24);
			answer[1] = (byte) (balance >> 16);
			answer[2] = (byte) (balance >> 8);
			answer[3] = (byte) (int) balance;
			answer[9] = 0x01;
			byte[] rnd = new byte[4];
			random.nextBytes(rnd);
			System.arraycopy(rnd, 0, answer, 11, 4);
			return concat(answer, sw(0x9000));
		}
		if (ins == 0x0A && p1 == 0x43) { // the lock check: enabled (1), then the expiry date
			byte[] file = appFiles == null ? null : appFiles.get(0x15);
			if (file == null || file.length < 28) {
				return sw(0x6985);
			}
			return concat(concat(new byte[] { 0x01 }, Arrays.copyOfRange(file, 24, 28)), sw(0x9000));
		}
		if ((cla & 0xFC) == 0x80 && ins == 0x5C && p2 == 0x02) { // GET BALANCE
			Integer balance = selected[ch] == null ? null : balances.get(selected[ch]);
			if (balance == null) {
				return sw(0x6985);
			}
			return concat(new byte[] { (byte) (balance >> 24), (byte) (balance >> 16), (byte) (balance >> 8), (byte) (int) balance }, sw(0x9000));
		}
		if (ins == 0xCA && p1 == 0x9F && p2 == 0x7F) { // GET DATA CPLC
			return concat(concat(new byte[] { (byte) 0x9F, 0x7F, (byte) cplc.length }, cplc), sw(0x9000));
		}
		if (ins == 0xCA && p1 == 0x00 && p2 == 0x44) { // GET DATA SEID
			byte[] seid = Arrays.copyOf(cplc, 16);
			return concat(concat(new byte[] { 0x00, 0x44, (byte) seid.length }, seid), sw(0x9000));
		}
		return sw(0x6D00);
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02X", x));
		}
		return s.toString();
	}

	/** What the application answers to its selection: its own answer, else an FCI naming it. */
	private byte[] fci(String aid) {
		byte[] fci = selectAnswers.get(aid);
		if (fci != null) {
			return fci;
		}
		byte[] aidBytes = new byte[aid.length() / 2];
		for (int i = 0; i < aidBytes.length; i++) {
			aidBytes[i] = (byte) Integer.parseInt(aid.substring(2 * i, 2 * i + 2), 16);
		}
		return concat(new byte[] { 0x6F, (byte) (aidBytes.length + 2), (byte) 0x84, (byte) aidBytes.length }, aidBytes);
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
