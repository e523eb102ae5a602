/*
 * Reads a card application through an ApduHandler: its balance, transaction records, physical card
 * ID, serial number, lock state and card type. Each public read selects directory 3F01 and then
 * sends more commands through sendApdu. sendApdu logs and closes the handler, then throws
 * BusinessException, when a command fails or the reply is under two bytes. getRecords does two
 * passes: records from file 0007 fill a date-time to trade-type map, then records from file 0018
 * become CardAppRecord objects that consult that map. setApduHandler must come before any read,
 * and getSerialNumber builds on getCardIdBytes.
 */
package cn.com.melrevik.tsm.business.card.core;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.script.ApduHandler;
import cn.com.melrevik.script.exception.FMScriptHandleException;
import cn.com.melrevik.tsm.business.bean.CardAppRecord;
import cn.com.melrevik.tsm.business.card.CardTools;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements CardManager on a single ApduHandler, which is the only state the read methods share.
 */
public class ShTourAppManager implements CardManager {


    public ShTourAppManager() {
    }
    

    /**
     * Null until setApduHandler is called; getCardType and sendApdu use it without a null check,
     * while the other public reads check it first.
     */
    private ApduHandler apduHandler;
    



    /**
     * Package-private and not final; getBalance, getSerialNumber and isLocked fetch it again from
     * LogFactory when it is null.
     */
    FMLog logger = LogFactory.getInstance().getLog();
    /**
     * Used as the tag on every log call in this class.
     */
    private final String className = ShTourAppManager.class.getName();

	/**
	 * Must be called before any read; the same handler serves every later command until sendApdu
	 * closes it on a failure.
	 */
	@Override
	public final void setApduHandler(ApduHandler apduHandler) {
		this.apduHandler = apduHandler;
	}
    

	private final byte[] commandTemplate = new byte[]{
			(byte) 0xA0, (byte) 0x0, (byte) 0x0, (byte) 0x0,
			(byte) 0x3,
			(byte) 0x86, (byte) 0x98, (byte) 0x07, (byte) 0x01,
	};
	
	/**
	 * Upper bound on record numbers read from each file in getRecords; records 1 to 10 go into P1
	 * of the read command.
	 */
	private final int maxRecords = 10;
    //记录长度
    private final int recordLength = 23;
    private final byte statusFlag = 0x00;

    /**
     * Turns one file 0018 record into a CardAppRecord. The caller passes only records of at least
     * recordLength (23) bytes, so indexes up to 12 stay in range. Bytes 0-1 become the trade
     * number and bytes 2-4 the balance. The trade type is taken from the detail map when the key
     * is present; otherwise it is resolved from bytes 12 and 9.
     */
    private static CardAppRecord buildAppRecord(byte[] record, Map<String, EnumTradeType> detail) {
        CardAppRecord appRecord = new CardAppRecord();

        // 卡交易计数器 - 2字节
        appRecord.setTradeNo(FM_Bytes.bytesToInt(new byte[]{record[0], record[1]}));
        byte[] dateBytes = {};
        appRecord.setTradeDate(FM_Bytes.toHex(dateBytes));
        byte[] timeBytes = {};
        appRecord.setTradeTime(FM_Bytes.toHex(timeBytes));
        // 以日期时间为键查找明细中的交易类型
        String detailKey = FM_Bytes.toHex(dateBytes) + FM_Bytes.toHex(timeBytes);
        EnumTradeType viewType = detail.get(detailKey);
        appRecord.setAmount(Integer.parseInt(FM_Bytes.toHex(new byte[]{}), 16));

        // Three bytes, from index 2 to index 4, make up the balance.
        appRecord.setBalance(FM_Bytes.bytesToInt(new byte[]{record[2], record[3], record[4]}));

        appRecord.setRecordFlag(record[12]);
        appRecord.setRecordFlag(record[9]);

        //明细中没有时按 record[12] 和 record[9] 判断交易类型
        if (viewType != null) {
            appRecord.setTradeType(viewType);
        } else {
        	// Used only when the detail map has no entry for this record's key.
        	appRecord.setTradeType(resolveTradeType(record[12], record[9]));
        }

        appRecord.setTerminalNo(FM_Bytes.toHex(new byte[]{}));

        return appRecord;
    }


