/*
 * Drives a card-reader device over a UART serial link: each public method builds a command frame
 * with the shared HandleProtocol, exchanges it through the Uart native calls, and decodes the
 * reply payload into strings, numbers or raw bytes. Most commands go through translate, which
 * writes a frame, gathers replies split over several reads, retries up to three times and leaves
 * the reply payload in the static cBuffer. All methods share static state (cBuffer, readData,
 * packageId, isTimeOut), so cBuffer must be read right after the call that filled it, before
 * another command overwrites it. The two result-polling methods instead wait for frames the device
 * sends unprompted and answer each with a confirm or deny frame. Failures are printed and returned
 * as null, false or zero rather than thrown.
 */
package com.fenvetix.lphone.util;

import com.fenvetix.lphone.protocol.HandleProtocol;
import com.uart.jnilib.Uart;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import lombok.SneakyThrows;

/**
 * 功能：通讯层接口
 */
public class CorresponseUtil {
	public final static int TEST_IN_FACTORY = 0x01;
	public final static int TEST_OUT_FACTORY = 0x02;
	/**
	 * PUBLISH_ERROR_WRONG_CHECK, CLEAR_ERROR_UNDO and PUBLISH_ERROR_UNDO all hold 1, so these
	 * codes cannot be told apart by value alone.
	 */
	public static final int PUBLISH_ERROR_WITHOUT_RANDOM = 4;
	public static final int CLEAR_ERROR_UNDO = 1;
	public static final int PUBLISH_ERROR_PUBLISHED = 3;
	public static final int PUBLISH_ERROR_BAD_INDEX = 2;
	public static final int PUBLISH_ERROR_WRONG_CHECK = 1;
	private static final String TAG = "corresponseutil";

	/**
	 * Command codes written into the cmd byte of each frame; the test and publish commands use
	 * codes from 0x81 up.
	 */
	public static final int CMD_TO_VERSION = 0x01;
	public static final int CMD_TO_KSN = 0x02;
	public static final int CMD_TO_SERIAL = 0x03;
	public static final int CMD_TO_CSWIPER = 0x04;
	public static final int CMD_TO_CSWIPERRESULT = 0x05;
	public static final int CMD_TO_DATA = 0x06;
	public static final int CMD_TO_STOP = 0x07;
	public static final int CMD_TO_RANDOM = 0x08;
	public static final int CMD_TO_SETTIME = 0x09;
	public static final int CMD_TO_GETTIME = 0x10;
	public static final int CMD_TO_TEST_CSWIPER = 0x81;
	public static final int CMD_TO_TEST_RESULT = 0x82;
	public static final int CMD_TO_VERIFY = 0x83;
	// 后台发布读卡数据
	public static final int CMD_TO_PUBLISH_DATA = 0x84;
	public static final int CMD_TO_PUBLISH_STATE = 0x85;
	public static final int CMD_TO_PUBLISH_CLEAR = 0x86;

	public static final int CMD_TO_DOWNLOAD_DEVICE = 0x87;
	public static final int CMD_TO_READ_DEVICE = 0x88;

	/**
	 * Two groups reuse the same numbers (result codes 0x00–0x03, error codes 0x01–0x03), so which
	 * group applies depends on the reply being read.
	 */
	public static final int CSWIP_SUCCESS = 0x00;
	public static final int CSWIP_INVALID = 0x01;
	public static final int CSWIP_FAIL = 0x02;
	public static final int CSWIP_ENCRYP_FAIL = 0x03;
	public static final int CSWIP_ERROR_UNAVAILABLE = 0x01;
	public static final int CSWIP_ERROR_REPEAT = 0x02;
	public static final int CSWIP_ERROR_HARD_UNAVAILABLE = 0x03;

