/*
 * Builds outgoing command packets from response frames and keeps the frame counters that number
 * them. All state is static, so init, the setters and packFrame share one send sequence across
 * every caller in the process. init resets that sequence, the receive counter, the flag and the
 * send interval, and refills pendingBytes. packFrame reads the current send number, XORs a
 * checksum over the header and the payload, fills a CommandPacket and then advances the sequence
 * by 8, so each packet built uses up one number.
 */
package com.landicorp.bluetooth.comm;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 消息包处理工具类
 * 
 */
public class FrameUtil {

	private static int sendInterval = 0; // 发送数据间隔
	private static int sendFrameNumber = 0; // 发送帧计数 (初始定为0)
	private static int receiveFrameNumber = 0; // 接收帧计数
	private static byte frameFlag = 0x00; // 帧标志

	/**
	 * Only init touches this list here: it clears it and adds ten bytes of 0x05.
	 */
	private final static List pendingBytes = new ArrayList();

	private static Queue receiveQueue = new LinkedList(); // 接收队列

	private static boolean ready = true;
	private static int retryCount = 0;

	/**
	 * 初始化静态的句柄对象
	 * 
	 * @param sInterval
	 *            通信时数据发送间隔
	 * @param sFrameNumber
	 *            发送帧计数
	 * @param rFrameNumber
	 *            接收帧计数
	 * @param flag
	 *            frame标志
	 */
	public static void init(int sInterval, short sFrameNumber,
			short rFrameNumber, byte flag) {
		setSendInterval(sInterval);
		setSendFrameNumber(sFrameNumber);
		setReceiveFrameNumber(rFrameNumber);
		setFrameFlag(flag);
		pendingBytes.clear();
		for (int i = 0; i < 10; i++) {
			pendingBytes.add((byte) 0x05);
		}
	}

	public static void setFrameFlag(byte flag) {
		frameFlag = flag;
	}

	public static void setSendInterval(int sInterval) {
		sendInterval = sInterval;
	}

	public static int getSendFrameNumber() {
		return sendFrameNumber;
	}

	public static void setSendFrameNumber(short sFrameNumber) {
		// Masking with 0xffff stores the short as an unsigned value from 0 to 65535, so a short of
		// -8 is kept as 65528.
		sendFrameNumber = sFrameNumber & 0xffff;
	}

	private static void setReceiveFrameNumber(short rFrameNumber) {
		receiveFrameNumber = rFrameNumber & 0xffff;
	}

	/**
	 * 组包
	 * 
	 * @param src_frame
	 *            组包前的原始帧
	 * @return 组包后的命令包，帧类型不支持时返回null
	 */
	public static CommandPacket packFrame(ResponseFrame src_frame) {

		// 数据，参数block的长度
		short temp_length = 0;

		// 从源包里取出命令类型
		byte commFrameType = src_frame.getKind();

		LogUtil2.warn("FRAMEUTIL", "PackBluetoothFrame--commFrameType="
				+ commFrameType);

		// Only 'D' and 'P' frames take their item count as the length, while 'S', 'N', 'C' and 'A'
		// use 0. Any other kind returns null before a packet is built or the sequence moves.
		if (commFrameType == 'D') { // 数据包 'D'
			// 取出数据长度
			if (src_frame.getItems() != null)
				temp_length = (short) src_frame.getItems().size();
			else
				temp_length = 0;

			LogUtil2.warn("FRAMEUTIL", "PackFrame DATA Length=" + temp_length);

		} else if (commFrameType == 'S') { // 关机包 'S'

			temp_length = 0;

			LogUtil2.warn("FRAMEUTIL", "PackFrame ShutDown");

		} else if (commFrameType == 'N') { // 否定应答包 'N'

			temp_length = 0;

			LogUtil2.warn("FRAMEUTIL", "PackFrame NAK");

		} else if (commFrameType == 'C') { // 取消包 'C'

			temp_length = 0;

			LogUtil2.warn("FRAMEUTIL", "PackFrame Cancel");

		} else if (commFrameType == 'A') { // 控制包 'A'

			temp_length = 0;

			LogUtil2.warn("FRAMEUTIL", "PackFrame Command");

		} else if (commFrameType == 'P') { // 参数包 'P'

			// 取出参数值的长度
			if (src_frame.getItems() != null)
				temp_length = (short) src_frame.getItems().size();
			else
				temp_length = 0;

			LogUtil2.warn("FRAMEUTIL", "PackFrame Paramater Lenght="
					+ temp_length);

		} else { // 不支持的数据包类型
			return null;
		}

		byte verify_code;
		// 异或校验
		verify_code = 0;
		// The checksum XORs the kind, the high and low sequence bytes, the high and low length
		// bytes, then the first temp_length items, which must be Byte objects. For example, 'D'
		// (0x44) with sequence 0x0008 and items 0x01 and 0x02 gives 0x44^0x08^0x02^0x01^0x02 =
		// 0x4D.
		verify_code = (byte) (verify_code ^ commFrameType);
		verify_code = (byte) (verify_code ^ ((byte) ((getSendFrameNumber() >> 8) & 0xFF)));
		verify_code = (byte) (verify_code ^ ((byte) (getSendFrameNumber() & 0xFF)));
		verify_code = (byte) (verify_code ^ ((byte) ((temp_length >> 8) & 0xFF)));
		verify_code = (byte) (verify_code ^ ((byte) (temp_length & 0xFF)));
		for (int i = 0; i < temp_length; i++) {
			verify_code = (byte) (verify_code ^ ((Byte) src_frame.getItems().get(i)).byteValue());
		}

		// 构造一个CommandPacket对象（命令，子命令，序号，长度，负载，校验值，结束符）
		CommandPacket commandPacket = new CommandPacket();
		commandPacket.setCommand((byte) 0x02); // 命令
		commandPacket.setSubCommand(commFrameType); // 子命令
		commandPacket.setSequence(getSendFrameNumber()); // 帧序号
		// Param is taken from the item count whenever items exist, even for the kinds whose length
		// and checksum above use 0.
		if (src_frame.getItems() != null) {
			commandPacket.setParam((short) src_frame.getItems().size()); // 长度
		} else {
			commandPacket.setParam((short) 0);
		}
		commandPacket.setPayload(src_frame.getItems()); // 数据内容
		commandPacket.setSum(verify_code); // 校验值
		commandPacket.setTail((byte) 0x03); // 包结束符
		commandPacket.setExtra(null);

		// 发送帧计数每次递增8
		short sendFrameNumber_this = (short) getSendFrameNumber();
		LogUtil2.warn("FRAMEUTIL", "sendFrameNumber_this="
				+ (sendFrameNumber_this & 0xFFFF));

		// The short addition wraps, and setSendFrameNumber masks the result back. 0xFFF8 is -8 as
		// a short, so -8 + 8 gives 0 and the counter restarts at 0, while 0x7FF8 + 8 becomes
		// -32768 and is stored as 32768.
		short sendFrameNumber_next = (short) (sendFrameNumber_this + 8);
		LogUtil2.warn("FRAMEUTIL", "sendFrameNumber_next="
				+ (sendFrameNumber_next & 0xFFFF));

		if (sendFrameNumber_next == 0) {
			setSendFrameNumber((short) 0);
		} else {
			setSendFrameNumber(sendFrameNumber_next);
		}
		return commandPacket;
	}

}