    /**
     * 根据明细记录首字节的标识判断交易类型
     *
     * @param detail 明细标识
     */
    private static EnumTradeType tradeTypeByTag(byte detail) {
        // Maps the first byte of a file 0007 record to a trade type. Unlisted tags return null,
        // and getRecords then leaves that record out of the map. Several tags share a type, for
        // example 0x95, 0x99 and 0x03, which all give LOAD.
        EnumTradeType viewType = null;
        switch (detail) {
            // The cast is needed because 0x83 as an int (131) lies outside the byte range, and a
            // case label on a byte switch must fit in a byte.
            case (byte) 0x83:
                viewType = EnumTradeType.CONSUME;
                break;
            case (byte) 0x95:
                viewType = EnumTradeType.LOAD;
                break;
            case (byte) 0x99:
                viewType = EnumTradeType.LOAD;
                break;
            case 0x01:
                viewType = EnumTradeType.RECHARGE;
                break;
            case 0x03:
                viewType = EnumTradeType.LOAD;
                break;
            case 0x05:
                viewType = EnumTradeType.RECHARGE;
                break;
            case 0x06:
                viewType = EnumTradeType.PURCHASE;
                break;
            case 0x07:
                viewType = EnumTradeType.PURCHASE;
                break;
            case 0x09:
                viewType = EnumTradeType.RECHARGE;
                break;
            case 0x11:
                viewType = EnumTradeType.PURCHASE;
                break;
            case 0x14:
                viewType = EnumTradeType.TRANSFER;
                break;
            case 0x20:
                viewType = EnumTradeType.CASH_SALE;
                break;
            case 0x22:
                viewType = EnumTradeType.CONSUME;
                break;
            case 0x31:
                viewType = EnumTradeType.DEPOSIT_WITHDRAW;
                break;
            case 0x34:
                viewType = EnumTradeType.PURCHASE;
                break;
            case 0x41:
                viewType = EnumTradeType.PREPAID;
                break;
            case 0x42:
                viewType = EnumTradeType.PREPAID;
                break;
            case 0x51:
                viewType = EnumTradeType.PERSONAL_RECHARGE;
                break;
            case 0x52:
                viewType = EnumTradeType.CANCEL_REFUND;
                break;
            case 0x63:
                viewType = EnumTradeType.VISITOR_GATE;
                break;
            case 0x68:
                viewType = EnumTradeType.ADJUSTMENT;
                break;
            default:
                break;
        }

        return viewType;
    }

    /**
     * 交易类型判断  record[12] 和 record[9]  各1字节类型标识
     */
    private static EnumTradeType resolveTradeType(byte recordStatus, byte tradeType) {

        // Looks at the status byte first. Only if no case matches does it fall back to the second
        // byte, with OTHER as the default. Example: status 0x07 with tradeType 0x02 gives CONSUME;
        // status 0x07 with tradeType 0x01 gives OTHER; status 0x09 gives RECHARGE whatever the
        // second byte is.
        EnumTradeType ET = null;
        try {
            switch (recordStatus) {
                case (byte) 0x83:
                    ET = EnumTradeType.CONSUME;
                    break;
                case 0x01:
                    ET = EnumTradeType.PURCHASE;
                    break;
                case 0x05:
                    ET = EnumTradeType.PURCHASE;
                    break;
                case 0x09:
                    ET = EnumTradeType.RECHARGE;
                    break;
                case 0x11:
                    ET = EnumTradeType.PURCHASE;
                    break;
                case 0x14:
                    ET = EnumTradeType.TRANSFER;
                    break;
                case 0x20:
                    ET = EnumTradeType.CASH_SALE;
                    break;
                case 0x22:
                    ET = EnumTradeType.CONSUME;
                    break;
                case 0x31:
                    ET = EnumTradeType.DEPOSIT_WITHDRAW;
                    break;
                case 0x41:
                    ET = EnumTradeType.PREPAID;
                    break;
                case 0x51:
                    ET = EnumTradeType.PERSONAL_RECHARGE;
                    break;
                case 0x52:
                    ET = EnumTradeType.CANCEL_REFUND;
                    break;
                case 0x63:
                    ET = EnumTradeType.VISITOR_GATE;
                    break;
                default:
                    break;
            }
            // A null here means the status byte matched no case above.
            if (ET == null) {
                ET = EnumTradeType.OTHER;
                switch (tradeType) {
                    case 0x02:
                        ET = EnumTradeType.CONSUME;
                        break;

                    default:
                        break;
                }
            }
        } catch (CardOperationException exception) {
            ET = null;
        }
        return ET;
    }

