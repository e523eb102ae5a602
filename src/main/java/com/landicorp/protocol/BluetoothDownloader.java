/*
 * Sends a file to a terminal over a Bluetooth socket, one packet at a time, and waits for each
 * reply before sending the next. The constructor starts the writer and helper threads. A caller
 * then uses downloadFile or downloadFileWithConfig, which read the file, pick the data to send,
 * and pass it to downloadBytes. That method announces a CRC, runs sendFrames for each file and
 * sends a closing packet. Every packet goes through exchangeData2, which blocks on
 * mSendFrameBlockCondition; the caller then waits up to 10 s on mDownLoadCondition and inspects
 * downloadState and tmprcv. This class never sets DOWNLOAD_SEND_OK or DOWNLOAD_RECEIVE itself, so
 * those values come from whichever code handles replies. Incoming bytes enter through
 * unpackFrames, which rebuilds frames and posts them to dataHandler.
 */
package com.landicorp.protocol;

import android.bluetooth.BluetoothSocket;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;

import com.landicorp.bluetooth.comm.CommCallback;
import com.landicorp.utils.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothDownloader {
	/**
	 * Static, so it is shared by every instance; the constructor clears it.
	 */
	private static boolean initialized = false;
	/**
	 * Static handler that unpackFrames posts each completed frame to, so it is shared by all
	 * instances. endDownload quits its looper and nulls it; after that, received frames are
	 * dropped.
	 */
	static Handler dataHandler = null;

	/**
	 * Internal file-type codes chosen in downloadBytes; sendFrames maps each one to the byte that
	 * follows 0x50 in its command packet.
	 */
	private static final int NO_SUPPORT = 51;
	private static final int NLP = 50;
	private static final int USCFG = 5;
	private static final int CTRL = 0;
	private static final int USER = 1;
	private static final int PARA = 2;
	private static final int UNS = 3;
	private static final int FONT = 4;
	private static final int DBCFG = 6;
	private static final int PROMPT = 7;
	private static final int BTFW = 8;
	private static final int GM = 9;

	// state value
	final static int OPENED = 0x02;

	DownloadListener listener = null;
	boolean cancelled = false;
	ConditionVariable frameCondition = null;
	Lock dataLock = null;
	CtrlThread ctrlThread = null;
	UnpackThread unpackThread = null;
	/**
	 * Step of the receive state machine; kept in a field so a frame split across several
	 * unpackFrames calls resumes where it stopped.
	 */
	UnpackState unpackState = UnpackState.STX;
	/**
	 * Received bytes not yet consumed by unpackFrames, guarded by rawDataMonitor.
	 */
	ArrayList rawDataList = new ArrayList();
	/**
	 * Payload bytes of the frame being rebuilt; cleared after each complete frame.
	 */
	ArrayList frameDataList = new ArrayList();
	FrameBuilder frameBuilder = null;// 帧结构
	/**
	 * Running XOR over the type, number, length and payload bytes of the incoming frame, compared
	 * with the received LRC byte.
	 */
	byte checksum = 0;// 求校验值所需
	private Object frameMonitor = new Object();
	Object rawDataMonitor = new Object();
	private Object exchangeMonitor = new Object();
	/**
	 * Must be true for downloadBytes and exchangeData2 to do anything; only the constructor sets
	 * it, as its last step.
	 */
	boolean deviceOpen = false;
	/**
	 * True while one exchangeData2 packet is in flight; a second call in that time returns -1
	 * until resetExchange clears it.
	 */
	boolean sending = false;
	Lock stateLock = null;
	/**
	 * Recomputed by exchangeData2 for each packet from the payload size; resetExchange puts it
	 * back to 1000.
	 */
	long ackTimeout = 1000;
	private long exchangeTimeout = 5000;
	/**
	 * Set under stateLock when an incoming frame fails its LRC check.
	 */
	boolean crcError = false;
	boolean dataReceived = false;
	public Handler unpackHandler = null;
	private final int flagOff = 0;
	private final int flagOn = 1;
	int downloadCount = 0;
	int maxFileSize = 75536;
	int maxFileSizeLimit = 75536;
	int sentBytes = 0;
	/**
	 * Both timers are cancelled and replaced on each exchangeData2 call and cancelled by
	 * endDownload; at most one of each is armed.
	 */
	Timer ackTimer = null;
	Timer exchangeTimer = null;
	/**
	 * Last packet handed to sendCommData.
	 */
	Frame pendingFrame = null;// 正在发送或等待回应的帧
	/**
	 * When true at the time of exchangeData2, the exchange timer is armed as well as the ack
	 * timer; data chunks are sent with it false.
	 */
	private boolean idle = true;
	/**
	 * exchangeData2 closes it and blocks on it with no timeout after writing a packet.
	 */
	ConditionVariable mSendFrameBlockCondition = null;// 帧传输条件变量
	int mState = 0;
	/**
	 * Guards against a second download starting while one is running. It is cleared on every
	 * failure path and by endDownload, but a successful download leaves it true.
	 */
	boolean downloading = false;
	boolean sendingData = false;
	/**
	 * Created per download; after each packet the sending thread waits on it for up to 10 s and
	 * then closes it again for the next wait.
	 */
	ConditionVariable mDownLoadCondition = null;
	/**
	 * Reply bytes checked by sendFrames: byte 0 must echo 0x50 or 0x06, and bytes 1 to 4 carry the
	 * terminal's CRC and frame number. Zeroed at the start of each download and each file.
	 */
	byte[] tmprcv = new byte[512];
	/**
	 * Five-byte closing packet sent once every file has gone through; read as this.tmp because
	 * downloadBytes has a local byte named tmp.
	 */
	private byte[] tmp = { 0x60, 0x55, 0x55, 0x55, 0x55 };
	/**
	 * Result of the last wait; this class reads it after each mDownLoadCondition wait and sets
	 * only DOWNLOAD_START and DOWNLOAD_END.
	 */
	DownloadState downloadState = DownloadState.DOWNLOAD_START;
	private int state;
	int retryCount = -1;
	/**
	 * Unit used to count frames: 4096 bytes. Each frame is sent as two 2048-byte chunks of
	 * frameSize / 2.
	 */
	private final int frameSize = 1024 * 4;
	private final int halfFrameSize = 1024 * 2;
	private final int formatUns = 0;
	private final int formatNlp = 1;
	/**
	 * Set to 1 only when the path ends in "NLP" or "nlp"; it then forces fileType NLP and skips
	 * the header check.
	 */
	private int fileFormat = 0; // 0--uns ; 1--nlp
	/**
	 * Reused for every outgoing packet as a list of Byte; exchangeData2 copies it into an array
	 * before sending.
	 */
	private List sendBuffer = new ArrayList();
	int sentFrames = 0;
	CommCallback downloadListener = null;
	CommCallback callback = null;
	/**
	 * Frames for the whole download: the sum over sub-files for a container, or the frame count of
	 * the single file.
	 */
	int totalFrames = 0;
	/**
	 * Frames of the sub-files sent so far in a container; sendFrames passes it as
	 * transCurrentFileTotalFrame for progress.
	 */
	private int sentBlocks = 0;
	/**
	 * Selects which total sendFrames publishes for progress: sentBlocks when true, the current
	 * file's frame count when false.
	 */
	private boolean unsFormat = false;
	/**
	 * Set to the frame index just before a progress notifier starts.
	 */
	int currentFile = 0;// 当前文件第几帧
	int transCurrentFileTotalFrame = 0;// 当前文件总数据帧数
	/**
	 * Parts of an incoming frame header that survive between unpackFrames calls when a frame
	 * arrives in pieces.
	 */
	private short frameLength = 0;
	private int frameNum = 0;
	/**
	 * Owns the socket writer; sendCommData writes packed frames through it, and endDownload drops
	 * the reference.
	 */
	CtrlRunnable ctrlRunnable;

	/**
	 * Reads the file at filePath and downloads it whole. Returns -3 if the file is missing and -1
	 * if it is shorter than 16 bytes. The initial -4 is kept for an I/O failure or any other
	 * one-byte marker. Otherwise it returns whatever downloadBytes returns. Errors are also
	 * reported by starting a notifier thread, so callback sees them as well as the return value.
	 */
	public int downloadFile(String filePath, CommCallback downloadCallback) {
		int return_value = -4;
		DownloadLog.warn("landiDownload", Util.getMethodLine() + "downLoad(path, dlCB" );
		fileFormat = 0;// 默认为UNS文件
		int fileLen;
		byte[] rawFileData = null;
		callback = downloadCallback;
		// Only these two exact suffixes select the NLP path; a name ending in "Nlp" goes through
		// header classification like any other file.
		if (filePath.endsWith("NLP") || filePath.endsWith("nlp")) {
			DownloadLog.warn("landiDownload", Util.getMethodLine() + "newLand download--0");
			fileFormat = 1;
		}
		// A one-byte result is the error marker from readFileBytes (1 for not found, 2 for an I/O
		// failure), not file content.
		rawFileData = readFileBytes(filePath);
		fileLen = rawFileData.length;
		if (fileLen == 1) {// 读取文件出错
			DownloadLog.warn("landiDownload", Util.getMethodLine() + "downLoad FileNotFoundException");
			switch (rawFileData[0]) {
			case 1:// 文件找不到
				DownloadNotifier1 downLoadNotifier1 = new DownloadNotifier1(this);
				downLoadNotifier1.start();
				return_value = -3;
				break;
			case 2:// IO异常
				DownloadNotifier2 downLoadNotifier2 = new DownloadNotifier2(this);
				downLoadNotifier2.start();
				break;
			default:
				break;
			}
		} else if (fileLen < 16) {
			DownloadLog.error("landiDownload", Util.getMethodLine() + "fileLen<16, no surport this file");
			DownloadNotifier3 downLoadNotifier3 = new DownloadNotifier3(this);
			downLoadNotifier3.start();
			return_value = -1;
		} else {
			return_value = downloadBytes(rawFileData, downloadCallback);
		}
		return return_value;
	}

	/**
	 * Resets all transfer state, initialises FrameSender, starts the CtrlRunnable writer on the
	 * socket, then starts CtrlThread and UnpackThread, with a 100 ms pause after each step.
	 * deviceOpen is set true and the state set to 2 only at the end, so downloads cannot pass the
	 * open check before the threads exist. deviceModel is not read here.
	 */
	public BluetoothDownloader(BluetoothSocket socket, String deviceModel) {
		DownloadLog.debug("landiDownload", Util.getMethodLine() + "landiDownload version=1.1.5.0812");
		ctrlThread = null;
		unpackThread = null;
		frameBuilder = null;
		checksum = 0;
		deviceOpen = false;
		sending = false;
		crcError = false;
		dataHandler = null;
		dataReceived = false;
		unpackHandler = null;
		sentBytes = 0;
		ackTimer = null;
		exchangeTimer = null;
		pendingFrame = null;
		idle = true;
		mSendFrameBlockCondition = new ConditionVariable();
		initialized = false;
		mState = 0;
		downloading = false;
		sendingData = false;
		unpackState = UnpackState.STX;
		stateLock = new ReentrantLock();
		dataLock = new ReentrantLock();
		rawDataList.clear();
		frameDataList.clear();
		frameBuilder = new FrameBuilder();

		try {
			// Random is seeded with the constant 256, so this value is the same on every
			// construction. nextInt() % 256 lies in -255..255, and the byte cast wraps it into
			// -128..127 before it is passed as a short.
			byte temp = (byte) (((new Random(256)).nextInt()) % 256);
			DownloadLog.debug("landiDownload", Util.getMethodLine() + "creator fun--framNum =" + temp);
			FrameSender.initialize(1024 * 2, (short) temp, (short) 0, (byte) 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The receive state is reset under the same monitor that unpackFrames holds, so a frame
		// being parsed cannot see a half-reset state.
		synchronized (rawDataMonitor) {
			unpackState = UnpackState.STX;
			rawDataList.clear();
			frameDataList.clear();
			frameBuilder = new FrameBuilder();
			checksum = 0;
		}
		// The writer must exist before the other threads start, because sendCommData writes
		// through ctrlRunnable.
		ctrlRunnable = new CtrlRunnable(this, socket);
		ctrlRunnable.start();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 创建服务线程 1
		DownloadLog.error("landiDownload", Util.getMethodLine() + "creat CtrlThread");
		ctrlThread = new CtrlThread(this);
		ctrlThread.start();

		// 创建UnpackDataThread 2
		DownloadLog.error("landiDownload", Util.getMethodLine() + "creat UnpackDataThread");
		unpackThread = new UnpackThread(this);
		unpackThread.start();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		deviceOpen = true;
		sending = false;
		setState(2);// 初始化结束
	}

	/**
	 * Stops the session. It cancels both timers, removes pending message 0 from both handlers and
	 * quits their loopers, drops the thread and writer references, and resets the download flags
	 * to DOWNLOAD_END. Because dataHandler is static, nulling it also stops unpackFrames from
	 * delivering frames for any instance. Afterwards sendCommData reaches a null ctrlRunnable and
	 * takes its NullPointerException path.
	 */
	public void endDownload() {
		DownloadLog.error("landiDownload", Util.getMethodLine() + "downloadEnd begin");
		if (null != exchangeTimer) {
			exchangeTimer.cancel();
			exchangeTimer = null;
		}
		if (null != ackTimer) {
			ackTimer.cancel();
			ackTimer = null;
		}

		if (null != dataHandler) {
			dataHandler.removeMessages(0);
			dataHandler.getLooper().quit();
			dataHandler = null;
			ctrlThread = null;
		}
		if (null != unpackHandler) {
			unpackHandler.removeMessages(0);
			unpackHandler.getLooper().quit();
			unpackHandler = null;
			unpackThread = null;
		}
		if (null != ctrlRunnable) {
			ctrlRunnable = null;
		}
		sendBuffer.clear();
		downloading = false;
		sendingData = false;
		sentFrames = 0;
		idle = true;
		downloadState = DownloadState.DOWNLOAD_END;

		DownloadLog.error("landiDownload", Util.getMethodLine() + "downloadEnd end");
	}

	/**
	 * 携带型号的下载接口
	 */
	public int downloadFileWithConfig(String filePath, CommCallback downloadCallback, String deviceModel) {

		// Same flow and return codes as downloadFile, but the data first goes through
		// selectSubFiles with deviceModel, so only sub-files whose name matches the model are
		// sent. If nothing matches, or the container is malformed, it returns -1 and starts a
		// notifier.
		int return_value = -4;
		DownloadLog.warn("landiDownload", Util.getMethodLine() + "downLoad(path, dlCB, hardcfg) begin");
		DownloadLog.warn("landiDownload", Util.getMethodLine() + "filePath=" + filePath + ",hardcfg=" + deviceModel);
		fileFormat = 0;// 默认为UNS文件
		int fileLen;
		byte[] rawFileData = null;
		callback = downloadCallback;
		if (filePath.endsWith("NLP") || filePath.endsWith("nlp")) {
			DownloadLog.warn("landiDownload", Util.getMethodLine() + "newLand download--0");
			fileFormat = 1;
		}
		rawFileData = readFileBytes(filePath);
		fileLen = rawFileData.length;
		if (fileLen == 1) {// 读取文件出错
			DownloadLog.warn("landiDownload", Util.getMethodLine() + "downLoad FileNotFoundException");
			switch (rawFileData[0]) {
			case 1:// 文件找不到
				DownloadNotifier4 downLoadNotifier4 = new DownloadNotifier4(this);
				downLoadNotifier4.start();
				return_value = -3;
				break;
			case 2:// IO异常
				DownloadNotifier5 downLoadNotifier5 = new DownloadNotifier5(this);
				downLoadNotifier5.start();
				break;
			default:
				break;
			}
		} else if (fileLen < 16) {
			DownloadLog.error("landiDownload", Util.getMethodLine() + "fileLen<16, no surport this file");
			DownloadNotifier6 notifier5_listener_2_handle = new DownloadNotifier6(this);
			notifier5_listener_2_handle.start();
			return_value = -1;
		} else {
			// selectSubFiles returns the one-byte array {1} as its failure marker; a successful
			// result is at least 160 bytes (128-byte header plus one 32-byte entry), so the two
			// cannot be confused.
			byte[] sub_files = selectSubFiles(rawFileData, deviceModel);
			if (sub_files.length == 1 && sub_files[0] == 1) {
				DownloadLog.error("landiDownload", Util.getMethodLine() + "NOT_FIND_MATCH_FILE");
				DownloadNotifier notifier_3_listener_2_handle = new DownloadNotifier(this);
				notifier_3_listener_2_handle.start();
				return_value = -1;
			} else {
				return_value = downloadBytes(sub_files, downloadCallback);
			}

		}
		return return_value;
	}

	/**
	 * Runs one download of an in-memory file. It classifies the data, announces a CRC with 0x70,
	 * sends each file through sendFrames and, if all succeed, sends the closing packet. Returns 0
	 * on success; -6 if the device is not open; -7 if a download is already running; -1 for a bad
	 * header, CRC or type; -2 if the announce fails; -8 if the closing exchange fails; otherwise
	 * the sendFrames code. Every failure path resets the flags to DOWNLOAD_END.
	 */
	private int downloadBytes(byte[] rawFileData, CommCallback downloadCallback) {
		int fileLen = rawFileData.length;
		int return_value = 0;
		callback = downloadCallback;
		if (!deviceOpen) {
			DownloadLog.error("landiDownload", Util.getMethodLine() + "Device is not open");
			sendBuffer.clear();
			downloading = false;
			sendingData = false;
			sentFrames = 0;
			idle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			DownloadNotifier8 downLoadNotifier8 = new DownloadNotifier8(this);
			downLoadNotifier8.start();
			return_value = -6;
		} else {
			// Only one download may run at a time; a second call while downloading is true falls
			// to the -7 branch at the end.
			if (!downloading) {
				// A fresh condition starts closed, so the first block() waits until the reply side
				// opens it or 10 s pass.
				mDownLoadCondition = new ConditionVariable();
				downloadListener = downloadCallback;
				byte tmp;
				downloading = true;
				downloadState = DownloadState.DOWNLOAD_START;
				idle = false;
				sendingData = false;
				sentFrames = 0;
				for (int i = 0; i < tmprcv.length; i++) {
					tmprcv[i] = 0;
				}
				byte[] fileTypeBytes = new byte[16];
				int fileType = -1;
				// The 16 header bytes are decoded as UTF-8 and searched for marker substrings in a
				// fixed order, and the first match wins. For example, a header containing both
				// "USER" and "PAR" is typed USER. Any header containing "PAR" anywhere is typed
				// PARA, and "GM" is tested last.
				if (fileFormat == 0) {// normal file 正常的
					for (int i = 0; i < 16; i++) {
						fileTypeBytes[i] = rawFileData[i];
					}
					String fileTypeString;
					try {
						fileTypeString = new String(fileTypeBytes, new String("UTF-8"));
						DownloadLog.debug("landiDownload", Util.getMethodLine() + "fileTypeString="
									+ fileTypeString);
						if (fileTypeString.contains("CTRL")) {
							DownloadLog.debug("landiDownload", Util.getMethodLine() + "file is CTRL file");
							fileType = CTRL;
						} else if (fileTypeString.contains("USER")) {
							fileType = USER;
							DownloadLog.debug("landiDownload", Util.getMethodLine() + "file is USER file");
						} else if (fileTypeString.contains("PAR")) {
							DownloadLog.debug("landiDownload", Util.getMethodLine() + "file is PARA file");
							fileType = PARA;
						} else if (fileTypeString.contains("LANDI-UNS")) {
							fileType = UNS;
							DownloadLog.debug("landiDownload", Util.getMethodLine() + "file is UNS file");
						} else if (fileTypeString.contains("FONT")) {
							fileType = FONT;
							DownloadLog.debug("landiDownload", Util.getMethodLine() + "file is FONT file");
						} else if (fileTypeString.contains("USCFG")) {
							fileType = USCFG;
							DownloadLog.debug("landiDownload", Util.getMethodLine() + "file is USCFG file");
						} else if (fileTypeString.contains("DBCFG")) {
							fileType = DBCFG;
							DownloadLog.debug("landiDownload", Util.getMethodLine() + "file is DBCFG file");
						} else if (fileTypeString.contains("PMPT")) {
							fileType = PROMPT;
							DownloadLog.debug("landiDownload", Util.getMethodLine() + "file is PROMPT file");
						} else if (fileTypeString.contains("BTFW")) {
							fileType = BTFW;
							DownloadLog.debug("landiDownload", Util.getMethodLine() + "file is BTFW file");
						} else if (fileTypeString.contains("GM")) {
							fileType = GM;
							DownloadLog.debug("landiDownload", Util.getMethodLine() + "file is GM file");
						} else {
							com.landicorp.bluetooth.comm.LogUtil2.error("landiDownload", Util.getMethodLine()
									+ "no surport type, set type=NO_SUPPORT, then download it to mPOS directly");
							fileType = NO_SUPPORT;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						fileType = -1;
						DownloadLog.error("landiDownload", Util.getMethodLine() + "UnsupportedEncodingException");
					}
				} else if (fileFormat == 1) {
					fileType = NLP;
				} else {
					fileType = -1;// error
				}
				int fileNum;
				int sentFiles;
				// Container layout read below: bytes 16–17 hold the stored CRC (low byte first),
				// bytes 18–19 the sub-file count (little-endian), and from byte 128 one 32-byte
				// entry per sub-file. Each entry starts with a 4-byte little-endian offset
				// followed by a 4-byte little-endian length.
				if (fileType == UNS) {// UNS文件 多于一个文件
					unsFormat = true;
					if (fileLen < 20) {
						DownloadLog.error("landiDownload", Util.getMethodLine() + "uns header too short, size=" + fileLen);
						sendBuffer.clear();
						downloading = false;
						sendingData = false;
						sentFrames = 0;
						idle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						DownloadNotifier10 downLoadNotifier10 = new DownloadNotifier10(this);
						downLoadNotifier10.start();
						return -1;
					}
					byte uns_CRC16_low = rawFileData[16];
					byte uns_CRC16_hi = rawFileData[17];
					// Little-endian 16-bit count. For example, byte 18 = 0x03 and byte 19 = 0x01
					// give 256 + 3 = 259; the masks stop sign extension of negative bytes.
					fileNum = (rawFileData[19] * 256 & 0x0000FF00) + (rawFileData[18] & 0x000000FF);
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "rawFileData[16]=" + rawFileData[16]
							+ ",rawFileData[17]=" + rawFileData[17] + ",rawFileData[18]=" + rawFileData[18]
							+ ",rawFileData[19]=" + rawFileData[19]);
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "((int)rawFileData[18])&0xff=" + (rawFileData[18] & 0xff));
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "fileNum=" + fileNum);
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "uns_CRC16_hi=" + uns_CRC16_hi + ",uns_CRC16_low="
							+ uns_CRC16_low);
					// The stored CRC covers everything after the CRC field itself, from byte 18 to
					// the end, so the count and directory are protected too.
					byte[] uns_CRC16_Data = new byte[fileLen - 18];
					for (int i = 18; i < fileLen; i++) {
						uns_CRC16_Data[i - 18] = rawFileData[i];
					}
					Crc16 crc16LIb = new Crc16();
					short calc_uns_CRC16 = crc16LIb.calculate(uns_CRC16_Data);
					byte cac_uns_CRC16_low = (byte) (calc_uns_CRC16 & 0x00FF);
					byte cac_uns_CRC16_hi = (byte) ((calc_uns_CRC16 >> 8) & 0x00FF);
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "cac_uns_CRC16_hi=" + (cac_uns_CRC16_hi & 0xff)
							+ ",cac_uns_CRC16_low=" + (cac_uns_CRC16_low & 0xff) + ",cac_uns_CRC16="
							+ (calc_uns_CRC16 & 0xffff));
					// The low and high bytes are compared separately against the stored pair, so
					// byte order matters here.
					if ((cac_uns_CRC16_low != uns_CRC16_low) || (cac_uns_CRC16_hi != uns_CRC16_hi)) {
						DownloadLog.error("landiDownload", Util.getMethodLine() + "uns CRC wrong");
						sendBuffer.clear();
						downloading = false;
						sendingData = false;
						sentFrames = 0;
						idle = true;
						downloadState = DownloadState.DOWNLOAD_END;

						DownloadNotifier9 downLoadNotifier9 = new DownloadNotifier9(this);
						downLoadNotifier9.start();
						return -1;
					}

					// First pass: validates every entry and adds up frame counts without sending
					// anything, so a bad entry aborts before any data goes out.
					totalFrames = 0;
					sentBlocks = 0;
					for (int i = 0; i < fileNum; i++) {
						// An entry's offset and length fields need 8 bytes at 128 + i*32. For
						// example, with two sub-files the second entry spans 160..167, so the file
						// must be at least 168 bytes.
						if (128 + i * 32 + 8 > fileLen) {
							DownloadLog.error("landiDownload", Util.getMethodLine() + "k=" + i
									+ ",sub file header out of range");
							sendBuffer.clear();
							downloading = false;
							sendingData = false;
							sentFrames = 0;
							idle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							DownloadNotifier10 downLoadNotifier10 = new DownloadNotifier10(this);
							downLoadNotifier10.start();
							return -1;
						}
						// Assembles the offset little-endian. A top byte of 0x80 or more gives a
						// negative int, which the range check below rejects.
						int fileOffSet = ((rawFileData[128 + i * 32 + 3] * 256 * 256 * 256) & 0xFF000000)
								+ ((rawFileData[128 + i * 32 + 2] * 256 * 256) & 0x00FF0000)
								+ ((rawFileData[128 + i * 32 + 1] * 256) & 0x0000FF00)
								+ ((rawFileData[128 + i * 32 + 0]) & 0x000000FF);

						int fileLen1 = ((rawFileData[128 + i * 32 + 7] * 256 * 256 * 256) & 0xFF000000)
								+ ((rawFileData[128 + i * 32 + 6] * 256 * 256) & 0x00FF0000)
								+ ((rawFileData[128 + i * 32 + 5] * 256) & 0x0000FF00)
								+ ((rawFileData[128 + i * 32 + 4]) & 0x000000FF);
						DownloadLog.debug("landiDownload", Util.getMethodLine() + "k=" + i + ",fileOffSet=" + fileOffSet
								+ ",fileLen=" + fileLen1);
						// Requires the sub-file to have at least the 16 type bytes and to end
						// inside the data. If fileOffSet is beyond fileLen, fileLen - fileOffSet
						// is negative, so any length of 16 or more fails.
						if (fileOffSet < 0 || fileLen1 < 16 || fileLen1 > fileLen - fileOffSet) {
							DownloadLog.error("landiDownload", Util.getMethodLine() + "k=" + i
									+ ",sub file out of range");
							sendBuffer.clear();
							downloading = false;
							sendingData = false;
							sentFrames = 0;
							idle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							DownloadNotifier10 downLoadNotifier10 = new DownloadNotifier10(this);
							downLoadNotifier10.start();
							return -1;
						}
						// Uses the same marker order as the single-file check, but here an unknown
						// sub-file type aborts the whole container instead of becoming NO_SUPPORT.
						for (int j = 0; j < 16; j++) {// 获取文件类型
							fileTypeBytes[j] = rawFileData[j + fileOffSet];
						}
						try {
							String fileTypeString1 = new String(fileTypeBytes, new String("UTF-8"));
							DownloadLog.debug("landiDownload", Util.getMethodLine() + "k=" + i + ",fileTypeString="
									+ fileTypeString1);
							if (fileTypeString1.contains("CTRL")) {
								DownloadLog.debug("landiDownload", Util.getMethodLine() + "k=" + i + ",file is CTRL file");
							} else if (fileTypeString1.contains("USER")) {
								DownloadLog.debug("landiDownload", Util.getMethodLine() + "k=" + i + ",file is USER file");
							} else if (fileTypeString1.contains("PAR")) {
								DownloadLog.debug("landiDownload", Util.getMethodLine() + "k=" + i + ",file is PARA file");
								// Only the first 8192 bytes of a PARA sub-file are counted,
								// matching the truncation applied when it is sent.
								if (fileLen1 > 8192) {
									DownloadLog.debug("landiDownload", Util.getMethodLine() + "k=" + i + ",PARA file--fileLen="
											+ fileLen1 + ",set it to 8192");
									fileLen1 = 8192;// 8K
								} else {
									DownloadLog.debug("landiDownload", Util.getMethodLine() + "k=" + i + ",PARA file--fileLen="
											+ fileLen1);
								}
							} else if (fileTypeString1.contains("FONT")) {
								DownloadLog.debug("landiDownload", Util.getMethodLine() + "k=" + i + ",file is FONT file");
							} else if (fileTypeString1.contains("USCFG")) {
								DownloadLog.debug("landiDownload", Util.getMethodLine() + "k=" + i + ",file is USCFG file");
							} else if (fileTypeString1.contains("DBCFG")) {
								DownloadLog.debug("landiDownload", Util.getMethodLine() + "k=" + i + ",file is DBCFG file");
							} else if (fileTypeString1.contains("PMPT")) {
								DownloadLog.debug("landiDownload", Util.getMethodLine() + "k=" + i + ",file is PROMPT file");
							} else if (fileTypeString1.contains("BTFW")) {
								DownloadLog.debug("landiDownload", Util.getMethodLine() + "k=" + i + ",file is BTFW file");
							} else if (fileTypeString1.contains("GM")) {
								DownloadLog.debug("landiDownload", Util.getMethodLine() + "k=" + i + ",file is GM file");
							} else {
								DownloadLog.error("landiDownload", Util.getMethodLine() + "k=" + i
										+ ",no surport type--0");
								sendBuffer.clear();
								downloading = false;
								sendingData = false;
								sentFrames = 0;
								idle = true;
								downloadState = DownloadState.DOWNLOAD_END;
								DownloadNotifier10 downLoadNotifier10 = new DownloadNotifier10(this);
								downLoadNotifier10.start();
								return -1;
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							DownloadLog.error("landiDownload", Util.getMethodLine() + "i=0,UnsupportedEncodingException--11");
						}
						// Ceiling division by frameSize; for example, 10000 bytes give (10000 +
						// 4095) / 4096 = 3 frames.
						int singleFileTotalFrame = (fileLen1 + frameSize - 1) / frameSize;
						totalFrames += singleFileTotalFrame;
						DownloadLog.debug("landiDownload", Util.getMethodLine() + "k=" + i + ",fileLen=" + fileLen1
								+ ",singleFileTotalFrame=" + singleFileTotalFrame);
					}
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "AllFileTotalFrame=" + totalFrames);
					// The announce packet is 0x70 followed by the container's stored CRC, high
					// byte first; the stored value is forwarded, not recomputed.
					sendBuffer.clear();
					tmp = 0x70;
					sendBuffer.add(Byte.valueOf(tmp));
					tmp = uns_CRC16_hi;
					sendBuffer.add(Byte.valueOf(tmp));
					tmp = uns_CRC16_low;
					sendBuffer.add(Byte.valueOf(tmp));
					sendingData = true;
					idle = false;
					int sendResult = 0;
					// A negative result means the device is not open or another exchange is still
					// in flight; no reply is awaited in that case.
					int retval = exchangeData2(sendBuffer, 1000);
					if (retval < 0) {// error
						DownloadLog.debug("landiDownload", Util.getMethodLine() + "downloadSendData failed--222222");
						sendBuffer.clear();
						downloading = false;
						sendingData = false;
						sentFrames = 0;
						idle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						DownloadNotifier11 downLoadNotifier11 = new DownloadNotifier11(this);
						downLoadNotifier11.start();
						return return_value = -2;
					}
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownLoadCondition block--3333333");
					// After this wait, downloadState tells the outcome. If nothing changed it
					// within 10 s it still holds DOWNLOAD_START, which lands in the default branch
					// and returns -2.
					mDownLoadCondition.block(10000);// 等待接收数据
					mDownLoadCondition.close();
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownLoadCondition close--333333333");
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownloadState=" + downloadState);

					// Second pass: the entries were validated above, so they are parsed again and
					// each sub-file is sent in directory order.
					if (downloadState == DownloadState.DOWNLOAD_SEND_OK) {
						int i = 0;
						for (i = 0; i < fileNum; i++) {
							int fileOffSet = ((rawFileData[128 + i * 32 + 3] * 256 * 256 * 256) & 0xFF000000)
									+ ((rawFileData[128 + i * 32 + 2] * 256 * 256) & 0x00FF0000)
									+ ((rawFileData[128 + i * 32 + 1] * 256) & 0x0000FF00)
									+ ((rawFileData[128 + i * 32 + 0]) & 0x000000FF);
							int fileLen1 = ((rawFileData[128 + i * 32 + 7] * 256 * 256 * 256) & 0xFF000000)
									+ ((rawFileData[128 + i * 32 + 6] * 256 * 256) & 0x00FF0000)
									+ ((rawFileData[128 + i * 32 + 5] * 256) & 0x0000FF00)
									+ ((rawFileData[128 + i * 32 + 4]) & 0x000000FF);
							DownloadLog.debug("landiDownload", Util.getMethodLine() + "i=" + i + ",fileOffSet=" + fileOffSet
									+ ",fileLen=" + fileLen1);
							byte[] singleFileData = new byte[fileLen1];
							int j = 0;
							for (j = fileOffSet; j < fileOffSet + fileLen1; j++) {
								singleFileData[j - fileOffSet] = rawFileData[j];
							}
							for (j = 0; j < 16; j++) {// 获取文件类型
								fileTypeBytes[j] = singleFileData[j];
							}

							// Reset per sub-file so that a type string which fails to decode
							// leaves -1, which sendFrames then rejects.
							fileType = -1;
							try {
								String fileTypeString1 = new String(fileTypeBytes, new String("UTF-8"));
								DownloadLog.debug("landiDownload", Util.getMethodLine() + "i=" + i + ",fileTypeString="
										+ fileTypeString1);
								if (fileTypeString1.contains("CTRL")) {
									fileType = CTRL;
									DownloadLog.debug("landiDownload", Util.getMethodLine() + "i=" + i + ",file is CTRL file");
								} else if (fileTypeString1.contains("USER")) {
									fileType = USER;
									DownloadLog.debug("landiDownload", Util.getMethodLine() + "i=" + i + ",file is USER file");
								} else if (fileTypeString1.contains("PAR")) {
									fileType = PARA;
									DownloadLog.debug("landiDownload", Util.getMethodLine() + "i=" + i + ",file is PARA file");
									// A PARA sub-file longer than 8 KB is cut to its first 8192
									// bytes before sending.
									if (fileLen1 > 8192) {// 8k
										DownloadLog.debug("landiDownload", Util.getMethodLine() + "i=" + i
												+ ",PARA file--fileLen=" + fileLen1 + ",set it to 8192");
										fileLen1 = 8192;// 8K
									} else {
										DownloadLog.debug("landiDownload", Util.getMethodLine() + "i=" + i
												+ ",PARA file--fileLen=" + fileLen1);
									}
								} else if (fileTypeString1.contains("FONT")) {
									fileType = FONT;
									DownloadLog.debug("landiDownload", Util.getMethodLine() + "i=" + i + ",file is FONT file");
								} else if (fileTypeString1.contains("USCFG")) {
									fileType = USCFG;
									DownloadLog.debug("landiDownload", Util.getMethodLine() + "i=" + i + ",file is USCFG file");
								} else if (fileTypeString1.contains("DBCFG")) {
									fileType = DBCFG;
									DownloadLog.debug("landiDownload", Util.getMethodLine() + "i=" + i + ",file is DBCFG file");
								} else if (fileTypeString1.contains("PMPT")) {
									fileType = PROMPT;
									DownloadLog.debug("landiDownload", Util.getMethodLine() + "i=" + i + ",file is PROMPT file");
								} else if (fileTypeString1.contains("BTFW")) {
									fileType = BTFW;
									DownloadLog.debug("landiDownload", Util.getMethodLine() + "i=" + i + ",file is BTFW file");
								} else if (fileTypeString1.contains("GM")) {
									fileType = GM;
									DownloadLog.debug("landiDownload", Util.getMethodLine() + "i=" + i + ",file is GM file");
								} else {
									DownloadLog.error("landiDownload", Util.getMethodLine() + "i=" + i
											+ ",no surport type--0");
									sendBuffer.clear();
									downloading = false;
									sendingData = false;
									sentFrames = 0;
									idle = true;
									downloadState = DownloadState.DOWNLOAD_END;
									DownloadNotifier12 downLoadNotifier12 = new DownloadNotifier12(this);
									downLoadNotifier12.start();
									return -1;
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								DownloadLog.error("landiDownload", Util.getMethodLine() + "i=" + i
										+ ",UnsupportedEncodingException--11");
							}
							if (fileType == PARA) {// 参数文件
								byte[] singlePARAFileData = new byte[fileLen1];
								int k = 0;
								for (k = 0; k < fileLen1; k++) {
									singlePARAFileData[k] = singleFileData[k];
								}
								sendResult = sendFrames(singlePARAFileData, fileType, fileLen1);
							} else {
								sendResult = sendFrames(singleFileData, fileType, fileLen1);
							}
							// The first failing sub-file stops the loop. sentFiles then stays
							// below fileNum, so the closing packet is skipped and that sub-file's
							// error code is returned.
							if (sendResult != 0) {// error
								break;
							}
							// Adds this sub-file's frames so the next sub-file's progress reports
							// start after it.
							sentBlocks += (fileLen1 + frameSize - 1) / frameSize;
						}
						sentFiles = i;
						return_value = sendResult;
					} else {// sendOK!=true
						// Any announce outcome other than DOWNLOAD_SEND_OK ends the download with
						// -2, whether a timeout, an error or no change at all.
						switch (downloadState) {
						case DOWNLOAD_TIMEOUT://
							DownloadLog.error("landiDownload", Util.getMethodLine() + "DOWNLOAD_TIMEOUT--3");
							sendBuffer.clear();
							downloading = false;
							sendingData = false;
							sentFrames = 0;
							idle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							return return_value = -2;
						case DOWNLOAD_ERROR://
							DownloadLog.error("landiDownload", Util.getMethodLine() + "DOWNLOAD_ERROR--3");
							sendBuffer.clear();
							downloading = false;
							sendingData = false;
							sentFrames = 0;
							idle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							return return_value = -2;
						default:
							DownloadLog.error("landiDownload", Util.getMethodLine() + "default--DOWNLOAD_ERROR--3");
							sendBuffer.clear();
							downloading = false;
							sendingData = false;
							sentFrames = 0;
							idle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							return return_value = -2;
						}
					}

				} else {// no uns 1个文件
					// For a single file the CRC is computed over the whole data. For a PARA file
					// longer than 8192 bytes it still covers the full file, while only the first
					// 8192 bytes are sent later.
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "not uns file");
					Crc16 crc16LIb = new Crc16();
					short data_CRC16 = crc16LIb.calculate(rawFileData);
					byte data_CRC16_low = (byte) (data_CRC16 & 0x00FF);
					byte data_CRC16_hi = (byte) ((data_CRC16 >> 8) & 0x00FF);
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "0x70+crc-- data_CRC16 = " + (data_CRC16 & 0xffff)
							+ ",data_CRC16_hi=" + (data_CRC16_hi & 0xff) + ",data_CRC16_low="
							+ (data_CRC16_low & 0xff));
					// crc发给机器
					sendBuffer.clear();
					tmp = 0x70;
					sendBuffer.add(Byte.valueOf(tmp));
					tmp = data_CRC16_hi;
					sendBuffer.add(Byte.valueOf(tmp));
					tmp = data_CRC16_low;
					sendBuffer.add(Byte.valueOf(tmp));
					sendingData = true;
					idle = false;
					int sendResult = 0;
					int retval = exchangeData2(sendBuffer, 1000);
					if (retval < 0) {// error
						DownloadLog.debug("landiDownload", Util.getMethodLine() + "downloadSendData failed--3333333");
						sendBuffer.clear();
						downloading = false;
						sendingData = false;
						sentFrames = 0;
						idle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						DownloadNotifier13 downLoadNotifier13 = new DownloadNotifier13(this);
						downLoadNotifier13.start();
						return return_value = -2;
					}
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownLoadCondition block--44444444");
					mDownLoadCondition.block(10000);// 等待接收数据
					mDownLoadCondition.close();
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownLoadCondition close--44444444444");
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownloadState=" + downloadState);
					// A single file reports progress against its own frame count, so the container
					// counters are reset.
					if (downloadState == DownloadState.DOWNLOAD_SEND_OK) {
						sentBlocks = 0;
						unsFormat = false;
					} else {// sendOK!=true
						switch (downloadState) {
						case DOWNLOAD_TIMEOUT://
							DownloadLog.error("landiDownload", Util.getMethodLine() + "DOWNLOAD_TIMEOUT--3");
							sendBuffer.clear();
							downloading = false;
							sendingData = false;
							sentFrames = 0;
							idle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							return return_value = -2;
						case DOWNLOAD_ERROR://
							DownloadLog.error("landiDownload", Util.getMethodLine() + "DOWNLOAD_ERROR--3");
							sendBuffer.clear();
							downloading = false;
							sendingData = false;
							sentFrames = 0;
							idle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							return return_value = -2;
						default:
							DownloadLog.error("landiDownload", Util.getMethodLine() + "default--DOWNLOAD_ERROR--3");
							sendBuffer.clear();
							downloading = false;
							sendingData = false;
							sentFrames = 0;
							idle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							return return_value = -2;
						}
					}

					sentFiles = 0;
					// A PARA file longer than 8192 bytes is cut to 8192 bytes, so it takes at most
					// two 4096-byte frames.
					if (fileType == PARA) {// 参数文件

						if (fileLen > 8192) {
							DownloadLog.debug("landiDownload", Util.getMethodLine() + "PARA file--size=" + fileLen
									+ ",set it to 8192");
							fileLen = 8192;// 8K
						} else {
							DownloadLog.debug("landiDownload", Util.getMethodLine() + "PARA file--fileLen=" + fileLen);
						}
						totalFrames = (fileLen + frameSize - 1) / frameSize;
						DownloadLog.debug("landiDownload", Util.getMethodLine() + "AllFileTotalFrame=" + totalFrames);

						byte[] singlePARAFileData = new byte[fileLen];
						int k = 0;
						for (k = 0; k < fileLen; k++) {
							singlePARAFileData[k] = rawFileData[k];
						}

						sendResult = sendFrames(singlePARAFileData, fileType, fileLen);
						if (sendResult == 0) {
							sentFiles = 1;// just one file
						}
					} else {
						totalFrames = (fileLen + frameSize - 1) / frameSize;
						DownloadLog.debug("landiDownload", Util.getMethodLine() + "AllFileTotalFrame=" + totalFrames);
						sendResult = sendFrames(rawFileData, fileType, fileLen);
						if (sendResult == 0) {
							sentFiles = 1;// just one file
						}
					}
					// Makes the closing check below compare against one file, so a successful
					// sendFrames (sentFiles = 1) leads to the closing packet.
					fileNum = 1;// just one file
					return_value = sendResult;

				}
				DownloadLog.debug("landiDownload", Util.getMethodLine() + "fileNum=" + fileNum + ",i=" + sentFiles);
				// The closing packet goes out only when every file reported 0; otherwise
				// sendResult is returned as is.
				if (sentFiles == fileNum) {// 发完所有文件帧数据 ,end文件传输
					sendBuffer.clear();
					// this.tmp is the five-byte closing packet field; the unqualified tmp in this
					// method is a local byte.
					for (int j = 0; j < this.tmp.length; j++) {
						sendBuffer.add(Byte.valueOf(this.tmp[j]));
					}
					sendingData = true;
					idle = false;
					int retval = exchangeData2(sendBuffer, 1000);
					if (retval < 0) {// error
						DownloadLog.debug("landiDownload", Util.getMethodLine() + "downloadSendData failed--5");
						sendBuffer.clear();
						downloading = false;
						sendingData = false;
						sentFrames = 0;
						idle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						DownloadNotifier14 downLoadNotifier14 = new DownloadNotifier14(this);
						downLoadNotifier14.start();
						return return_value = -8;
					}
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownLoadCondition block--5");
					mDownLoadCondition.block(10000);// 等待接收数据
					mDownLoadCondition.close();
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownLoadCondition close--5");
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownloadState=" + downloadState);

					if (downloadState == DownloadState.DOWNLOAD_SEND_OK) {// 所有文件传输OK
						DownloadLog.debug("landiDownload", Util.getMethodLine() + "Download successful");
						DownloadNotifier15 downLoadNotifier15 = new DownloadNotifier15(this);
						downLoadNotifier15.start();
						// Success returns 0 without clearing downloading, so a later download on
						// this object returns -7 until endDownload runs.
						return 0;
					} else {// sendOK!=true
						switch (downloadState) {
						case DOWNLOAD_TIMEOUT://
							DownloadLog.error("landiDownload", Util.getMethodLine() + "DOWNLOAD_TIMEOUT--5");
							sendBuffer.clear();
							downloading = false;
							sendingData = false;
							sentFrames = 0;
							idle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							return return_value = -8;
						case DOWNLOAD_ERROR://
							DownloadLog.error("landiDownload", Util.getMethodLine() + "DOWNLOAD_ERROR--5");
							sendBuffer.clear();
							downloading = false;
							sendingData = false;
							sentFrames = 0;
							idle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							return return_value = -8;
						default:
							DownloadLog.error("landiDownload", Util.getMethodLine() + "default--DOWNLOAD_ERROR--5");
							sendBuffer.clear();
							downloading = false;
							sendingData = false;
							sentFrames = 0;
							idle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							return return_value = -8;
						}
					}
				} else {// 没有发完所有文件帧数据
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "Download failed--" + sentFiles + " files downloaded");
				}
			} else {// i cann't download two files at the same time
				DownloadLog.error("landiDownload", Util.getMethodLine() + "is downloading state,you cann't download again");
				DownloadNotifier16 downLoadNotifier16 = new DownloadNotifier16(this);
				downLoadNotifier16.start();
				return_value = -7;
			}
		}
		return return_value;
	}

	/**
	 * Sends one file. The command is 0x50 plus a type byte, and the reply must start with 0x50 and
	 * carry the terminal's CRC and frame number. Next goes 0x06 with this file's CRC and its
	 * length, and the reply must start with 0x06. The data then goes out in 2048-byte chunks, two
	 * per 4096-byte frame. When the terminal's CRC matches, frames below its reported number are
	 * not resent. Returns 0 on success; -1 for an unknown type; -2 for command or handshake
	 * failures; -5 if a chunk fails; -8 if the pause is interrupted.
	 */
	private int sendFrames(byte[] singleFileData, int fileType, int fileLen) {
		int return_value = 0;
		DownloadLog.warn("landiDownload", Util.getMethodLine() + "begin,type=" + fileType);
		downloadState = DownloadState.DOWNLOAD_START;
		idle = false;
		sendingData = false;
		sentFrames = 0;
		for (int i = 0; i < tmprcv.length; i++) {
			tmprcv[i] = 0;
		}
		byte tmp;
		// Command packet: 0x50 followed by one byte for the file type; NLP and NO_SUPPORT map to
		// the same byte.
		sendBuffer.clear();
		tmp = 0x50;
		sendBuffer.add(Byte.valueOf(tmp));
		if (fileType == CTRL) {// CTRL 控制文件
			tmp = 0x43;
			sendBuffer.add(Byte.valueOf(tmp));
		} else if (fileType == USER) {// USER 用户文件
			tmp = 0x55;
			sendBuffer.add(Byte.valueOf(tmp));
		} else if (fileType == PARA) {// PARA 参数文件
			tmp = 0x50;
			sendBuffer.add(Byte.valueOf(tmp));
		} else if (fileType == FONT) {
			tmp = 0x44;
			sendBuffer.add(Byte.valueOf(tmp));
		} else if (fileType == USCFG) {
			tmp = 0x47;
			sendBuffer.add(Byte.valueOf(tmp));
		} else if (fileType == DBCFG) {
			tmp = 0x48;
			sendBuffer.add(Byte.valueOf(tmp));
		} else if (fileType == PROMPT) {
			tmp = 0x4f;
			sendBuffer.add(Byte.valueOf(tmp));
		} else if (fileType == BTFW) {
			tmp = 0x51;
			sendBuffer.add(Byte.valueOf(tmp));
		} else if (fileType == GM) {
			tmp = 0x49;
			sendBuffer.add(Byte.valueOf(tmp));
		} else if (fileType == NLP) {
			tmp = 0x4E;
			sendBuffer.add(Byte.valueOf(tmp));
		} else if (fileType == NO_SUPPORT) {
			tmp = 0x4E;
			sendBuffer.add(Byte.valueOf(tmp));
		} else {
			DownloadLog.error("landiDownload", Util.getMethodLine() + "no surport type--2");
			sendBuffer.clear();
			downloading = false;
			sendingData = false;
			sentFrames = 0;
			idle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			DownloadNotifier17 downLoadNotifier17 = new DownloadNotifier17(this);
			downLoadNotifier17.start();
			return -1;
		}
		// With idle true, exchangeData2 also arms the exchange timer using the 5000 ms passed
		// here.
		idle = true;

		int retval = exchangeData2(sendBuffer, 5000);
		if (retval < 0) {// error
			DownloadLog.error("landiDownload", Util.getMethodLine() + "downloadSendData failed--1");
			sendBuffer.clear();
			downloading = false;
			sendingData = false;
			sentFrames = 0;
			idle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			DownloadNotifier18 downLoadNotifier18 = new DownloadNotifier18(this);
			downLoadNotifier18.start();
			return return_value = -2;
		}
		DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownLoadCondition block--1");
		mDownLoadCondition.block(10000);// 等待接收数据
		mDownLoadCondition.close();
		DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownLoadCondition close--1");
		DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownloadState=" + downloadState);

		// This reply is expected as DOWNLOAD_RECEIVE with data in tmprcv, unlike the CRC announce
		// and data chunks, which expect DOWNLOAD_SEND_OK.
		if (downloadState == DownloadState.DOWNLOAD_RECEIVE) {// rcv OK
			if (tmprcv[0] == 0x50) {// 收到正确回应
				byte rcv_CRC16_hi = 0;
				byte rcv_CRC16_low = 0;
				int rcvFrameno = 0;
				rcv_CRC16_hi = tmprcv[1];
				rcv_CRC16_low = tmprcv[2];

				// Big-endian frame number from reply bytes 3–4; for example, 0x00 0x05 gives 5,
				// meaning frames 0..4 may be skipped. 0xFFFF is treated as 0, so every frame is
				// sent.
				rcvFrameno = ((tmprcv[3] * 256) & 0x0000ff00) + (tmprcv[4] & 0x000000FF);
				if (rcvFrameno == 0xffff) {
					rcvFrameno = 0;
				}
				DownloadLog.debug("landiDownload", Util.getMethodLine() + "rcv_CRC16_hi = " + rcv_CRC16_hi + ",rcv_CRC16_low="
						+ rcv_CRC16_low + ",rcvFrameno=" + rcvFrameno);

				sendBuffer.clear();
				byte[] bytes = new byte[20];
				tmp = 0x06;// ACK
				bytes[0] = tmp;
				// 计算crc
				Crc16 crc16LIb = new Crc16();
				// CRC of exactly the bytes about to be sent, so for PARA it covers the truncated
				// copy.
				short data_CRC16 = crc16LIb.calculate(singleFileData);

				byte data_CRC16_low = (byte) (data_CRC16 & 0x00FF);
				byte data_CRC16_hi = (byte) ((data_CRC16 >> 8) & 0x00FF);
				DownloadLog.debug("landiDownload", Util.getMethodLine() + "data_CRC16 = " + (data_CRC16 & 0xffff) + ",data_CRC16_hi="
						+ (data_CRC16_hi & 0xff) + ",data_CRC16_low=" + (data_CRC16_low & 0xff));

				// crc不一致时整个文件重新发送
				int crcMismatch;
				// Any difference in either CRC byte disables skipping, so the whole file is resent
				// even when the terminal reported progress.
				if (data_CRC16_hi == rcv_CRC16_hi && data_CRC16_low == rcv_CRC16_low) {
					crcMismatch = 0;
				} else {
					crcMismatch = 1;
				}
				bytes[1] = data_CRC16_hi;
				bytes[2] = data_CRC16_low;
				// Frames for this file. For example, fileLen 5000 gives (5000 + 4095) / 4096 = 2.
				int totalFrame = (fileLen + frameSize - 1) / frameSize;
				DownloadLog.debug("landiDownload", Util.getMethodLine() + "size = " + fileLen + ",totalframe=" + totalFrame
						+ ",rcvFrameno=" + rcvFrameno);
				// Length goes big-endian, unlike the container directory. For example, 10000 =
				// 0x2710 is sent as 00 00 27 10. The packet is 7 bytes: 0x06, CRC high, CRC low
				// and the four length bytes.
				bytes[3] = (byte) ((fileLen >> 24) & 0x000000FF);
				bytes[4] = (byte) ((fileLen >> 16) & 0x000000FF);
				bytes[5] = (byte) ((fileLen >> 8) & 0x000000FF);
				bytes[6] = (byte) ((fileLen) & 0x000000FF);
				for (int t = 0; t < 7; t++) {
					sendBuffer.add(Byte.valueOf(bytes[t]));
				}

				idle = true;

				int retval2 = exchangeData2(sendBuffer, 5000);
				if (retval2 < 0) {// error
					sendBuffer.clear();
					downloading = false;
					sendingData = false;
					sentFrames = 0;
					idle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					DownloadNotifier22 downLoadNotifier22 = new DownloadNotifier22(this);
					downLoadNotifier22.start();
					return -2;
				}

				DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownLoadCondition block--2");
				mDownLoadCondition.block(10000);// 等待接收数据
				mDownLoadCondition.close();
				DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownLoadCondition close--2");
				DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownloadState=" + downloadState);

				if (downloadState == DownloadState.DOWNLOAD_RECEIVE) {// rcv OK
					if (tmprcv[0] == 0x06) {// 收到正确回应
						try {
							// A 100 ms pause before the first data chunk; an interrupt during it
							// aborts the file with -8.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
							DownloadLog.debug("landiDownload", Util.getMethodLine() + "downLoad IOException--2");
							sendBuffer.clear();
							downloading = false;
							sendingData = false;
							sentFrames = 0;
							idle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							DownloadNotifier27 downLoadNotifier27 = new DownloadNotifier27(this);
							downLoadNotifier27.start();
							return -8;
						}

						// Each chunk carries a 4-byte prefix ahead of up to 2048 data bytes, hence
						// realData is 2052 bytes.
						byte[] sendData = new byte[frameSize / 2];
						byte[] realData = new byte[frameSize / 2 + 4];
						int sendLen = 0;
						int sendLeft = fileLen;

						int k;
						for (k = 0; k < totalFrame; k++) {
							DownloadLog.debug("landiDownload", Util.getMethodLine() + "totalFrame=" + totalFrame + ",rcvFrameno="
									+ rcvFrameno + ",i=" + k);

							// frameSize / (frameSize / 2) is 2, so each 4096-byte frame index k is
							// sent as two chunks, h = 0 and h = 1.
							for (int h = 0; h < frameSize / (frameSize / 2); h++) {

								sendingData = true;
								int count = 0;
								// Chunk size is the smaller of 2048 and the bytes left. Trace for
								// fileLen 5000: k=0 sends 2048 then 2048 (904 left); k=1 sends
								// 904, then h=1 has count 0 and sends nothing.
								int currentFrameLen = sendLeft > (frameSize / 2) ? (frameSize / 2) : sendLeft;// 每次发frameSize/2 个字节
								DownloadLog.debug("landiDownload", Util.getMethodLine() + " h=0,sendLen=" + sendLen
										+ ",sendLeft=" + sendLeft);
								for (int j = 0; j < currentFrameLen; j++) {
									sendData[j] = singleFileData[j + sendLen];
									count++;
								}
								sendLen += count;
								// Copying happens even for skipped frames, so sendLen keeps the
								// file offset in step with k whether or not the chunk goes out.
								sendLeft = fileLen - sendLen;
								// crc一致时跳过终端已经存在的帧
								if ((crcMismatch != 0 || k >= rcvFrameno) && count > 0) {

									// The prefix holds the frame index k, not the chunk index, so
									// both chunks of a frame carry the same number; k above 65535
									// would not fit.
									realData[0] = (byte) (k / 256);
									realData[1] = (byte) (k % 256);
									DownloadLog.debug("landiDownload", Util.getMethodLine() + "sendData[0]=" + realData[0]
											+ ",sendData[1]=" + realData[1] + ",realsize=" + count);
									// frameSize / (frameSize / 2) / 8 is 2 / 8 = 0 in integer
									// division. The flag is 0x00 only for a full first chunk with
									// data still left; every other chunk gets 0x01. For fileLen
									// 5000 that gives k=0: 0x00 then 0x01; k=1: 0x01.
									if (!(h == frameSize / (frameSize / 2) / 8) || !(count >= frameSize / 2)
											|| !(sendLeft > 0)) {
										realData[2] = 0x01;// 帧尾标识
									} else {
										realData[2] = 0x00;
									}
									realData[3] = 0;
									System.arraycopy(sendData, 0, realData, 4, count);

									sendBuffer.clear();
									for (int p = 0; p < count + 4; p++) {
										sendBuffer.add(Byte.valueOf(realData[p]));
									}

									// With idle false, data chunks arm only the ack timer in
									// exchangeData2, not the exchange timer.
									idle = false;

									int rtval = exchangeData2(sendBuffer, 1000);
									if (rtval < 0) {// error
										DownloadLog.debug("landiDownload", Util.getMethodLine() + "downloadSendData failed--2");
										sendBuffer.clear();
										downloading = false;
										sendingData = false;
										sentFrames = 0;
										idle = true;
										downloadState = DownloadState.DOWNLOAD_END;
										DownloadNotifier28 downLoadNotifier28 = new DownloadNotifier28(
												this);
										downLoadNotifier28.start();
										return return_value = -5;
									}
									DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownLoadCondition block--3");
									mDownLoadCondition.block(10000);
									mDownLoadCondition.close();
									DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownLoadCondition close--3");
									DownloadLog.debug("landiDownload", Util.getMethodLine() + "mDownloadState="
											+ downloadState);
									// Each chunk must end in DOWNLOAD_SEND_OK; anything else
									// aborts the file with -5, and the terminal's resume number
									// matters only on a later attempt.
									if (downloadState != DownloadState.DOWNLOAD_SEND_OK) {// sendOK!=true
										switch (downloadState) {
										case DOWNLOAD_TIMEOUT://
											DownloadLog.error("landiDownload", Util.getMethodLine() + "DOWNLOAD_TIMEOUT--3");
											sendBuffer.clear();
											downloading = false;
											sendingData = false;
											sentFrames = 0;
											idle = true;
											downloadState = DownloadState.DOWNLOAD_END;
											return return_value = -5;
										case DOWNLOAD_ERROR://
											DownloadLog.error("landiDownload", Util.getMethodLine() + "DOWNLOAD_ERROR--3");
											sendBuffer.clear();
											downloading = false;
											sendingData = false;
											sentFrames = 0;
											idle = true;
											downloadState = DownloadState.DOWNLOAD_END;
											return return_value = -5;
										default:
											DownloadLog.error("landiDownload", Util.getMethodLine()
													+ "default--DOWNLOAD_ERROR--3");
											sendBuffer.clear();
											downloading = false;
											sendingData = false;
											sentFrames = 0;
											idle = true;
											downloadState = DownloadState.DOWNLOAD_END;
											return return_value = -5;
										}
									}
								}
							}
							// Progress is published only for frames actually sent. In container
							// mode the total passed is sentBlocks, the frames of earlier
							// sub-files; for a single file it is this file's frame count.
							if (crcMismatch != 0 || k >= rcvFrameno) {// 跳过的帧不通知进度
								if (unsFormat) {
									currentFile = k;
									transCurrentFileTotalFrame = sentBlocks;
									DownloadNotifier29 downLoadNotifier29 = new DownloadNotifier29(this);
									downLoadNotifier29.start();
								} else {
									currentFile = k;
									transCurrentFileTotalFrame = totalFrame;
									DownloadNotifier30 downLoadNotifier30 = new DownloadNotifier30(this);
									downLoadNotifier30.start();
								}
							}
						}
						return k == totalFrame ? 0 : -8;

					} else {
						DownloadLog.debug("landiDownload", Util.getMethodLine() + "hand shake failed,tmprcv!=0x06");
						sendBuffer.clear();
						downloading = false;
						sendingData = false;
						sentFrames = 0;
						idle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						DownloadNotifier26 downLoadNotifier26 = new DownloadNotifier26(this);
						downLoadNotifier26.start();
						return return_value = -2;
					}
				} else {// rcvOK!=true
					switch (downloadState) {
					case DOWNLOAD_TIMEOUT://
						DownloadLog.error("landiDownload", Util.getMethodLine() + "DOWNLOAD_TIMEOUT--1");
						sendBuffer.clear();
						downloading = false;
						sendingData = false;
						sentFrames = 0;
						idle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						DownloadNotifier23 downLoadNotifier23 = new DownloadNotifier23(this);
						downLoadNotifier23.start();
						return return_value = -2;
					case DOWNLOAD_ERROR://
						DownloadLog.error("landiDownload", Util.getMethodLine() + "DOWNLOAD_ERROR--1");
						sendBuffer.clear();
						downloading = false;
						sendingData = false;
						sentFrames = 0;
						idle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						DownloadNotifier24 downLoadNotifier24 = new DownloadNotifier24(this);
						downLoadNotifier24.start();
						return return_value = -2;
					default:
						DownloadLog.error("landiDownload", Util.getMethodLine() + "default--DOWNLOAD_ERROR--1");
						sendBuffer.clear();
						downloading = false;
						sendingData = false;
						sentFrames = 0;
						idle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						DownloadNotifier25 downLoadNotifier25 = new DownloadNotifier25(this);
						downLoadNotifier25.start();
						return return_value = -2;
					}
				}

			} else {// tmprcv!=0x50
				DownloadLog.debug("landiDownload", Util.getMethodLine() + "hand shake failed,tmprcv!=0x50");
				sendBuffer.clear();
				downloading = false;
				sendingData = false;
				sentFrames = 0;
				idle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				DownloadNotifier31 downLoadNotifier31 = new DownloadNotifier31(this);
				downLoadNotifier31.start();
				return return_value = -2;
			}

		} else {// rcvOK=!true
			switch (downloadState) {
			case DOWNLOAD_TIMEOUT://
				DownloadLog.error("landiDownload", Util.getMethodLine() + "DOWNLOAD_TIMEOUT--1");
				sendBuffer.clear();
				downloading = false;
				sendingData = false;
				sentFrames = 0;
				idle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				DownloadNotifier19 downLoadNotifier19 = new DownloadNotifier19(this);
				downLoadNotifier19.start();
				return return_value = -2;
			case DOWNLOAD_ERROR://
				DownloadLog.error("landiDownload", Util.getMethodLine() + "DOWNLOAD_ERROR--1");
				sendBuffer.clear();
				downloading = false;
				sendingData = false;
				sentFrames = 0;
				idle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				DownloadNotifier20 downLoadNotifier20 = new DownloadNotifier20(this);
				downLoadNotifier20.start();
				return return_value = -2;
			default:
				DownloadLog.error("landiDownload", Util.getMethodLine() + "default--DOWNLOAD_ERROR--1");
				sendBuffer.clear();
				downloading = false;
				sendingData = false;
				sentFrames = 0;
				idle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				DownloadNotifier21 downLoadNotifier21 = new DownloadNotifier21(this);
				downLoadNotifier21.start();
				return return_value = -2;
			}

		}
	}

	/**
	 * Reads the whole file into memory. Failures are reported in-band as a one-byte array: {1}
	 * when the file cannot be opened, {2} for an I/O error, a short read or a failed close. An
	 * empty file yields an empty array, which downloadFile then rejects as shorter than 16 bytes.
	 */
	private byte[] readFileBytes(String filePath) {
		DownloadLog.warn("landiDownload", Util.getMethodLine() + "filePath=" + filePath);
		byte[] rawFileData = null;
		int fileLen = 0;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath); // 文件的路径
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			DownloadLog.warn("landiDownload", Util.getMethodLine() + "downLoad FileNotFoundException--1");
			rawFileData = new byte[1];
			rawFileData[0] = 1;
			return rawFileData;
		}
		try {
			// The buffer is sized from available() and filled by a single read(), so the read
			// count is checked against it below.
			fileLen = fis.available(); // 获得流的长度
		} catch (IOException e) {
			e.printStackTrace();
			DownloadLog.warn("landiDownload", Util.getMethodLine() + "downLoad IOException--1");
			try {
				fis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			rawFileData = new byte[1];
			rawFileData[0] = 2;
			return rawFileData;
		}
		rawFileData = new byte[fileLen];
		int readLen = 0;
		try {
			readLen = fis.read(rawFileData);
		} catch (IOException e) {
			e.printStackTrace();
			DownloadLog.error("landiDownload", Util.getMethodLine() + "is.read failed--IOException--");
			try {
				fis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			rawFileData = new byte[1];
			rawFileData[0] = 2;
			return rawFileData;
		}
		// One read call must return the whole file; any shortfall is treated as an I/O error.
		if (readLen != fileLen) {
			DownloadLog.error("landiDownload", Util.getMethodLine() + "file size!=readLen,size=" + fileLen + ",readLen="
					+ readLen);
			try {
				fis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			rawFileData = new byte[1];
			rawFileData[0] = 2;
		} else {
			try {
				fis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				DownloadLog.error("landiDownload", Util.getMethodLine() + " is.close() failed--IOException--");
				rawFileData = new byte[1];
				rawFileData[0] = 2;
			}
		}
		return rawFileData;
	}

	/**
	 * Builds a smaller container holding only the sub-files whose name field equals the key
	 * derived from config. It copies the 128-byte header, writes one 32-byte entry per match,
	 * appends the matched bodies after the new directory, rebases the offsets and recomputes the
	 * CRC. Returns {1} if the header is short, the config is not recognised, any range check fails
	 * or nothing matches.
	 */
	private byte[] selectSubFiles(byte[] rawFileData, String config) {
		DownloadLog.debug("landiDownload", Util.getMethodLine() + "config=" + config);
		int fileLen = rawFileData.length;
		if (fileLen < 128) {
			DownloadLog.debug("landiDownload", Util.getMethodLine() + "file header too short, size=" + fileLen);
			return new byte[] { 1 };
		}
		// Little-endian sub-file count from bytes 18–19, the same field downloadBytes reads.
		int fileNum2 = ((rawFileData[18] & 0x000000FF) | (((rawFileData[19] & 0x000000FF) & 0xFF) << 8));

		DownloadLog.debug("landiDownload", Util.getMethodLine() + "readLen=" + fileLen + ",fileNum2=" + fileNum2);

		// simpleFile collects the new header and directory and, at the end, the bodies;
		// simpleFile1 stages matched bodies back to back until the directory size is known.
		byte[] simpleFile = new byte[fileLen];
		byte[] simpleFile1 = new byte[fileLen];
		int subFileHead = 0;
		int subFileNum = 0;
		int subFileLen = 0;
		int counter = 0;
		int matchCount = 0;// 匹配到的子文件个数

		System.arraycopy(rawFileData, 0, simpleFile, 0, 128);
		String strcfg = "";

		int ctrlLen = 0;
		// Key selection: "H1S1" or "H2S2" anywhere in config gives that 4-character key. "H3S3"
		// uses config from index 5 as the key, compared against 3 name bytes. For example,
		// "H3S3-AB" gives "AB " after space padding, while "H3S3-ABCD" gives "ABCD", which can
		// never equal a 3-byte name.
		if (config.contains("H1S1")) {
			strcfg = "H1S1";
			ctrlLen = strcfg.length();
		} else if (config.contains("H2S2")) {
			strcfg = "H2S2";
			ctrlLen = strcfg.length();
		} else if (config.contains("H3S3")) {

			// Under 7 characters, substring(5) would leave under 2 characters, which one space of
			// padding cannot bring to 3.
			if (config.length() < 7) {
				DownloadLog.debug("landiDownload", Util.getMethodLine() + "the parameter config is illegal--config.length()<7");
				return new byte[] { 1 };
			} else {
				ctrlLen = 3;
				strcfg = config.substring(5);
				if (strcfg.length() < 3) {
					strcfg += " ";
				}
			}
		} else {
			DownloadLog.debug("landiDownload", Util.getMethodLine() + "the parameter config is illegal");
			return new byte[] { 1 };
		}
		DownloadLog.debug("landiDownload", Util.getMethodLine() + "strcfg=" + strcfg);
		int readPos = 0;
		int writePos = 128;
		byte[] fileName = new byte[ctrlLen];
		for (counter = 0; counter < fileNum2; counter++) {
			subFileHead = counter * 32 + 128;// 每个文件头32个字节
			DownloadLog.debug("landiDownload", Util.getMethodLine() + "subFileHead=" + subFileHead);
			if (subFileHead + 32 > fileLen) {
				DownloadLog.debug("landiDownload", Util.getMethodLine() + "sub file header out of range");
				return new byte[] { 1 };
			}
			// subFileNum holds this entry's offset, assembled little-endian from entry bytes 0..3.
			subFileNum = ((rawFileData[subFileHead + 3] & 0x000000FF) & 0xFF);
			subFileNum = subFileNum << 8;
			subFileNum = subFileNum | (rawFileData[subFileHead + 2] & 0x000000FF);
			subFileNum = subFileNum << 8;
			subFileNum = subFileNum | (rawFileData[subFileHead + 1] & 0x000000FF);
			subFileNum = subFileNum << 8;
			subFileNum = subFileNum | (rawFileData[subFileHead + 0] & 0x000000FF);
			DownloadLog.debug("landiDownload", Util.getMethodLine() + "addr=" + subFileNum);
			subFileLen = (((rawFileData[subFileHead + 7] & 0x000000FF) & 0xFF) << 8);
			subFileLen |= (rawFileData[subFileHead + 6] & 0x000000FF);
			subFileLen = subFileLen << 8;
			subFileLen |= (rawFileData[subFileHead + 5] & 0x000000FF);
			subFileLen = subFileLen << 8;
			subFileLen |= (rawFileData[subFileHead + 4] & 0x000000FF);
			DownloadLog.debug("landiDownload", Util.getMethodLine() + "singleFileLen=" + subFileLen);

			// The name sits 5 bytes into the sub-file only when config is exactly "H1S1" or
			// "H2S2"; any other config, including one that merely contains those, reads it 48
			// bytes in.
			if (config.compareTo("H1S1") == 0 || config.compareTo("H2S2") == 0) {
				if (subFileNum < 0 || subFileNum > fileLen - 5 - ctrlLen) {
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "sub file address out of range");
					return new byte[] { 1 };
				}
				System.arraycopy(rawFileData, subFileNum + 5, fileName, 0, ctrlLen);
			} else {
				if (subFileNum < 0 || subFileNum > fileLen - 48 - ctrlLen) {
					DownloadLog.debug("landiDownload", Util.getMethodLine() + "sub file address out of range");
					return new byte[] { 1 };
				}
				System.arraycopy(rawFileData, subFileNum + 48, fileName, 0, ctrlLen);
			}

			String strFileName;

			try {
				strFileName = new String(fileName, new String("UTF-8"));
				DownloadLog.debug("landiDownload", Util.getMethodLine() + "strFileName=" + strFileName + ".");

				// On a match, the entry is copied to the new directory and its first 4 bytes are
				// replaced with readPos, little-endian, as the body's position in the staging
				// area. writePos is reused as the byte counter and restored from tmpwpos to point
				// at the next entry. Example: bodies of 3000 and 500 bytes get staging offsets 0
				// and 3000.
				if (strFileName.compareTo(strcfg) == 0) {
					// Checks that the new entry fits and that the body lies inside both the input
					// and the staging buffer before copying.
					if (writePos + 32 > fileLen || subFileLen < 0 || subFileLen > fileLen - subFileNum
							|| subFileLen > fileLen - readPos) {
						DownloadLog.debug("landiDownload", Util.getMethodLine() + "sub file out of range");
						return new byte[] { 1 };
					}
					System.arraycopy(rawFileData, subFileHead, simpleFile, writePos, 32);
					int changebyte = 0;
					int tmpwpos = writePos;
					writePos = 0;
					while (writePos < 4) {
						changebyte = readPos >> (writePos * 8) & 0x000000FF;
						simpleFile[tmpwpos] = (byte) changebyte;
						writePos++;
						tmpwpos++;
					}
					writePos = tmpwpos + (32 - 4);
					System.arraycopy(rawFileData, subFileNum, simpleFile1, readPos, subFileLen);
					readPos += subFileLen;
					matchCount++;
				}
			} catch (UnsupportedEncodingException e) {
				DownloadLog.debug("landiDownload", Util.getMethodLine() + "get hardconfig UnsupportedEncodingException");
				e.printStackTrace();
			}
		}

		if (matchCount <= 0) {
			DownloadLog.debug("landiDownload", Util.getMethodLine() + "not find bin files");
			return new byte[] { 1 };
		} else {
			// The new count replaces the original in bytes 18–19, little-endian.
			simpleFile[18] = (byte) (matchCount & 0x000000FF);
			simpleFile[19] = (byte) ((matchCount >> 8) & 0x000000FF);
			DownloadLog.debug("landiDownload", Util.getMethodLine() + "subFileNum=" + matchCount + ",newFileData[18]="
					+ simpleFile[18] + ",newFileData[19]=" + simpleFile[19]);
			// The bodies must fit after the new directory inside a buffer the size of the input.
			if (readPos > fileLen - writePos) {
				DownloadLog.debug("landiDownload", Util.getMethodLine() + "sub files out of range");
				return new byte[] { 1 };
			}
			System.arraycopy(simpleFile1, 0, simpleFile, writePos, readPos);
			// The output length is directory end plus total body length.
			fileLen = writePos + readPos;
			DownloadLog.debug("landiDownload", Util.getMethodLine() + "subFilesLen=" + readPos);

			// Staging offsets become real offsets by adding the directory size. For example, with
			// two matches the directory ends at 2*32 + 128 = 192, so offsets 0 and 3000 become 192
			// and 3192, written back little-endian.
			for (counter = 0; counter < matchCount; counter++) {// update simpleFile's file Addr
				subFileHead = 0;
				subFileNum = 0;
				subFileLen = 0;
				subFileHead = counter * 32 + 128;// 每个文件头32个字节
				subFileNum = ((simpleFile[subFileHead + 3] & 0x000000FF) & 0xFF);
				subFileNum = subFileNum << 8;
				subFileNum = subFileNum | (simpleFile[subFileHead + 2] & 0x000000FF);
				subFileNum = subFileNum << 8;
				subFileNum = subFileNum | (simpleFile[subFileHead + 1] & 0x000000FF);
				subFileNum = subFileNum << 8;
				subFileNum = subFileNum | (simpleFile[subFileHead + 0] & 0x000000FF);
				subFileLen = (((simpleFile[subFileHead + 7] & 0x000000FF) & 0xFF) << 8);
				subFileLen |= (simpleFile[subFileHead + 6] & 0x000000FF);
				subFileLen = subFileLen << 8;
				subFileLen |= (simpleFile[subFileHead + 5] & 0x000000FF);
				subFileLen = subFileLen << 8;
				subFileLen |= (simpleFile[subFileHead + 4] & 0x000000FF);
				subFileNum = subFileNum + (matchCount * 32 + 128);
				DownloadLog.debug("landiDownload", Util.getMethodLine() + "addr=" + subFileNum + ",subfileLen=" + subFileLen);
				simpleFile[subFileHead + 3] = (byte) ((subFileNum >> 24) & 0x000000FF);
				simpleFile[subFileHead + 2] = (byte) ((subFileNum >> 16) & 0x000000FF);
				simpleFile[subFileHead + 1] = (byte) ((subFileNum >> 8) & 0x000000FF);
				simpleFile[subFileHead + 0] = (byte) ((subFileNum) & 0x000000FF);
			}

			// Recomputes the CRC over bytes 18 to the end and stores it low byte first at 16–17,
			// the layout downloadBytes checks, so the edited container passes that check.
			byte[] uns_CRC16_Data1 = new byte[fileLen - 18];
			System.arraycopy(simpleFile, 18, uns_CRC16_Data1, 0, fileLen - 18);
			Crc16 crc16LIb1 = new Crc16();
			short newCrc = crc16LIb1.calculate(uns_CRC16_Data1);
			simpleFile[16] = (byte) (newCrc & 0x00FF);
			simpleFile[17] = (byte) ((newCrc >> 8) & 0x00FF);

			byte[] new_rawFileData = new byte[fileLen];
			System.arraycopy(simpleFile, 0, new_rawFileData, 0, fileLen);

			return new_rawFileData;
		}

	}

	/**
	 * Sends one packet and blocks until mSendFrameBlockCondition is opened; block() is called with
	 * no timeout. It arms the ack timer and, when idle is true, the exchange timer before writing.
	 * Returns -2 if the device is not open, -1 if a packet is already in flight, and otherwise 0
	 * once released. The outcome of the exchange itself is read afterwards from downloadState, not
	 * from this return value.
	 */
	private int exchangeData2(List sendBuffer2, long timeout) {
		int returnValue = 0;
		stateLock.lock();
		DownloadLog.error("landiDownload", "exchange timeout:" + timeout);
		if (!deviceOpen) {
			DownloadLog.error("landiDownload", "exhangeData Device is not open");
			stateLock.unlock();
			returnValue = -2;
		} else {
			// sending stays true after this call returns; resetExchange must clear it before the
			// next packet can be sent.
			if (!sending) {
				DownloadLog.debug("landiDownload", "Enter Sending!");
				sending = true;
				setState(3);
				byte[] data = new byte[sendBuffer2.size()];
				for (int i = 0; i < sendBuffer2.size(); i++) {
					data[i] = ((Byte) sendBuffer2.get(i)).byteValue();
				}

				// The ack timeout grows one second per 3072 payload bytes, plus 1.5 s. For
				// example, a 2052-byte chunk gives 0 + 1 = 1 s, plus 500 ms, so 1500 ms; a
				// 3072-byte payload gives 2500 ms.
				ackTimeout = (sendBuffer2.size() / (1024 * 3) + 1) * 1000 + 500;
				DownloadLog.debug("landiDownload", "mAckTimeout = " + ackTimeout);

				if (ackTimer != null) {
					ackTimer.cancel();
					ackTimer = null;
				}

				ackTimer = new Timer();
				ackTimer.schedule(new AckTimerTask(this), ackTimeout);
				// The exchange timeout is the larger of the caller's timeout and the ack timeout,
				// so it never fires before the ack timer.
				if (timeout > ackTimeout) {
					exchangeTimeout = timeout;
				} else {
					exchangeTimeout = ackTimeout;
				}

				if (idle) {
					if (exchangeTimer != null) {
						exchangeTimer.cancel();
						exchangeTimer = null;
					}

					exchangeTimer = new Timer();
					exchangeTimer.schedule(new ExchangeTimerTask(this), exchangeTimeout);
				}

				// The payload is wrapped in a Frame with type byte 0x44, one of the type values
				// unpackFrames accepts on input.
				pendingFrame = new Frame((byte) 0x44, sendBuffer2);
				sendCommData(pendingFrame);
				// The condition is closed and stateLock released before blocking, so the reply
				// side can take the lock while this thread waits.
				mSendFrameBlockCondition.close();
				stateLock.unlock();
				DownloadLog.warn("landiDownload", "mSendFrameBlockConditione block");
				mSendFrameBlockCondition.block();
				DownloadLog.error("landiDownload", "mSendFrameBlockConditione block and close...");
			} else {
				DownloadLog.error("landiDownload", "exchanging data,can't enter exchanging data");
				stateLock.unlock();
				returnValue = -1;
			}
		}
		return returnValue;
	}

	final int getState() {
		return state;
	}

	private void setState(int newState) {
		state = newState;
	}

	/**
	 * Puts the timeouts back to their defaults, returns the state to 2 (OPENED) and clears
	 * sending, which is what lets the next exchangeData2 call through.
	 */
	final void resetExchange() {// 重置通信状态，为发下一包做准备
		ackTimeout = 1000;
		exchangeTimeout = 5000;
		setState(2);
		sending = false;
	}

	/**
	 * Packs the frame through FrameSender and writes its bytes through ctrlRunnable. A
	 * NullPointerException, for example after endDownload has nulled ctrlRunnable, is reported
	 * through a notifier, but the method still returns 0.
	 */
	private int sendCommData(Frame frame) {
		int returnValue = 0;
		try {
			FrameBuilder frameBuilder = FrameSender.packFrame(frame);
			ctrlRunnable.write(frameBuilder.toBytes());
		} catch (NullPointerException e) {
			DownloadLog.error("landiDownload", "exchangeData(CommData commdata)--NullPointerException");
			DownloadNotifier32 downLoadNotifier32 = new DownloadNotifier32(this);
			downLoadNotifier32.start();
			returnValue = 0;
		}
		return returnValue;
	}

	/**
	 * Appends the received bytes and runs a byte-at-a-time state machine. The steps are: STX 0x02,
	 * a type byte from a fixed set, 2-byte frame number, 2-byte length, payload, XOR LRC, then ETX
	 * 0x03. The checksum covers every byte from type through payload, not STX or ETX. A complete
	 * frame is posted to dataHandler. A malformed byte throws ProtocolException without a throws
	 * clause, with codes -1 STX, -3 type, -2 length, -4 LRC and -5 ETX.
	 */
	public void unpackFrames(byte[] byteData, int numBytes) {// numBytes:收到包的长度
																// 到达一帧后发一帧队列供应用上上层使用
		synchronized (rawDataMonitor) {
			for (int i = 0; i < numBytes; i++) {
				rawDataList.add(Byte.valueOf(byteData[i]));
			}
			DownloadLog.debug("landiDownload", "UnPackBluetoothFrame" + ", rawDataList.size=" + rawDataList.size()
					+ ",curUnpackState=" + unpackState);

			// Every case either consumes one byte or, for a complete payload, moves to FRAMELRC,
			// so the loop advances until the buffer is empty and any partial frame waits for the
			// next call.
			while (rawDataList.size() != 0) {
				switch (unpackState) {
				case STX:
					DownloadLog.debug("landiDownload", "STX");
					if (((Byte) (rawDataList.get(0))).byteValue() == 0x02) {
						frameBuilder.setHeader(((Byte) (rawDataList.get(0))).byteValue());
						rawDataList.remove(0);
						unpackState = UnpackState.FRAMETYPE;
					} else {
						DownloadLog.debug("landiDownload", "STX is wrong!");
						ProtocolException e = new ProtocolException("STX is wrong!");
						e.setCode(-1);
						throw sneakyThrow(e);
					}
					break;

				case FRAMETYPE:
					DownloadLog.debug("landiDownload", "FRAMETYPE");
					DownloadLog.debug("landiDownload", "FRAMETYPE=" + rawDataList.get(0));
					if (((Byte) (rawDataList.get(0))).byteValue() == 0x50
							|| ((Byte) (rawDataList.get(0))).byteValue() == 0x53
							|| ((Byte) (rawDataList.get(0))).byteValue() == 0x41
							|| ((Byte) (rawDataList.get(0))).byteValue() == 0x4E
							|| ((Byte) (rawDataList.get(0))).byteValue() == 0x4D
							|| ((Byte) (rawDataList.get(0))).byteValue() == 0x44
							|| ((Byte) (rawDataList.get(0))).byteValue() == 0x43) {
						checksum ^= ((Byte) (rawDataList.get(0))).byteValue();
						frameBuilder.setType(((Byte) (rawDataList.get(0))).byteValue());
						rawDataList.remove(0);
						unpackState = UnpackState.FRAMENUMBER_HI;
					} else {
						DownloadLog.debug("landiDownload", "FrameType is wrong!");
						ProtocolException e = new ProtocolException("FrameType is wrong!");
						e.setCode(-3);
						throw sneakyThrow(e);
					}
					break;

				case FRAMENUMBER_HI:
					DownloadLog.debug("landiDownload",
							"FRAMENUMBER_HI,FRAMENUMBER_HI=" + (((Byte) (rawDataList.get(0))).byteValue() & 0xff));
					checksum ^= ((Byte) (rawDataList.get(0))).byteValue();
					frameNum = 0;
					// The frame number is big-endian; for example, 0x01 then 0x2C gives 256 + 44 =
					// 300.
					frameNum = (((Byte) (rawDataList.get(0))).byteValue() << 8) & 0x0000ff00;
					rawDataList.remove(0);
					unpackState = UnpackState.FRAMENUMBER_LO;
					break;

				case FRAMENUMBER_LO:
					DownloadLog.debug("landiDownload",
							"FRAMENUMBER_LO,FRAMENUMBER_LO=" + (((Byte) (rawDataList.get(0))).byteValue() & 0xff));
					frameNum = frameNum | (((Byte) (rawDataList.get(0))).byteValue() & 0xff);
					DownloadLog.debug("landiDownload", "RcvFrameNumber=" + frameNum);
					checksum ^= ((Byte) (rawDataList.get(0))).byteValue();
					rawDataList.remove(0);
					frameBuilder.setNumber(frameNum);
					unpackState = UnpackState.FRAMELENGTH_HI;
					break;

				case FRAMELENGTH_HI:
					DownloadLog.debug("landiDownload", "FRAMELENGTH_HI");
					checksum ^= ((Byte) (rawDataList.get(0))).byteValue();
					frameLength = 0;
					// The length is held as a short, so a high byte of 0x80 or more makes it
					// negative and it is rejected below; the accepted range is therefore 0 to
					// 32767.
					frameLength = (short) (((Byte) (rawDataList.get(0))).byteValue() << 8);
					rawDataList.remove(0);
					unpackState = UnpackState.FRAMELENGTH_LO;
					break;

				case FRAMELENGTH_LO:
					DownloadLog.debug("landiDownload", "FRAMELENGTH_LO");
					frameLength = (short) (frameLength | (((Byte) (rawDataList.get(0))).byteValue() & 0xff));
					DownloadLog.debug("landiDownload", "frameLength=" + frameLength);
					if (frameLength < 0 || frameLength > 65534) {
						DownloadLog.debug("landiDownload", "FrameLength is wrong!");
						ProtocolException e = new ProtocolException("FrameLength is wrong!");
						e.setCode(-2);
						throw sneakyThrow(e);
					}

					checksum ^= ((Byte) (rawDataList.get(0))).byteValue();
					rawDataList.remove(0);
					frameBuilder.setSize(frameLength);
					unpackState = UnpackState.FRAMEDATA;
					break;

				case FRAMEDATA:

					// Only one payload byte is taken per loop pass. A zero-length payload skips
					// straight to FRAMELRC without consuming anything.
					if (frameDataList.size() < frameBuilder.getSize()) {
						checksum ^= ((Byte) (rawDataList.get(0))).byteValue();
						frameDataList.add(rawDataList.get(0));
						rawDataList.remove(0);
					}

					if (frameDataList.size() == frameBuilder.getSize()) {
						DownloadLog.debug("landiDownload", "FRAMEDATA--read all data=" + frameDataList.size());
						frameBuilder.setPayload(frameDataList);
						unpackState = UnpackState.FRAMELRC;
					}
					break;

				case FRAMELRC:
					DownloadLog.debug("landiDownload", "FRAMELRC");
					byte lrc = ((Byte) (rawDataList.get(0))).byteValue();
					rawDataList.remove(0);
					DownloadLog.debug("landiDownload", " calcLRC:" + (checksum & 0xff) + " compareLRC:" + (lrc & 0xff));
					// Equality with the running XOR is the only integrity check. On mismatch
					// crcError is set under stateLock before the throw.
					if (lrc == checksum) {
						frameBuilder.setChecksum(lrc);
					} else {
						ProtocolException e = new ProtocolException("FrameLRC is wrong!" + " calcLRC:"
								+ (checksum & 0xff) + " compareLRC:" + (lrc & 0xff));
						stateLock.lock();
						crcError = true;
						stateLock.unlock();
						e.setCode(-4);
						throw sneakyThrow(e);
					}
					// The checksum is cleared only after a good LRC, ready for the next frame.
					checksum = 0;
					unpackState = UnpackState.FRAMEETX;
					break;
				case FRAMEETX:
					DownloadLog.debug("landiDownload", "FRAMEETX");
					if (((Byte) (rawDataList.get(0))).byteValue() == 0x03) {
						frameBuilder.setTrailer(((Byte) (rawDataList.get(0))).byteValue());
						rawDataList.remove(0);
						DownloadLog.debug("landiDownload", "rawDataList size=" + rawDataList.size());

						// The payload is copied because frameDataList is cleared and reused for
						// the next frame straight after.
						ArrayList payload2 = new ArrayList();
						for (int j = 0; j < frameDataList.size(); j++) {
							payload2.add(frameDataList.get(j));
						}
						Frame frame = new Frame(frameBuilder.getType(), payload2);
						frame.setLength(frameBuilder.getNumber());

						frameDataList.clear();
						unpackState = UnpackState.STX;
						frameBuilder = new FrameBuilder();

						// Under stateLock, the state moves from OPENED to 4 the first time data
						// arrives. The frame goes to dataHandler as message arg1 0; if the handler
						// is null it is dropped.
						stateLock.lock();
						if (dataHandler != null) {
							if (getState() == BluetoothDownloader.OPENED) {
								setState(4);
								dataReceived = true;
							}
							DownloadLog.debug("landiDownload",
									"UnPackBluetoothFrame-send data handle event");
							Message msg = dataHandler.obtainMessage();
							msg.arg1 = 0;
							msg.obj = frame;
							msg.sendToTarget();
						}
						stateLock.unlock();
					} else {
						DownloadLog.debug("landiDownload", "ETX is wrong!");
						ProtocolException e = new ProtocolException("ETX is wrong!");
						e.setCode(-5);
						throw sneakyThrow(e);
					}
					break;

				default:
					break;
				}
			}
		}
	}

	// 不经声明直接抛出异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased at run time, so a checked exception is thrown without
		// being declared. The RuntimeException return type only lets callers write "throw
		// sneakyThrow(e)"; the method never returns normally.
		throw (T) thrown;
	}
}
