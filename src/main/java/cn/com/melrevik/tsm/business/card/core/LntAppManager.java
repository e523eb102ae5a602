/*
 * Reads the balance, transaction records and card ID of one card application by sending fixed APDU
 * commands through an injected ApduHandler. Each card query first checks that a handler is set,
 * then sends its commands one at a time through transmit. transmit closes the handler and throws
 * BusinessException when a command fails or its reply is too short to hold a status word.
 * getBalance subtracts one field of a reply from another, getRecords reads up to ten records and
 * parses each into a CardAppRecord, and getSerialNumber hex-encodes the bytes from getCardIdBytes.
 * isLocked and getCardType return fixed values without talking to the card.
 */
package cn.com.melrevik.tsm.business.card.core;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.script.ApduHandler;
import cn.com.melrevik.script.exception.FMScriptHandleException;
import cn.com.melrevik.tsm.business.bean.CardAppRecord;
import cn.com.melrevik.tsm.business.card.base.CardManager;
import cn.com.melrevik.tsm.business.enums.EnumTradeType;
import cn.com.melrevik.tsm.business.exception.BusinessException;
import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.FM_Int;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.FM_Shorts;
import cn.com.melrevik.util.FM_Utils;
import cn.com.melrevik.util.Util4Java;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LntAppManager implements CardManager {
	FMLog log = LogFactory.getInstance().getLog();
	private ApduHandler apduHandler;
	private final String className = LntAppManager.class.getName();

	private final int maxRecords = 10;
	private final byte[] emptyBytes = new byte[] {};
	/**
	 * Length of a full record reply; parseRecord reads offsets up to 22, so getRecords parses only
	 * replies at least this long.
	 */
	private final int recordLength = 23;
	private final byte appType = 2;

	/**
	 * Splits a record reply at fixed offsets: bytes 0-1 trade number, 5-8 amount parsed base 16
	 * from their hex text, byte 9 trade type code, and bytes 10-15, 16-19 and 20-22 kept as hex
	 * text for terminal number, date and time; bytes 2-4 are not read.
	 */
	private static CardAppRecord parseRecord(byte[] paramArrayOfByte) {
		CardAppRecord localCardAppRecord = null;
		try {
			localCardAppRecord = new CardAppRecord();
			localCardAppRecord.setTradeNo(FM_Bytes.bytesToInt(new byte[]{paramArrayOfByte[0], paramArrayOfByte[1]}));
			int i = Integer.parseInt(FM_Bytes.toHex(Arrays.copyOfRange(paramArrayOfByte, 5, 9)), 16);
                        localCardAppRecord.setAmount(i);
			localCardAppRecord.setTradeType(toTradeType(paramArrayOfByte[9]));
			localCardAppRecord.setTerminalNo(FM_Bytes.toHex(Arrays.copyOfRange(paramArrayOfByte, 10, 16)));
			localCardAppRecord.setTradeDate(FM_Bytes.toHex(Arrays.copyOfRange(paramArrayOfByte, 16, 20)));
			localCardAppRecord.setTradeTime(FM_Bytes.toHex(Arrays.copyOfRange(paramArrayOfByte, 20, 23)));
                } catch (CardCoreRuntimeException localException) {
			localCardAppRecord = null;
		}
		return localCardAppRecord;
	}

	/**
	 * Codes 6, 9 and 2 map to PURCHASE, COMPOSITE_PURCHASE and RECHARGE; any other code returns
	 * null, so that record gets a null trade type.
	 */
	private static EnumTradeType toTradeType(byte b) {
		EnumTradeType localEnumTradeType = null;
		switch (b) {
                        case 6:
				localEnumTradeType = EnumTradeType.PURCHASE;
				break;
			case 9:
				localEnumTradeType = EnumTradeType.COMPOSITE_PURCHASE;
				break;
			case 2:
				localEnumTradeType = EnumTradeType.RECHARGE;
		}
		return localEnumTradeType;
	}

	/**
	 * Returns the raw reply, status word included. Only the reply length is checked here, not the
	 * status word value. The caller must check apduHandler for null first, because process is
	 * called on it without a guard.
	 */
	private final byte[] transmit(byte[] paramArrayOfByte) throws BusinessException {
		byte[] arrayOfByte = null;
		try {
			arrayOfByte = this.apduHandler.process(paramArrayOfByte);
		} catch (FMScriptHandleException localFMScriptHandleException) {
			if (this.log != null) {
				this.log.error(this.className, FM_Shorts.unscrambleShortsText(5, 81, "") + Util4Java.stackTraceToString(localFMScriptHandleException));
			}
			// The handler is closed before the exception is thrown, so after any failed command it
			// is no longer open.
			if (this.apduHandler != null) {
				this.apduHandler.close();
			}
			throw new BusinessException(BCCUtil.unscrambleBccText("", 2, 59),
					BusinessException.ErrorMessage.APDU_EXECUTE_FAILED);
		}
		// 响应至少包含2字节状态字
		if ((arrayOfByte == null) || (arrayOfByte.length < 2)) {
			if (this.log != null) {
				this.log.error(this.className, BCCUtil.unscrambleBccText("", 2, 15));
			}
			if (this.apduHandler != null) {
				this.apduHandler.close();
			}
			throw new BusinessException(FM_Shorts.unscrambleShortsText(2, 88, ""),
					BusinessException.ErrorMessage.APDU_EXECUTE_FAILED);
		}
		return arrayOfByte;
	}

	@Override
	public final int getBalance() throws BusinessException {
		// Stays 0 if a CardCoreRuntimeException is caught, so 0 can also mean the read did not
		// finish.
		int localObject2 = 0;
		try {
			byte[] localObject;
			if (this.log == null) {
				this.log = LogFactory.getInstance().getLog();
			}
			if (this.log != null) {
				FM_Long.unscrambleLongText("", 6);
			}
			// Without a handler nothing is sent and APDU_HANDLER_NOT_SET is thrown.
			if (this.apduHandler == null) {
				if (this.log != null) {
					this.log.error(this.className, Util4Java.xorTransform("", 5, 107));
				}
				throw new BusinessException(CRCUtil.unscrambleCrcText(2, ""), BusinessException.ErrorMessage.APDU_HANDLER_NOT_SET);
			}
			// SELECT 命令
			byte[] arrayOfByte1 = new byte[7];
			arrayOfByte1[0] = 0;
			arrayOfByte1[1] = -92;
			arrayOfByte1[2] = 0;
			arrayOfByte1[3] = 0;
			arrayOfByte1[4] = 2;
			arrayOfByte1[5] = -35;
			arrayOfByte1[6] = -15;
			// Both selects are sent in this order before the balance command, and their replies
			// are dropped after transmit has checked their length.
			transmit(arrayOfByte1);
			byte[] arrayOfByte2 = new byte[7];
			arrayOfByte2[0] = 0;
			arrayOfByte2[1] = -92;
			arrayOfByte2[2] = 0;
			arrayOfByte2[3] = 0;
			arrayOfByte2[4] = 2;
			arrayOfByte2[5] = -83;
			arrayOfByte2[6] = -13;
			transmit(arrayOfByte2);
			// Bytes 6 to 15 of this command stay zero; only the header bytes and the last byte are
			// set.
			byte[] arrayOfByte3 = new byte[17];
			arrayOfByte3[0] = -128;
			arrayOfByte3[1] = 80;
			arrayOfByte3[2] = 3;
			arrayOfByte3[3] = 2;
			arrayOfByte3[4] = 11;
			arrayOfByte3[5] = 1;
			arrayOfByte3[16] = 15;
			int k;
                        localObject = transmit(arrayOfByte3);
			// Nine bytes is the minimum, because bytes 0-3 and 6-8 of the reply are read below; a
			// shorter reply throws RESPONSE_DATA_INVALID.
			if (localObject.length < 9) {
				if (this.log != null) {
					this.log.error(this.className, Util4Java.xorTransform("", 4, 78));
				}
				throw new BusinessException(FM_Int.unscrambleIntText(4, ""), BusinessException.ErrorMessage.RESPONSE_DATA_INVALID);
			}
			// 余额 = 前4字节的值减去第7~9字节的值
			k = FM_Bytes.bytesToInt(Arrays.copyOf(localObject, 4));
			// Bytes 4 and 5 are skipped. If the first four bytes read as 1000 and bytes 6-8 as
			// 200, the balance is 800; the result is negative when the second value is larger.
			int m = FM_Bytes.bytesToInt(new byte[] { localObject[6], localObject[7], localObject[8] });

			localObject2 = k - m;
		} catch (CardCoreRuntimeException localException) {
		}
		return localObject2;
	}

	@Override
	public final void setApduHandler(ApduHandler paramApduHandler) {
		try {
			this.apduHandler = paramApduHandler;
		} catch (CardCoreRuntimeException localException) {
		}
	}

	@Override
	public final List getRecords() throws BusinessException {
		if (this.log == null) {
			this.log = LogFactory.getInstance().getLog();
		}
		ArrayList localArrayList = new ArrayList();

		if (this.log != null) {
			FM_CN.unscrambleCnText("", 2);
		}
		if (this.apduHandler == null) {
			if (this.log != null) {
				this.log.error(this.className, FM_Shorts.unscrambleShortsText(5, 92, ""));
			}
			throw new BusinessException(FM_Int.unscrambleIntText(3, ""), BusinessException.ErrorMessage.APDU_HANDLER_NOT_SET);
		}
		byte[] arrayOfByte1 = new byte[7];
		arrayOfByte1[0] = 0;
		arrayOfByte1[1] = -92;
		arrayOfByte1[2] = 0;
		arrayOfByte1[3] = 0;
		arrayOfByte1[4] = 2;
		arrayOfByte1[5] = -35;
		arrayOfByte1[6] = -15;
		transmit(arrayOfByte1);
		byte[] arrayOfByte2 = new byte[7];
		arrayOfByte2[0] = 0;
		arrayOfByte2[1] = -92;
		arrayOfByte2[2] = 0;
		arrayOfByte2[3] = 0;
		arrayOfByte2[4] = 2;
		arrayOfByte2[5] = -83;
		arrayOfByte2[6] = -13;
		transmit(arrayOfByte2);
		byte[] arrayOfByte3 = new byte[7];
		arrayOfByte3[0] = 0;
		arrayOfByte3[1] = -92;
		arrayOfByte3[2] = 0;
		arrayOfByte3[3] = 0;
		arrayOfByte3[4] = 2;
		arrayOfByte3[5] = 0;
		arrayOfByte3[6] = 24;
		transmit(arrayOfByte3);
		// 逐条读取记录
		for (int i = 1; i <= 10; i++) {
			CardAppRecord localCardAppRecord;
			byte[] arrayOfByte4 = new byte[5];
			arrayOfByte4[0] = 0;
			arrayOfByte4[1] = -78;
			// Each record number from 1 to 10 goes into the third command byte; the fourth byte
			// stays 4 for every read.
			arrayOfByte4[2] = (byte)i;
			arrayOfByte4[3] = 4;
			byte[] localObject = transmit(arrayOfByte4);
			if (Arrays.equals(new byte[] { }, Arrays.copyOfRange(localObject, localObject.length - 2, localObject.length))) {
				break;
			}
			// Replies shorter than a full record are skipped. parseRecord can return null, and
			// that null is added to the list as is.
			if (localObject.length >= 23) {
				localCardAppRecord = parseRecord(localObject);
				localArrayList.add(localCardAppRecord);
			}
		}
		return localArrayList;
	}

	@Override
	public final String getSerialNumber() throws BusinessException {
		String localObject = null;
		try {
			localObject = FM_Bytes.toHex(getCardIdBytes());
		} catch (CardCoreRuntimeException localException) {
		}
		return localObject;
	}

	@Override
	public final byte[] getCardIdBytes() throws BusinessException {
		byte[] localObject1 = null;
		try {
			if (this.log == null) {
				this.log = LogFactory.getInstance().getLog();
			}
			if (this.log != null) {
				FM_Exception.FM_Exception(2, 29, "");
			}
			if (this.apduHandler == null) {
				if (this.log != null) {
					this.log.error(this.className, FM_Utils.unscrambleUtilsText(3, 69, ""));
				}
				throw new BusinessException(FM_Exception.FM_Exception(4, 53, ""), BusinessException.ErrorMessage.APDU_HANDLER_NOT_SET);
			}
			byte[] arrayOfByte1 = new byte[5];
			arrayOfByte1[0] = -60;
			arrayOfByte1[1] = -2;
			arrayOfByte1[4] = 0;
			byte[] arrayOfByte2 = transmit(arrayOfByte1);
			if (FM_Bytes.hasTrailerMarker(arrayOfByte2)) {
				// If the reply is shorter than eight bytes, Arrays.copyOfRange fills the copy up
				// to eight bytes with zeros.
				localObject1 = Arrays.copyOfRange(arrayOfByte2, 0, 8);
			}
		} catch (CardCoreRuntimeException localException) {
		}
		return localObject1;
	}

	@Override
	public final boolean isLocked() {
		return false;
	}

	@Override
	public final String getCardType() {
		return null;
	}
}