    // 执行指令，响应至少需包含2字节状态字
    private final byte[] sendApdu(byte[] arrCmd) throws BusinessException {
        // Sends one command and returns the raw reply, including its trailing status word. On any
        // FMScriptHandleException, or a reply that is null or shorter than 2 bytes, it logs,
        // closes the handler and throws APDU_EXECUTE_FAILED, so callers get no partial result.
        byte[] bytes = null;
        try {
            bytes = apduHandler.process(arrCmd);
        } catch (FMScriptHandleException e) {
            if (logger != null) {
                logger.error(className, new StringBuilder(BCCUtil.unscrambleBccText("", 1, 26)).append(Util4Java.stackTraceToString(e)).toString());
            }
            if (apduHandler != null) {
                apduHandler.close();
            }
            throw new BusinessException(FM_Int.unscrambleIntText(1, ""), BusinessException.ErrorMessage.APDU_EXECUTE_FAILED);
        }

        // The two-byte minimum lets callers take the last two bytes as the status word without
        // checking the length again.
        if (bytes == null || bytes.length < 2) {
            if (logger != null) {
                logger.error(className, FM_Exception.FM_Exception(3, 55, ""));
            }
            if (apduHandler != null) {
                apduHandler.close();
            }

            throw new BusinessException(Util4Java.xorTransform("", 3, 118), BusinessException.ErrorMessage.APDU_EXECUTE_FAILED);
        }

        return bytes;
    }

    /**
     * 按位解析5字节的日期时间数据，拼成字符串作为明细的键
     */
    private static String formatDigits(byte[] values) {
        // Splits the five bytes into bit fields and joins their decimal values with no separator.
        // The result becomes the detailMap key in getRecords.
        StringBuffer sb = new StringBuffer();
        // The first field is the top 12 bits of bytes 0-1, since the low nibble of byte 1 is
        // shifted out here and read as the next field.
        int pos = FM_Bytes.bytesToInt(new byte[]{values[0], values[1]}) >> 4;
        sb.append(String.valueOf(pos));
        // Writes the first field to standard output as well as adding it to the key.
        System.out.println(new StringBuilder(FM_Utils.unscrambleUtilsText(5, 114, "")).append(pos).toString());
        // Example: values[1] = 0x3C gives 0x0C, which is 12.
        int index = values[1] & 0x0f;
        String str = String.valueOf(index);
        if (str.length() == 1) {
            str = "" + str;
        }
        sb = sb.append(str);
        // The top five bits of byte 2, in the range 0-31. Example: 0xA5 & 0xF8 = 0xA0, and 0xA0 >>
        // 3 = 20.
        int segment = (values[2] & 0xf8) >> 3;
        String seg = String.valueOf(segment);
        if (seg.length() == 1) {
            seg = "" + seg;
        }
        sb.append(seg);
        byte da1 = (byte) (values[2] & 7);

        byte da2 = (byte) (values[3] & 0xc0);

        // Joins the low 3 bits of byte 2 with the top 2 bits of byte 3. When bytesToInt puts the
        // first byte high, the shift by 6 leaves a 5-bit value.
        int dat1 = FM_Bytes.bytesToInt(new byte[]{da1, da2});
        int aa = dat1 >> 6;
        String str1 = String.valueOf(aa);
        if (str1.length() == 1) {
            str1 = "" + str1;
        }
        sb.append(str1);
        // The mask keeps the result in 0-63, so it cannot be negative. Example: 0x7F gives 63.
        byte ds = (byte) (values[3] & 0x3f);//6位
        String s = String.valueOf(ds);
        if (s.length() == 1) {
            s = "" + s;
        }
        sb.append(s);
        // The top six bits of byte 4. Example: 0x9C & 0xFC = 0x9C, and 0x9C >> 2 = 39.
        int ds1 = (values[4] & 0xfc);
        int ds2 = ds1 >> 2;
        String s2 = String.valueOf(ds2);
        if (s2.length() == 1) {
            s2 = "" + s2;
        }
        sb.append(s2);
        return sb.toString();
    }