	public static final int PUBLISH_ERROR_UNDO = 1;
	public static final int PACKAGE_ERROR_UNRECOGNIZE = 0x01;
	public static final int PACKAGE_ERROR_CHECK_WRONG = 0x02;
	public static final int PACKAGE_ERROR_PID_REPEAT = 0x03;
	public static final int PACKAGE_ERROR_CMD_UNRECOGNIZE = 0x04;
	/**
	 * Idle and interval limits passed unchanged to every Uart read, next to each call's own
	 * timeout argument.
	 */
	public final static int LMaxInterval = 40;
	public final static int LMaxIdleTime = 1000;
	/**
	 * Payload of the latest reply, as returned by handleProtocol.getBuffer(); command methods
	 * clear or overwrite it, so it only holds the last exchange.
	 */
	public static byte[] cBuffer = null;
	/**
	 * Last frame read from the UART; the polling loops check it for null to decide whether to
	 * sleep before reading again.
	 */
	public static Uart.ReadData readData = null;
	/**
	 * Incremented by translate when a reply carries status 0x00 0x03; clearPublishData sends it as
	 * the frame's fd byte.
	 */
	public static int packageId = 0x00;
	public static boolean isStopCswiper = false;

	public static HandleProtocol handleProtocol = new HandleProtocol();
	private static Logger log = Logger.getInstace();
	/**
	 * Pause between attempts in translate, given to Thread.sleep and so in milliseconds.
	 */
	public final static int ReCorresponse = 60;

