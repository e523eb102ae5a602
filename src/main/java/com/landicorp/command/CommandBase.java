/*
 * Base class for device commands: a subclass supplies commandCode, cla, ins and params. buildFrame
 * encodes these into a byte frame and appends an XOR checksum byte. parseResponse checks a reply
 * frame, then either reports an error through listener.onError or copies the payload into
 * responseData and calls onWarning or onSuccess. parseTlv can then split that payload into a tag
 * table.
 */
package com.landicorp.command;

import android.annotation.SuppressLint;
import android.util.Log;

import com.landicorp.robert.comm.util.StringUtil;
import com.landicorp.util.TlvUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public abstract class CommandBase {
	protected String prefix = "";
	protected String commandCode;
	protected int timeout;
	/**
	 * Holds tag hex strings mapped to value hex strings; it is a raw type, and encodeParams casts
	 * each entry to that form.
	 */
	protected HashMap params;
	/**
	 * This must be set before parseResponse runs, because every error path calls onError on it.
	 */
	public CommandListener listener = null;
	protected byte[] responseData;
	protected Byte ins;
	protected Byte cla;
	protected Hashtable tlvs;

	public CommandBase(String commandCode) {
		this.commandCode = commandCode;
		this.timeout = 120; // 超时时间
		this.params = new HashMap(); // 参数列表
	}

	/**
	 * 构建发送给设备的命令帧
	 */
	@SuppressLint("DefaultLocale")
	public byte[] buildFrame() {
		String params_data_area = encodeParams();// 编码参数
		String frame = "";
		frame += "";
		// The length counts payload bytes, which are hex characters divided by 2, plus 6; for
		// example, 10 hex characters give 5 + 6 = 11.
		frame += String.format("", params_data_area.length() / 2 + 6); // 数据区长度字段
		frame += commandCode; // 命令编码
		frame += String.format("", cla, ins); // CLA + INS
		frame += params_data_area;
		frame += "";
		// The checksum is taken over the frame bytes first. The string is then converted again
		// with that byte appended as two hex digits.
		byte[] bytes = StringUtil.hexStr2Bytes(frame);
		// 加上校验和
		bytes = StringUtil.hexStr2Bytes(frame + StringUtil
				.byte2HexStr(new byte[] { checksum(bytes) }));
		return bytes;
	}

	/**
	 * XOR of every byte; for example, {0x01, 0x03} gives 0x02, and an empty array gives 0.
	 */
	private byte checksum(byte[] bytes) {
		byte v = 0;
		for (int i = 0; i < bytes.length; i++) {
			v ^= bytes[i];
		}
		return v;
	}

	public void setCla(Byte cla) {
		this.cla = cla;
	}

	public void setIns(Byte ins) {
		this.ins = ins;
	}

	/**
	 * 对参数进行编码（标签 + 长度 + 数据）
	 */
	private String encodeParams() {
		String ret = "";
		// HashMap iteration order is unspecified, so the TLV order in the frame follows the map's
		// internal order, not insertion order.
		for (Object objectEntry : params.entrySet()) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) objectEntry;
			String tag = entry.getKey();
			String data = entry.getValue();
			String value = "";
			// A match returns only this entry's data and discards every entry encoded before it
			// and every entry after it.
			if (tag.equalsIgnoreCase("")) { // 特殊条目，不需要L字段，直接返回其数据
				return data;
			}
			value += tag;
			// The byte count of the data picks one of three length encodings. The last one splits
			// the count into a high byte and a low byte; for example, 300 gives 1 and 44.
			if ((data.length() / 2) < 128)
				value += String.format("", data.length() / 2);
			else if ((data.length() / 2) < 255)
				value += "" + String.format("", data.length() / 2);
			else if ((data.length() / 2) < 65535)
				value += "" + String.format("", (data.length() / 2) / 256 % 256,
						(data.length() / 2) % 256);
			value += data;
			ret += value;
		}
		return ret;
	}

	/**
	 * 警告：响应报文正常处理了，但状态码表示警告时调用，子类可按需重写
	 */
	protected void onWarning() {
		Log.e("", "");
	}

	/**
	 * 消息回调，默认不做处理，子类可按需重写
	 */
	protected void onMessage(String msg) {

	}

	/**
	 * 应答帧解析，错误通过监听接口的onError回调
	 */
	protected void parseResponse(byte[] data) {
		// Twelve bytes is the smallest frame: ten header bytes, no payload, then the end byte and
		// the checksum.
		if (data.length < 12) {
			listener.onError(0xFFF1, this.getErrorMessage(0XFFF1));
			return;
		}
		// The declared length is built from bytes 2 and 3; adding 6 must give the whole received
		// frame length.
		int lengthdata = Integer.parseInt(String.format("", data[2] & 0xFF,
				data[3] & 0xFF)) + 6;
		if (lengthdata != data.length) {
			listener.onError(0XFFF2, this.getErrorMessage(0XFFF2));
			return;
		}
		if (!(data[0] == 0x4C && data[1] == 0x42)) { // 头部须是LB
			listener.onError(0XFFF2, this.getErrorMessage(0XFFF2));
			return;
		}
		if (data[4] != (byte) 0x4F) { // 应答，须是4F
			listener.onError(0XFFF2, this.getErrorMessage(0XFFF2));
			return;
		}
		if (data[data.length - 2] != (byte) 0x03) { // 倒数第2个字节，须是03结束符
			listener.onError(0XFFF2, this.getErrorMessage(0XFFF2));
			return;
		}
		// The checksum over the whole frame includes the received checksum byte. XORing crc1 back
		// out leaves the checksum of every byte but the last.
		int crc1 = data[data.length - 1]; // 判断crc数据块校验是否正确
		int crc2 = (byte) (checksum(data) ^ crc1);
		// 校验值不一致时仅打印，不再报错
		if (crc1 != crc2) {
			// A mismatch is only printed, and parsing carries on.
			System.out.println("" + crc1 + "" + crc2 + "");
		}

		// Hex characters 12 to 16 are bytes 6 and 7, compared case-insensitively with the command
		// code.
		if (!(StringUtil.byte2HexStr(data).substring(12, 16).equalsIgnoreCase(this.commandCode))) { // 应答的命令代码须与请求的一致
			listener.onError(0XFFF4, this.getErrorMessage(0XFFF4));
			return;
		}
		// The status word is read big-endian from bytes 8 and 9; for example, 0x90, 0x00 gives
		// 0x9000, which is success.
		int errorCode = (data[8] & 0xFF) * 256 + (data[9] & 0xFF);
		// 根据错误码判断执行结果
		if (errorCode == 0x9001) {
			// 有警告，此时，回包被正常解析了，只是回包的状态码并不是成功
			this.responseData = new byte[data.length - 12];
			// The payload is bytes 10 up to the last two; for example, a 15-byte frame yields 3
			// bytes. In this branch onSuccess is not called.
			System.arraycopy(data, 10, this.responseData, 0, data.length - 12);
			onWarning();
		} else if (errorCode != 0x9000) {
			// Any status other than 0x9000 and 0x9001 goes to the listener with its own code, and
			// responseData is left unchanged.
			listener.onError(errorCode, this.getErrorMessage(errorCode));
			return;
		} else {
			this.responseData = new byte[data.length - 12];
			System.arraycopy(data, 10, this.responseData, 0, data.length - 12);
			//执行成功后的动作
			this.onSuccess();//子类实现
		}

	}

	protected Hashtable parseTlv() {

		// This reads responseData, so it is meaningful only after parseResponse has stored a
		// payload; the result is also kept in tlvs.
		tlvs = TlvUtils.parseTLV(responseData);

		return tlvs;
	}

	protected abstract void onSuccess();

	/**
	 * Each code not listed falls to the default branch.
	 */
	String getErrorMessage(int errorCode) {
		String message = "";
		switch (errorCode) {
		case 0X8E00:
			message = "";
			break;
		case 0X8E10:
			message = "";
			break;
		case 0XFFF1:
			message = "";
			break;
		case 0XFFF2:
			message = "";
			break;
		case 0XFFF3:
			message = "";
			break;
		case 0XFFF4:
			message = "";
			break;
		default:
			message = "";
			break;
		}
		return message;
	}
}