    /**
     * Selects 3F01, sends one more command and computes the balance from its reply. A reply
     * shorter than 9 bytes throws BALANCE_READ_FAILED.
     */
    @Override
    public final int getBalance() throws BusinessException {

        if (logger == null)
            logger = LogFactory.getInstance().getLog();

        if (logger != null)
            FM_CN.unscrambleCnText("", 2);

        // Checked before any command, so a missing handler throws APDU_HANDLER_NOT_SET instead of
        // failing inside sendApdu.
        if (apduHandler == null) {
            if (logger != null) {
                logger.error(className, FM_CN.unscrambleCnText("", 2));
            }
            throw new BusinessException(FM_Utils.unscrambleUtilsText(3, 52, ""), BusinessException.ErrorMessage.APDU_HANDLER_NOT_SET);
        }

        // 选择 3F01
        byte[] response = sendApdu(new byte[]{
                0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x3F, 0x01
        });


        response = sendApdu(new byte[]{
                (byte) 0x80, 0x50, 0x03, 0x02, 0x0B, 0x01,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x0F
        });
        // Bytes 6-8 are read below, so at least 9 bytes are required.
        if (response.length < 9) {
            if (logger != null) {
                logger.error(className, CRCUtil.unscrambleCrcText(3, ""));
            }
            throw new BusinessException(FM_Exception.FM_Exception(5, 72, ""), BusinessException.ErrorMessage.BALANCE_READ_FAILED);
        }

        // 余额 = 响应前4字节 减去 第6~8字节
        byte[] balance = Arrays.copyOf(response, 4);
        // The balance is the value of bytes 0-3 minus the value of bytes 6-8. Example: if they
        // read as 1000 and 200, the result is 800.
        int balanceValue = FM_Bytes.bytesToInt(balance);
        balanceValue -= FM_Bytes.bytesToInt(new byte[]{response[6], response[7], response[8]});
        return balanceValue;
    }


    /**
     * Gives back an empty list when no record passes the checks, and throws when the handler is
     * missing or a command fails. The records come in record-number order.
     */
    @Override
    public final List getRecords() throws BusinessException {

        List<CardAppRecord> records = new ArrayList<>();

        if (logger != null)

            FM_CN.unscrambleCnText("", 1);

        // Starts the log and exception messages in the handler check below.
        String prefix = FM_Exception.FM_Exception(4, 89, "");

        if (apduHandler == null) {
            if (logger != null) {
                logger.error(className, new StringBuilder(String.valueOf(prefix)).append(FM_Utils.unscrambleUtilsText(3, 68, "")).toString());
            }
            throw new BusinessException(new StringBuilder(String.valueOf(prefix)).append(FM_Int.unscrambleIntText(3, "")).toString(), BusinessException.ErrorMessage.APDU_HANDLER_NOT_SET);
        }

        // 选择 3F01
        byte[] response = sendApdu(new byte[]{
                0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x3F, 0x01
        });


        //日期时间 -> 交易类型
        Map<String, EnumTradeType> detailMap = new HashMap<>();


        //  00 A4 00 00 02 00 07 选择 0007 文件
        response = sendApdu(new byte[]{
                0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x00, 0x07
        });

        // P2 = 0x04 makes P1 the record number (ISO 7816 READ RECORD), and Le = 0 asks for the
        // whole record.
        for (int recordNo = 1; recordNo <= maxRecords; recordNo++) {


            byte[] record = {
                    0x00, (byte) 0xB2, (byte) recordNo, 0x04, 0x00
            };

            response = sendApdu(record);

            // The last two bytes are the status word. sendApdu's length check keeps this range in
            // bounds.
            if (Arrays.equals(new byte[]{}, Arrays.copyOfRange(response, response.length - 2, response.length))) {
                break;
            }

            // A record needs at least 16 bytes so that bytes 10-14 (the date-time fields) and byte
            // 0 (the tag) exist. When two records give the same key, the later record number
            // overwrites the earlier entry.
            if (response.length >= 16) {
                String datetime = formatDigits(Arrays.copyOfRange(response, 10, 15));
                EnumTradeType viewType = tradeTypeByTag(response[0]);
                if (datetime != null && viewType != null)
                    detailMap.put(datetime, viewType);
            }
        }

        //00 A4 00 00 02 00 18 选择 0018 交易记录文件
        response = sendApdu(new byte[]{
                0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x00, 0x18
        });

        // Second pass over the transaction file, using the same record numbering and the same stop
        // condition as the pass over 0007.
        for (int recordNo = 1; recordNo <= maxRecords; recordNo++) {
            byte[] txnRecord = {
                    0x00, (byte) 0xB2, (byte) recordNo, 0x04, 0x00
            };


            response = sendApdu(txnRecord);

            if (Arrays.equals(new byte[]{}, Arrays.copyOfRange(response, response.length - 2, response.length))) {
                break;
            }

            // Records shorter than recordLength are skipped without raising an error.
            if (response.length >= recordLength)
                records.add(buildAppRecord(response, detailMap));


        }
        return records;
    }