	/**
	 * Sends a KSN request and treats any reply as proof the device is there; the reply is only
	 * logged, never unpacked, so an error frame still counts. It bypasses translate, so there is
	 * no retry and no handling of split frames.
	 */
	public static boolean isPresent(int fd) {
		boolean result_bool = false;

		cBuffer = null;
		byte[] tag = handleProtocol.packProtocol((byte) fd,
				(byte) CMD_TO_KSN, null);
		try {
			log.print(TAG, "设备是否存在请求报文" + bcdBytes2Str(tag));
			if ((readData = Uart.WriteAndRead(tag, 30, LMaxIdleTime,
					LMaxInterval)) != null) {
				log.print(TAG, "设备是否存在应答报文"
						+ bcdBytes2Str(readData.caReadBuf));
				// The result of this follow-up read is discarded, so it does not affect the
				// answer.
				Uart.read(30, LMaxIdleTime, LMaxInterval);
				result_bool = true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return result_bool;
	}

	/**
	 * 获取刷卡器软件版本号
	 *
	 * @param fd
	 * @return
	 */
	public static String getVersion(int fd) {

		String version = null;

		try {
			StringBuffer result = null;
			cBuffer = null;
			readData = null;
			log.print(TAG, fd + "包长度" + packageId);
			// Needs at least six payload bytes; a shorter reply throws an index exception inside
			// the try, and version stays null.
			if (translate(fd, CMD_TO_VERSION, null, 30) == 0x00) {
				if (cBuffer != null && cBuffer.length > 0) {
					result = new StringBuffer();
					// Bytes 0–1 print as four digits, one per nibble, high nibble first, then a
					// comma: 0x12 0x34 gives "1234,".
					int unsigned_version_8 = (cBuffer[0] >> 4) & 0xFF;
					int unsigned_version_7 = cBuffer[0] & 0x0F;
					int unsigned_version_6 = (cBuffer[1] >> 4) & 0x0F;
					int unsigned_version_5 = cBuffer[1] & 0x0F;

					result.append(String.valueOf(unsigned_version_8)
							+ String.valueOf(unsigned_version_7)
							+ String.valueOf(unsigned_version_6)
							+ String.valueOf(unsigned_version_5) + ",");
					// Bytes 2–3, and bytes 4–5 below, print as d.dd Build nn: 0x10 0x05 gives
					// "1.00 Build 05,". Only a low nibble under 10 gets the leading zero, so 0x0C
					// gives "Build 12".
					int unsigned_version_4 = (cBuffer[2] >> 4) & 0x0F;
					int unsigned_version_3 = cBuffer[2] & 0x0F;
					int unsigned_version_2 = (cBuffer[3] >> 4) & 0x0F;
					int unsigned_version_1 = cBuffer[3] & 0x0F;
					if (unsigned_version_1 < 10)
						result.append(String.valueOf(unsigned_version_4) + "."
								+ String.valueOf(unsigned_version_3) + ""
								+ String.valueOf(unsigned_version_2)
								+ " Build 0" + unsigned_version_1 + ",");
					else
						result.append(String.valueOf(unsigned_version_4) + "."
								+ String.valueOf(unsigned_version_3) + ""
								+ String.valueOf(unsigned_version_2)
								+ " Build " + unsigned_version_1 + ",");
					unsigned_version_4 = (cBuffer[4] >> 4) & 0x0F;
					unsigned_version_3 = cBuffer[4] & 0x0F;
					unsigned_version_2 = (cBuffer[5] >> 4) & 0x0F;
					unsigned_version_1 = cBuffer[5] & 0x0F;
					if (unsigned_version_1 < 10)
						result.append(String.valueOf(unsigned_version_4) + "."
								+ String.valueOf(unsigned_version_3) + ""
								+ String.valueOf(unsigned_version_2)
								+ " Build 0" + unsigned_version_1 + ",");
					else
						result.append(String.valueOf(unsigned_version_4) + "."
								+ String.valueOf(unsigned_version_3) + ""
								+ String.valueOf(unsigned_version_2)
								+ " Build " + unsigned_version_1 + ",");
				}
				if (result != null) {
					version = result.toString();
				}
			} else {
				version = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * 获取刷卡器KSN
	 *
	 * @param fd
	 * @return
	 */
	public static String getKsn(int fd) {
		String ksn = null;

		readData = null;
		cBuffer = null;
		try {
			// The whole payload becomes an uppercase hex string via bcd2Str, e.g. 0x01 0xAB gives
			// "01AB"; an empty or missing payload leaves null.
			if (translate(fd, CMD_TO_KSN, null, 30) == 0x00) {
				if (cBuffer != null && cBuffer.length > 0) {
					ksn = bcd2Str(cBuffer);
					log.print(TAG, cBuffer.length + "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ksn;
	}

	/**
	 * 设置超时时间
	 *
	 * @param fd
	 * @param timer
	 */
	public static void setOutOfCtrlTimer(int fd, int timer) {
		byte[] time;
		try {
			// Packs timer big-endian: 300 (0x12C) becomes 00 00 01 2C. The status from translate
			// is ignored, so the caller gets no sign of failure.
			time = new byte[4];
			time[0] = (byte) ((timer >> 24) & 0xFF);
			time[1] = (byte) ((timer >> 16) & 0xFF);
			time[2] = (byte) ((timer >> 8) & 0xFF);
			time[3] = (byte) (timer & 0xFF);
			translate(fd, CMD_TO_SETTIME, time, 30);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getOutOfCtrlTimer(int fd) {
		int time = 0;
		try {
			// Reverses setOutOfCtrlTimer: the first four payload bytes are read unsigned and
			// joined big-endian, so 00 00 01 2C gives 300. A failed exchange, or a payload under
			// four bytes (caught as an exception), returns 0.
			if (translate(fd, CMD_TO_GETTIME, null, 30) == 0x00) {
				if (cBuffer != null && cBuffer.length > 0) {
					int[] v = new int[4];
					for (int i = 0; i < 4; i++) {
						v[i] = cBuffer[i] & 0xFF;
					}
					time = (v[0] << 24) | (v[1] << 16) | (v[2] << 8) | v[3];
					log.print(TAG, time + "chaoshi");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 二代刷卡器获取SN
	 *
	 * @param fd
	 * @return
	 */
	public static String getSerial(int fd) {
		String sn = null;
		readData = null;
		cBuffer = null;
		try {
			if (translate(fd, CMD_TO_SERIAL, null, 36) == 0x00) {
				// A payload of exactly fourteen 0xFF bytes is returned as 28 'F' characters;
				// anything else, including a different length, is decoded as UTF-8 text.
				byte[] b = new byte[] {
					(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
					(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
					(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
					(byte) 0xFF, (byte) 0xFF
				};
				if (cBuffer != null && cBuffer.length > 0) {
					boolean r = Arrays.equals(cBuffer, b);
					if (r) {
						sn = bcd2Str(cBuffer);
					} else {
						try {
							sn = new String(cBuffer, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sn;
	}

	/**
	 * 启动刷卡
	 *
	 * @param fd
	 * @return
	 */
	public static boolean startCSwiper(int fd) {
		readData = null;
		cBuffer = null;
		try {
			// Only the status matters; the reply payload is left in cBuffer unread.
			if (translate(fd, CMD_TO_CSWIPER, null, 20) == 0x00) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Raised by the 35-second timer threads of getCSwiperResult and getTestResult; their polling
	 * loops stop once it is true.
	 */
	static boolean isTimeOut = false;

	/**
	 * 获取刷卡结果
	 */
	public static boolean getCSwiperResult(int fd) {
		try {
			readData = null;
			cBuffer = null;
			isTimeOut = false;
			// The timer waits on its own monitor for 35 s and then sets isTimeOut; interrupt()
			// after the loop breaks that wait, and the caught InterruptedException leaves
			// isTimeOut false.
			Thread thread = new Thread() {
				public void run() {
					synchronized (this) {
						try {
							isTimeOut = false;
							this.wait(35 * 1000);
							isTimeOut = true;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			thread.start();
			int result = 1;
			int time = 0x00;
			// Stops on a decoded frame (result 0), after three received frames, or at the timeout.
			// The counter only grows when a frame arrives, so a silent device makes the loop sleep
			// 1 s per pass until the timer fires.
			while (1 == result && time < 0x03 && !isTimeOut) {
				if ((readData = Uart.ReadFromUart(20, LMaxIdleTime,
						LMaxInterval)) != null) {
					log.print(TAG, result + "");
					// Unlike translate, this reads a frame the device sends on its own and checks
					// it against the expected command and fd.
					result = handleProtocol.unpackageRequest(readData.caReadBuf,
							(byte) CMD_TO_CSWIPERRESULT, (byte) fd);
					log.print(TAG, "解析结果：" + result);
					// Result 2 means the frame is incomplete: one more chunk is read, appended and
					// unpacked again. Only one extra chunk is tried here, unlike the loop in
					// translate.
					if (2 == result) {
						byte[] head = readData.caReadBuf;
						readData = Uart.ReadFromUart(20, LMaxIdleTime,
								LMaxInterval);

						if (readData != null) {
							byte[] buf = new byte[head.length + readData.lReadLen];
							System.arraycopy(head, 0, buf, 0, head.length);
							System.arraycopy(readData.caReadBuf, 0, buf,
									head.length, readData.lReadLen);
							result = handleProtocol.unpackageRequest(buf,
									(byte) CMD_TO_CSWIPERRESULT, (byte) fd);
						}
					}

					cBuffer = handleProtocol.getBuffer();
					time++;
				}
				log.print(TAG, result + "");
				byte[] send = null;
				// Result 0 is answered with a confirm frame (0x41, status 0x00); otherwise, when a
				// frame arrived and a payload exists, a deny frame (0x45) echoes cBuffer[0] as its
				// code.
				if (result == 0) {
					// 确认帧
					send = handleProtocol.packResponse((byte) fd,
							(byte) CMD_TO_CSWIPERRESULT, (byte) 0x41,
							(byte) 0x00, null);
					Uart.WriteToUart(send);
				} else {
					if (readData != null) {
						if (cBuffer != null) {
							send = handleProtocol.packResponse((byte) fd,
									(byte) 0x00, (byte) 0x45, cBuffer[0], null);
							// 否认帧
							log.print("handleProtocol", "发送应答报文:" + bcdBytes2Str(send));
							Uart.WriteToUart(send);
						}
					}
				}
				if (readData == null) {
					Thread.sleep(1000);
				}
			}
			thread.interrupt();
			// A timeout with no last frame is stored as status 0x00 0x03, which makes the success
			// test below fail.
			if (isTimeOut && readData == null) {
				cBuffer = new byte[2];
				cBuffer[0] = 0x00;
				cBuffer[1] = 0x03;
			}
			// Success needs a decoded frame whose payload has a non-zero first byte and a zero
			// second byte, e.g. 01 00.
			if (result == 0 && cBuffer[0] != 0x00 && cBuffer[1] == 0x00)
				return true;
			else
				return false;

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取刷卡之后交易数据
	 *
	 * @param fd
	 * @return
	 */
	public static String getResultData(int fd) {
		String result_data = null;
		StringBuffer data = null;
		readData = null;
		cBuffer = null;
		try {
			// Uses a 400 timeout, far above other commands. The payload is read as fixed fields
			// joined by commas; reading past the end of a short payload throws inside the try, and
			// null is returned.
			if (translate(fd, CMD_TO_DATA, null, 400) == 0x00) {
				if (cBuffer != null && cBuffer.length > 0) {
					log.print(TAG, "磁道数据" + cBuffer.length);
					data = new StringBuffer();
					// Bytes 0 and 9–11 print as signed decimals, so 0xFF appears as -1.
					data.append(Byte.toString(cBuffer[0]) + ",");
					byte[] tSerialNum = new byte[8];
					// Bytes 1–8 and 12–19 each become 16 hex characters.
					System.arraycopy(cBuffer, 1, tSerialNum, 0, 8);
					data.append(bcd2Str(tSerialNum) + ",");
					data.append(Byte.toString(cBuffer[9]) + ",");
					data.append(Byte.toString(cBuffer[10]) + ",");
					data.append(Byte.toString(cBuffer[11]) + ",");
					byte[] tDESData = new byte[8];
					System.arraycopy(cBuffer, 12, tDESData, 0, 8);
					data.append(bcd2Str(tDESData) + ",");
					// Bytes 20–22 print as six nibble digits with no comma, and the literal mask
					// plus bytes 23–24 in hex share the same field: 62 25 88 then 12 34 gives
					// "622588XXXXXXXX1234,".
					for (int i = 0; i < 3; i++) {
						int tUnsignedValueL = cBuffer[i + 20] & 0x0F;
						int tUnsignedValueH = (cBuffer[i + 20] >> 4) & 0x0F;
						data.append(String.valueOf(tUnsignedValueH)
								+ String.valueOf(tUnsignedValueL));
					}

					data.append("XXXXXXXX");
					byte[] tDataForShow = new byte[2];
					System.arraycopy(cBuffer, 23, tDataForShow, 0, 2);
					data.append(bcd2Str(tDataForShow) + ",");
					byte[] tUnSafeData = new byte[2];
					System.arraycopy(cBuffer, 25, tUnSafeData, 0, 2);
					data.append(bcd2Str(tUnSafeData) + ",");
					// Byte 27 is an unsigned length n; bytes 28 to 27+n are decoded as UTF-8, and
					// n = 0 leaves an empty field.
					int CardCount = cBuffer[27] & 0xFF;
					byte[] countData = null;
					if (CardCount > 0) {
						countData = new byte[CardCount];
						System.arraycopy(cBuffer, 28, countData, 0, CardCount);
					}
					if (countData != null) {
						try {
							data.append(new String(countData, "UTF-8") + ",");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						data.append(",");
					}
					byte[] tCSRan = null;
					// All bytes after the text field are appended in hex, with no trailing comma.
					tCSRan = new byte[cBuffer.length - CardCount - 28];
					System.arraycopy(cBuffer, 28 + CardCount, tCSRan, 0,
							tCSRan.length);
					data.append(bcd2Str(tCSRan));
				}
			}
			if (data != null) {
				log.print(TAG, data.toString());
				result_data = data.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result_data;
	}

	/**
	 * 停止刷卡
	 *
	 * @param fd
	 */
	public static void stopCSwiper(int fd) {
		readData = null;
		cBuffer = null;
		try {
			// translate counts a STOP reply with non-zero cBuffer[0] and cBuffer[1] of 0x01 as
			// success; the status is not used here.
			translate(fd, CMD_TO_STOP, null, 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static byte[] getRandom(int length, int fd) {
		readData = null;
		cBuffer = null;
		byte[] result = null;
		try {
			// length goes out as one byte, so only its low 8 bits reach the device; the payload
			// array itself is returned, or null on failure or an empty reply.
			if (translate(fd, CMD_TO_RANDOM, new byte[] { (byte) length },
					30) == 0x00) {
				if (cBuffer != null && cBuffer.length > 0) {
					result = cBuffer;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean startCSwiperTest(byte arg_nMode, int fd) {
		try {
			readData = null;
			cBuffer = null;
			if (translate(fd, CMD_TO_TEST_CSWIPER, new byte[] { arg_nMode }, 20) == 0x00) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取刷卡测试结果查询
	 */
	public static String getTestResult(int nTimes) {
		String result_testdata = null;
		try {
			readData = null;
			cBuffer = null;
			isTimeOut = false;
			// 设置超时时间35s
			Thread thread = new Thread() {
				public void run() {
					synchronized (this) {
						try {
							isTimeOut = false;
							this.wait(35 * 1000);
							isTimeOut = true;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			thread.start();
			int result = 1;
			StringBuffer fPubCardData = null;
			int time = 0x00;
			while (!isTimeOut && 1 == result && time < 3) {
				log.print(TAG, "取刷卡测试结果");
				if ((readData = Uart.ReadFromUart(25, LMaxIdleTime,
						LMaxInterval)) != null) {
					log.print(TAG, readData.caReadBuf.length + "");
					// nTimes serves as the fd byte both for the expected frame and for the
					// replies; 0x82 equals CMD_TO_TEST_RESULT.
					result = handleProtocol.unpackageRequest(readData.caReadBuf,
							(byte) 0x82, (byte) nTimes);
					if (2 == result) {
						byte[] head = readData.caReadBuf;
						readData = Uart.ReadFromUart(25, LMaxIdleTime,
								LMaxInterval);

						if (readData != null) {
							byte[] buf = new byte[head.length + readData.lReadLen];
							System.arraycopy(head, 0, buf, 0, head.length);
							System.arraycopy(readData.caReadBuf, 0, buf,
									head.length, readData.lReadLen);
							// A split frame is rechecked with unpackProtocol, which takes no
							// command or fd.
							result = handleProtocol.unpackProtocol(buf);
						}
					}

					cBuffer = handleProtocol.getBuffer();
					if (result == 0 && cBuffer != null && cBuffer.length > 0) {
						fPubCardData = new StringBuffer();
						// Bytes 1–2 are a little-endian count, then bytes 3, 4 and 5 unsigned: 2C
						// 01 07 00 FF gives "300,7,0,255". Byte 0 is not used.
						int cardNum = (((cBuffer[2] & 0xFF) << 8) | (cBuffer[1] & 0xFF));
						fPubCardData.append(String.valueOf(cardNum) + ",");
						fPubCardData
								.append(String.valueOf(cBuffer[3] & 0x000000ff)
										+ ",");
						fPubCardData
								.append(String.valueOf(cBuffer[4] & 0x000000ff)
										+ ",");
						fPubCardData.append((cBuffer[5] & 0x000000ff) + "");

						byte[] send = handleProtocol.packResponse((byte) nTimes,
								(byte) 0x82, (byte) 0x41, (byte) 0x00, null);
						Uart.WriteToUart(send);
					}

					// Result 1 is answered with a deny frame carrying cBuffer[0].
					if (1 == result) {
						byte[] send = null;
						if (cBuffer != null) {
							send = handleProtocol.packResponse((byte) nTimes,
									(byte) 0x00, (byte) 0x45, cBuffer[0], null);
							Uart.WriteToUart(send);
						}
					}
					time++;
				}
				if (readData == null) {
					Thread.sleep(1000);
				}
			}
			thread.interrupt();
			// The timeout status is set here, but only fPubCardData decides the return value, so a
			// timeout returns null.
			if (isTimeOut && readData == null) {
				cBuffer = new byte[2];
				cBuffer[0] = 0x00;
				cBuffer[1] = 0x03;
			}
			if (fPubCardData != null) {
				result_testdata = fPubCardData.toString();

			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result_testdata;
	}

	/**
	 * 发布校验
	 *
	 * @param message
	 * @param fd
	 */
	public static boolean doVerify(byte[] message, int fd) {
		readData = null;
		cBuffer = null;
		try {
			// The message bytes are sent unchanged as the payload.
			if (translate(fd, CMD_TO_VERIFY, message, 20) == 0x00) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean loadPublishData(byte[] message, int timeout) {
		cBuffer = null;
		try {
			// The argument named timeout is passed as translate's fd, so it becomes the frame's fd
			// byte; the serial timeout stays 20.
			if (translate(timeout, CMD_TO_PUBLISH_DATA, message, 20) == 0x00) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void clearPublishData(int timeout) {
		cBuffer = null;
		try {
			// The frame's fd byte comes from packageId, which translate increments after a 0x00
			// 0x03 status reply.
			translate(packageId, CMD_TO_PUBLISH_CLEAR, null, 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean setPublishData(int time, int timeout) {
		readData = null;
		cBuffer = null;
		try {
			// Payload is 0xF5 followed by the low byte of time; the timeout argument again fills
			// the fd slot.
			if (translate(timeout, CMD_TO_DOWNLOAD_DEVICE, new byte[] { (byte) 0xF5,
					(byte) (time) }, 20) == 0x00) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static byte[] getPublishState(int timeout, int index) {
		readData = null;
		cBuffer = null;
		byte[] result = null;
		try {
			// index is cut to one byte; on success the raw payload is returned, otherwise null.
			if (translate(timeout, CMD_TO_PUBLISH_STATE,
					new byte[] { (byte) (index) }, 20) == 0x00) {
				result = cBuffer;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static byte[] getDeviceData(int timeout, int nType) {
		readData = null;
		cBuffer = null;
		byte[] result = null;
		try {
			// Same shape as getPublishState, with the read-device command and nType as the byte.
			if (translate(timeout, CMD_TO_READ_DEVICE,
					new byte[] { (byte) (nType) }, 20) == 0x00) {
				result = cBuffer;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 功能描述：串口数据转换
	 *
	 * @param fd
	 * @param cmd
	 * @param cWriteBuf
	 * @param timeout
	 * @return
	 */
	@SneakyThrows
	public static synchronized int translate(int fd, int cmd, byte[] cWriteBuf,
			int timeout) {

		// Attempts repeat while result stays 1, at most three; a missing reply leaves result 1, so
		// three silent tries return 1. Being synchronized, only one translate call runs at a time.
		int result = 1;
		int time = 0x00;
		try {
			while (1 == result && time < 0x03) {

				// The frame is rebuilt each attempt, so an fd raised by a 0x00 0x03 reply is used
				// in the next one.
				byte[] tag = handleProtocol.packProtocol((byte) fd,
						(byte) cmd, cWriteBuf);
				log.print(TAG, cmd + "手机发送的报文:" + bcdBytes2Str(tag));
				if ((readData = Uart.WriteAndRead(tag, timeout, LMaxIdleTime,
						LMaxInterval)) != null) {
					log.print(TAG, "手机接收的报文:" + bcdBytes2Str(readData.caReadBuf));
					result = handleProtocol.unpackProtocol(readData.caReadBuf);
					log.print(TAG, "解析结果：" + result);
					// 分包接收时累积已收到的数据
					byte[] received = null;
					// Result 2 keeps reading: each chunk is appended to all data so far and the
					// whole buffer is unpacked again. A read that returns nothing throws an
					// Exception that the InterruptedException catch does not handle; @SneakyThrows
					// lets it reach the caller, whose catch turns it into a failure.
					while (2 == result) {
						byte[] head;
						if (null == received)
							head = readData.caReadBuf;
						else {
							head = new byte[received.length];
							System.arraycopy(received, 0, head, 0, received.length);
						}

						if ((readData = Uart.ReadFromUart(30, LMaxIdleTime,
								LMaxInterval)) != null) {
							log.print(TAG, bcdBytes2Str(readData.caReadBuf));
						} else {
							throw new Exception("数据丢失");
						}

						// The first chunk adds its whole caReadBuf, later chunks only lReadLen
						// bytes.
						received = new byte[head.length + readData.lReadLen];
						System.arraycopy(head, 0, received, 0, head.length);
						System.arraycopy(readData.caReadBuf, 0, received,
								head.length, readData.lReadLen);

						result = handleProtocol.unpackProtocol(received);
					}

					cBuffer = handleProtocol.getBuffer();
					if (1 == result && cBuffer != null && cBuffer.length > 0) {
						// A rejected reply with status 0x00 0x03 raises the local fd and packageId
						// by one before the retry.
						if (cBuffer[0] == 0x00) {
							switch (cBuffer[1]) {
							case 0x03: // 有重复发送
								fd = fd + 1;
								packageId = packageId + 1;
								break;
							default:
								break;
							}
						} else {
							// A rejected STOP reply with a non-zero first byte and 0x01 second
							// byte is counted as success.
							if (cmd == CMD_TO_STOP && 0x01 == cBuffer[1]) {
								result = 0x00;
							}
						}
					}
				}
				// Runs after every attempt, success included, so each call takes at least 60 ms
				// longer.
				Thread.sleep(ReCorresponse);
				time++;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 功能描述：BCD转字符串16进制——以空格分隔
	 *
	 * @param Bcd
	 * @return
	 */
	public static String bcdBytes2Str(byte[] Bcd) {
		// Uppercase hex pairs separated by spaces, e.g. {0x0A, 0xFF} gives "0A FF"; trim drops the
		// last space. There is no null check, so a null array throws NullPointerException.
		StringBuffer Decimal = new StringBuffer();
		for (int i = 0; i < Bcd.length; i++) {
			int highDec = (Bcd[i] >> 4) & 0x0F;
			int lowDec = (Bcd[i]) & 0x0F;
			Decimal.append(Integer.toHexString(highDec).toUpperCase());
			Decimal.append(Integer.toHexString(lowDec).toUpperCase() + " ");
		}
		return Decimal.toString().trim();
	}

	/**
	 * 功能描述：BCD转字符串16进制——无换行
	 *
	 * @param Bcd
	 * @return
	 */
	public static String bcd2Str(byte[] Bcd) {
		// Same conversion without separators: {0x0A, 0xFF} gives "0AFF". Nibbles above 9 come out
		// as letters, so this is a plain hex dump; null input returns null.
		if(null != Bcd) {
			StringBuffer Decimal = new StringBuffer();
			for (int i = 0; i < Bcd.length; i++) {
				int highDec = (Bcd[i] >> 4) & 0x0F;
				int lowDec = (Bcd[i]) & 0x0F;
				Decimal.append(Integer.toHexString(highDec).toUpperCase());
				Decimal.append(Integer.toHexString(lowDec).toUpperCase());
			}
			return Decimal.toString().trim();
		}
		return null;
	}

}
