package com.veltedor.lib.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.veltedor.lib.bluetooth.BTLinkerUtils;

import java.util.Random;

/**
 * Sends the caller of an incoming call and call end events to the
 * connected device.
 */

public class MyPhoneListener extends PhoneStateListener {

	private String phoneNumber = "";
	private byte xorKey = -43;
	private Context context = null;

	public MyPhoneListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		// Ringing sends the caller's name. Both answering (off-hook) and returning to idle send
		// the same end packet.
		case TelephonyManager.CALL_STATE_RINGING:// 响铃
			phoneNumber = incomingNumber;
			lookupContactName(context);
			sendCallerInfo();

			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机
		case TelephonyManager.CALL_STATE_IDLE:// 挂机

			sendCallEndPacket();
			break;
		default:
			break;
		}

	}

	/**
	 * This returns the first matching contact's display name, or the number itself when the lookup
	 * finds no contact. It returns "" when the number is null or empty.
	 */
	private String lookupContactName(Context context) {
		String name = "";

		if (phoneNumber != null && !phoneNumber.equals("")) {

			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI, phoneNumber);

			String[] proj = { ContactsContract.PhoneLookup._ID,
					ContactsContract.PhoneLookup.NUMBER,
					ContactsContract.PhoneLookup.DISPLAY_NAME, // 联系人姓名:cursor.getString(2)
					ContactsContract.PhoneLookup.TYPE,
					ContactsContract.PhoneLookup.LABEL,
			};

			Cursor cursor = context.getContentResolver().query(uri, proj, null, null,
					null);
			if (cursor == null) {
				name = phoneNumber;
			} else if (cursor.getCount() == 0) {
				name = phoneNumber;
			} else if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				name = cursor.getString(2);
			}
			if (cursor != null)
				cursor.close();

		}
		return name;
	}

	/**
	 * 来电时发送联系人姓名
	 */
	private void sendCallerInfo() {
		BTLinkerUtils linkerUtils = BTLinkerUtils.getInstance();
		if (linkerUtils == null || linkerUtils.isConnected() == false)
			return;
		String name = lookupContactName(context);
		if (name == null)
			return;
		// Each UTF-16 char becomes four hex digits and then two bytes: "Al" gives "0041006C",
		// which is 4 bytes. At most 24 bytes (12 chars) are sent.
		String dataToSend = toUtf16Hex(name);
		byte[] data = hexStringToBytes(dataToSend);
		int callerNameLength = data.length;
		if (callerNameLength > 24)
			callerNameLength = 24;
		// The packet is a 9-byte header, the name bytes and two trailer bytes. A 3-char name gives
		// 9 + 6 + 2 = 17 bytes, so the length byte is 0x11.
		byte[] cmd = new byte[9 + callerNameLength + 2];
		byte[] rndData = randomBytes();
		// Name bytes are XORed with a key derived from two random bytes. Those bytes go out at 6
		// and 7, and byte 8 carries the key XOR 0x03.
		byte xorVal = checksum(rndData);
		byte fe = (byte) (xorVal ^ 0x03);

		for (int i = 0; i < callerNameLength; i++) {
			cmd[9 + i] = (byte) (data[i] ^ xorVal);
		}
		String tmp = Integer.toHexString(cmd.length);
		// The packet length is at most 35, so the padded hex always decodes to a single byte,
		// stored at index 3. Byte 2 stays zero.
		byte[] a1 = toPaddedHexBytes(tmp);
		byte[] a2 = new byte[9];
		a2[0] = (byte) 0x8A;
		a2[1] = (byte) 0xFF;
		a2[3] = a1[0];
		a2[4] = (byte) 0xC7;
		a2[5] = 0x13;
		a2[6] = rndData[0];
		a2[7] = rndData[1];
		a2[8] = fe;

		System.arraycopy(a2, 0, cmd, 0, a2.length);

		cmd[cmd.length - 2] = 0x00;
		cmd[cmd.length - 1] = 0x06;

		StringBuilder builder = new StringBuilder(cmd.length);

		for (byte byteChar : cmd)
			builder.append(String.format("%02X ", byteChar));

		BTLinkerUtils.getInstance().write(cmd);

	}

	/**
	 * 接听、挂机或拒接来电时
	 */
	private void sendCallEndPacket() {
		BTLinkerUtils linkerUtils = BTLinkerUtils.getInstance();
		if (linkerUtils == null || linkerUtils.isConnected() == false)
			return;
		// The end packet is a fixed 11 bytes (length 0x0B) with no payload. Byte 8 is the key XOR
		// 0x01, and bytes 2 and 9 stay zero.
		byte[] cmd = new byte[11];
		byte[] rndData = randomBytes();
		byte xorVal = checksum(rndData);
		xorVal = (byte) (xorVal ^ 0x01);

		String lengthStr = Integer.toHexString(cmd.length);
		byte[] b1 = toPaddedHexBytes(lengthStr);

		byte[] b2 = new byte[11];
		b2[0] = (byte) 0x8A;
		b2[1] = (byte) 0xFF;
		b2[3] = b1[0];
		b2[4] = (byte) 0xC7;
		b2[5] = 0x19;
		b2[6] = rndData[0];
		b2[7] = rndData[1];
		b2[8] = xorVal;
		b2[10] = 0x06;

		System.arraycopy(b2, 0, cmd, 0, b2.length);
		BTLinkerUtils.getInstance().write(cmd);

	}

	/**
	 * This reads 2 × length ASCII hex digits, high nibble first. For example, "0b" gives {0x0B}.
	 */
	private static byte[] hexToBytes(byte[] data, int length) {

		byte[] out = new byte[length];
		int shift = 0;

		for (int i = 0; i < (length << 1); i++) {
			shift = (i % 2 == 1) ? 0 : 4;
			out[i >> 1] |= Character.digit((char) data[i + 0], 16) << shift;
		}

		return out;

	}

	private static byte[] toPaddedHexBytes(String s) {
		String padded = s;

		// Left-padding to an even digit count keeps nibbles aligned: "b" becomes "0b".
		while (padded.length() % 2 != 0)
			padded = "0" + padded;

		return hexToBytes(padded.getBytes(), padded.length() >> 1);

	}

	private static byte[] randomBytes() {
		byte[] out = new byte[2];
		Random random = new Random();
		random.nextBytes(out);

		return out;
	}

	private byte checksum(byte[] data) {

		// (data[1] & ~0) is data[1] itself. The result is the XOR of both random bytes, masked by
		// xorKey, truncated to one byte.
		return (byte) (((data[1] & ~0) ^ data[0]) & xorKey);
	}

	private static String toUtf16Hex(String s) {
		String str = s;
		String[] arrayofString;
		// An empty name still sends one zero char, which is two zero bytes.
		if (str.equals("")) {
			str = "0000";
		} else {
			arrayofString = new String[s.length()];
			str = "";
			for (int i = 0; i < s.length(); i++) {
				arrayofString[i] = Integer.toHexString(0xFFFF & s.charAt(i));
				// every character takes four hex digits
				while (arrayofString[i].length() < 4)
					arrayofString[i] = ("0" + arrayofString[i]);
				str = "" + str + arrayofString[i];
			}
		}

		return str;
	}

	private static byte[] hexStringToBytes(String s) {

		// A trailing odd digit is ignored. Input is expected to be an even-length hex string.
		byte[] out = new byte[s.length() / 2];
		byte[] bytes = s.getBytes();

		for (int i = 0; i < s.length() / 2; i++) {
			out[i] = hexPairToByte(bytes[(i << 1) + 0], bytes[(i << 1) + 1]);
		}

		return out;

	}

	private static byte hexPairToByte(byte upper, byte lower) {

		byte val = Byte.decode("0x" + new String(new byte[] { upper })).byteValue();
		byte val2 = Byte.decode("0x" + new String(new byte[] { lower })).byteValue();

		// Each character is decoded as a single hex digit: '4' and '1' give 0x40 ^ 0x01 = 0x41.
		return (byte) ((byte) (val << 4) ^ val2);

	}

}