    /**
     * Takes bytes 4-7 of the 8-byte physical card ID and formats them with CardTools.formatCardNo.
     */
    @Override
    public final String getSerialNumber() throws BusinessException {
        if (logger == null) {
            logger = LogFactory.getInstance().getLog();
        }


        if (logger != null) FM_Int.unscrambleIntText(1, "");

        String prefix = FM_Shorts.unscrambleShortsText(3, 85, "");

        if (apduHandler == null) {
            if (logger != null) {
                logger.error(className, new StringBuilder(String.valueOf(prefix)).append(FM_Exception.FM_Exception(5, 108, "")).toString());
            }
            throw new BusinessException(new StringBuilder(String.valueOf(prefix)).append(FM_Exception.FM_Exception(1, 86, "")).toString(), BusinessException.ErrorMessage.APDU_HANDLER_NOT_SET);
        }


        byte[] cardId = getCardIdBytes();

        cardId = Arrays.copyOfRange(cardId, 4, 8);

        return CardTools.formatCardNo(cardId);
    }

    /**
     * 获取卡片物理卡号<br>
     * 长度8字节，读取失败时返回null
     *
     * @return
     * @throws BusinessException
     */
    @Override
    public final byte[] getCardIdBytes() throws BusinessException {
        // Takes 8 bytes from the 3F01 select reply when it is long enough. Otherwise it reads file
        // 0x15 and takes 8 bytes from offset 12. It returns null when that second reply is shorter
        // than 20 bytes.
        byte[] cardID = null;
        try {
            cardID = new byte[8];//用于存储物理卡号

            if (logger != null)
                FM_Long.unscrambleLongText("", 5);


            String prefix = FM_Shorts.unscrambleShortsText(3, 64, "");

            if (apduHandler == null) {
                if (logger != null) {
                    logger.error(className, new StringBuilder(String.valueOf(prefix)).append(FM_Utils.unscrambleUtilsText(1, 36, "")).toString());
                }
                throw new BusinessException(new StringBuilder(String.valueOf(prefix)).append(BCCUtil.unscrambleBccText("", 3, 56)).toString(), BusinessException.ErrorMessage.APDU_HANDLER_NOT_SET);
            }

            byte[] response = sendApdu(new byte[]{
                    0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x3F, 0x01
            });


            // A reply that FM_Bytes.hasTrailerMarker rejects throws CARD_NO_READ_FAILED instead of
            // being parsed.
            if (!FM_Bytes.hasTrailerMarker(response)) {
                if (logger != null)
                    logger.error(className, new StringBuilder(String.valueOf(prefix)).append(FM_Long.unscrambleLongText("", 5)).append(FM_Bytes.toHex(response)).toString());

                throw new BusinessException(new StringBuilder(String.valueOf(prefix)).append(FM_Long.unscrambleLongText("", 3)).toString(), BusinessException.ErrorMessage.CARD_NO_READ_FAILED);
            }

            // Offset 34 plus 8 bytes needs exactly 42 bytes. Shorter replies go on to READ BINARY,
            // where P1 = 0x95 has its top bit set, so its low five bits (0x15) name the short file
            // identifier.
            if (response.length >= 42) {
                // 卡号在选择 3F01 响应的第34字节起
                System.arraycopy(response, 34, cardID, 0, 8);
            } else {
                //读取0x15文件
                response = sendApdu(new byte[]{0x00, (byte) 0xB0, (byte) 0x95, 0x00, 0x00});
                if (!FM_Bytes.hasTrailerMarker(response)) {
                    if (logger != null)
                        logger.error(className, new StringBuilder(String.valueOf(prefix)).append(FM_Long.unscrambleLongText("", 3)).append(FM_Bytes.toHex(response)).toString());

                    throw new BusinessException(new StringBuilder(String.valueOf(prefix)).append(FM_CN.unscrambleCnText("", 5)).toString(), BusinessException.ErrorMessage.CARD_NO_READ_FAILED);
                }

                // Offset 12 plus 8 bytes needs at least 20 bytes.
                if (response.length >= 20) {
                    System.arraycopy(response, 12, cardID, 0, 8);
                } else {
                    cardID = null;
                }
            }
        } catch (CardOperationException exception) {
            cardID = null;
        }

        return cardID;
    }

    /**
     * Sends 8 random bytes and reads a flag from reply byte 0 and a date from bytes 1-4. It
     * returns false only when the flag is nonzero and the date is at or after the current time.
     * Example: flag 0 gives true for any date, and flag 1 with a future date gives false.
     */
    @Override
    public final boolean isLocked() throws BusinessException {

        if (logger == null)
            logger = LogFactory.getInstance().getLog();

        if (apduHandler == null) {
            if (logger != null) {
                logger.error(className, FM_CN.unscrambleCnText("", 2));
            }
            throw new BusinessException(CRCUtil.unscrambleCrcText(6, ""), BusinessException.ErrorMessage.APDU_HANDLER_NOT_SET);
        }

        // 发送8字节随机数，响应中第1~4字节为日期
        byte[] challenge = new byte[8];
        // The challenge also sets Lc, because its length (8) is written into the header.
        new Random().nextBytes(challenge);
        byte[] command = FM_Bytes.append2(new byte[]{0x00, 0x0A, 0x43, 0x04, (byte) challenge.length}, challenge);
        byte[] response = sendApdu(command);


        if (!FM_Bytes.hasTrailerMarker(response)) {
            if (logger != null)
                logger.error(className, Util4Java.xorTransform("", 6, 61));

            throw new BusinessException(BCCUtil.unscrambleBccText("", 3, 84), BusinessException.ErrorMessage.APDU_EXECUTE_FAILED);
        }

        // Bytes 1-4 are turned into hex below, so at least 5 bytes are required.
        if (response.length < 5) {
            if (logger != null)
                logger.error(className, FM_CN.unscrambleCnText("", 4));
            throw new BusinessException(CRCUtil.unscrambleCrcText(4, ""), BusinessException.ErrorMessage.APDU_EXECUTE_FAILED);
        }

        // The four bytes become an 8-character hex string, which is then parsed with the pattern
        // below.
        String ld = FM_Bytes.toHex(Arrays.copyOfRange(response, 1, 5));

        // The local clock is read before parsing, and the parsed date is compared against it.
        long serverTime = System.currentTimeMillis();
        Date ldt = null;
        SimpleDateFormat sdf = new SimpleDateFormat(FM_Shorts.unscrambleShortsText(3, 63, ""));
        try {
            ldt = sdf.parse(ld);
        } catch (ParseException e) {
            if (logger != null) {
                logger.error(className, new StringBuilder(FM_Utils.unscrambleUtilsText(5, 126, "")).append(ld).toString());
            }

            throw new BusinessException(FM_CN.unscrambleCnText("", 1), BusinessException.ErrorMessage.APDU_EXECUTE_FAILED);
        }

        // A parse failure has already thrown, so ldt is not null here.
        return !((0 != response[0]) && (ldt.getTime() >= serverTime));
    }

    /**
     * Selects 3F01 and then reads file 0x15. Each step checks the trailer marker and throws
     * APDU_EXECUTE_FAILED on a bad reply.
     */
    @Override
    public final String getCardType() throws BusinessException {

        //选择 3F01
        byte[] response = sendApdu(new byte[]{
                0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x3F, 0x01
        });

        // When the select fails, it logs a warning with the reply in hex and then throws.
        if (!FM_Bytes.hasTrailerMarker(response)) {
            if (logger != null)
                logger.warn(className, new StringBuilder(FM_Shorts.unscrambleShortsText(4, 2, "")).append(FM_Bytes.toHex(response)).toString());

            throw new BusinessException(FM_Exception.FM_Exception(1, 77, ""), BusinessException.ErrorMessage.APDU_EXECUTE_FAILED);
        }


        //读取0x15文件
        response = sendApdu(new byte[]{
                0x00, (byte) 0xB0, (byte) 0x95, 0x00, 0x00
        });
        // Checks the file 0x15 reply before its length.
        if (!FM_Bytes.hasTrailerMarker(response)) {
            if (logger != null)
                logger.warn(className, new StringBuilder(CRCUtil.unscrambleCrcText(6, "")).append(FM_Bytes.toHex(response)).toString());

            throw new BusinessException(FM_Utils.unscrambleUtilsText(3, 81, ""), BusinessException.ErrorMessage.APDU_EXECUTE_FAILED);
        }
        // The file 0x15 reply must hold at least 29 bytes; shorter replies are logged in hex and
        // then thrown.
        if (response.length < 29) {
            if (logger != null)
                logger.warn(className, new StringBuilder(FM_Bytes.unscrambleBytesText("", 1, 60)).append(FM_Bytes.toHex(response)).toString());

            throw new BusinessException(FM_CN.unscrambleCnText("", 5), BusinessException.ErrorMessage.APDU_EXECUTE_FAILED);
        }

        String cardRawType = FM_Bytes.toHex(new byte[]{});
        return cardRawType;
    }


}
