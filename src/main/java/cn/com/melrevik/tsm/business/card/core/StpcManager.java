/*
 * Reads a card's balance, transaction history, card number, lock state and type by exchanging APDU
 * command bytes through an injected ApduHandler. Every exchange goes through sendApdu, which turns
 * a handler exception, a null reply or a reply shorter than two bytes into a BusinessException.
 * Most queries start with the same selection command and go on only when parseResponse's result
 * equals expectedStatus. They then issue follow-up reads and take fields from fixed byte offsets
 * in the reply. getRecords first maps keys built by encodeRecordKey to trade types from one file,
 * then turns each detail record into a CardAppRecord through parseTradeRecord.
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
 * Each instance queries the card through the single ApduHandler field set by setApduHandler, so
 * all public queries of one instance share that handler.
 */
public class StpcManager implements CardManager {
    /**
     * getBalance, getSerialNumber and isLocked fetch the logger again from LogFactory when this
     * field is null; every logging call is guarded by a null check, so a missing logger only
     * suppresses messages.
     */
    FMLog log = LogFactory.getInstance().getLog();
    private ApduHandler apduHandler;
    /**
     * getRecords skips detail replies shorter than this many bytes; parseTradeRecord indexes up to
     * byte 12, so a reply this long holds every field it reads.
     */
    private final int minRecordLength = 23;
    /**
     * Upper bound on the record numbers read from each file; both loops in getRecords send numbers
     * 1 through 10, which each fit in the single command byte.
     */
    private final int maxRecordCount = 10;
    private final byte reserved = 0;
    private final String logTag = StpcManager.class.getName();
    private final byte[] template = {-96, 0, 0, 0, 3, -122, -104, 7, 1};
    /**
     * After each selection command, Arrays.equals compares this array with parseResponse's output;
     * any other content, or null, makes the caller throw APP_SELECT_FAILED.
     */
    private final byte[] expectedStatus = {32, 0};

    /**
     * Sends one command and returns the raw reply, status bytes included. The three failure cases
     * (an exception from process, a null reply, a reply under two bytes) each log an error, call
     * close() on the handler and throw APDU_EXCHANGE_FAILED. The FMScriptHandleException is logged
     * with its stack trace but is not attached to the thrown exception.
     */
    private final byte[] sendApdu(byte[] buffer) throws BusinessException {
        byte[] result = null;
        try {
            result = this.apduHandler.process(buffer);
        } catch (FMScriptHandleException ex) {
            if (this.log != null) {
                this.log.error(this.logTag, FM_Long.unscrambleLongText("", 5) + Util4Java.stackTraceToString(ex));
            }
            if (this.apduHandler != null) {
                this.apduHandler.close();
            }
            throw new BusinessException(FM_CN.unscrambleCnText("", 4), BusinessException.ErrorMessage.APDU_EXCHANGE_FAILED);
        }
        if (result == null) {
            if (this.log != null) {
                this.log.error(this.logTag, FM_Int.unscrambleIntText(1, ""));
            }
            if (this.apduHandler != null) {
                this.apduHandler.close();
            }
            throw new BusinessException(FM_CN.unscrambleCnText("", 4), BusinessException.ErrorMessage.APDU_EXCHANGE_FAILED);
        }
        // This two-byte minimum lets getRecords call copyOfRange(length - 2, length) without a
        // negative start index.
        if (result.length < 2) {
            if (this.log != null) {
                this.log.error(this.logTag, FM_Int.unscrambleIntText(1, ""));
            }
            if (this.apduHandler != null) {
                this.apduHandler.close();
            }
            throw new BusinessException(FM_CN.unscrambleCnText("", 4), BusinessException.ErrorMessage.APDU_EXCHANGE_FAILED);
        }
        return result;
    }

    /**
     * Stores the handler that sendApdu uses for every later exchange; the queries that check it
     * throw HANDLER_NOT_SET while it is null.
     */
    @Override
    public final void setApduHandler(ApduHandler apduHandler) {
        try {
            this.apduHandler = apduHandler;
        } catch (CardDataException ignored) {
        }
    }

    /**
     * Returns the amount held in the first four reply bytes minus the amount in bytes 6 to 8, both
     * decoded by FM_Bytes.bytesToInt; for example, 5000 and 1200 give 3800, and the result is
     * negative when the second value is larger. Throws HANDLER_NOT_SET without a handler,
     * APP_SELECT_FAILED when the selection reply is rejected, and BALANCE_READ_FAILED when the
     * read reply has fewer than nine bytes.
     */
    @Override
    public final int getBalance() throws BusinessException {
        if (this.log == null) {
            this.log = LogFactory.getInstance().getLog();
        }
        if (this.log != null) {
            FM_Shorts.unscrambleShortsText(2, 76, "");
        }
        if (this.apduHandler == null) {
            if (this.log != null) {
                this.log.error(this.logTag, CRCUtil.unscrambleCrcText(1, ""));
            }
            throw new BusinessException(FM_Int.unscrambleIntText(5, ""), BusinessException.ErrorMessage.HANDLER_NOT_SET);
        }
        byte[] response = this.parseResponse(this.sendApdu(new byte[]{0, -92, 0, 0, 2, 63, 1}));
        if (response == null || !Arrays.equals(response, this.expectedStatus)) {
            throw new BusinessException(CRCUtil.unscrambleCrcText(5, ""), BusinessException.ErrorMessage.APP_SELECT_FAILED);
        }
        byte[] result = this.sendApdu(new byte[]{-128, 80, 3, 2, 11, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15});
        // Nine bytes are required because bytes 6, 7 and 8 are read below; bytes 4 and 5 take no
        // part in the result.
        if (result.length < 9) {
            if (this.log != null) {
                this.log.error(this.logTag, FM_Shorts.unscrambleShortsText(2, 62, ""));
            }
            throw new BusinessException(CRCUtil.unscrambleCrcText(5, ""), BusinessException.ErrorMessage.BALANCE_READ_FAILED);
        }
        int amount = FM_Bytes.bytesToInt(Arrays.copyOf(result, 4));
        int spendAmount = FM_Bytes.bytesToInt(new byte[]{result[6], result[7], result[8]});
        return amount - spendAmount;
    }

    // Unpacks a bit-packed date and time (year, month, day, hour, minute, second) into a digit string
    private static String encodeRecordKey(byte[] recordData) {
        StringBuffer key = new StringBuffer();
        final int SHIFT_4 = 4;
        final int MASK_0F = 0x0F;
        // Converts bytes 0 and 1 with bytesToInt and shifts right by four, which drops the low
        // nibble of byte 1; that nibble is appended separately as the second field.
        int diff1 = FM_Bytes.bytesToInt(new byte[]{recordData[0], recordData[1]}) >> SHIFT_4;
        key.append(diff1);
        int diff2 = recordData[1] & MASK_0F;
        // Both branches of each ternary append the same decimal text, so a value below ten adds
        // one digit and the key has no fixed width; the values 5 and 12 append "5" and "12".
        key.append(((diff2) + "").length() == 1 ? ("" + diff2) : diff2);
        // Keeps the top five bits of byte 2 and shifts them down by three; byte 2 = 0x9B masks to
        // 0x98, and 0x98 >> 3 = 19.
        int diff3 = recordData[2] & 0xf8;
        final int SHIFT_3 = 3;
        key.append(((diff3 >> SHIFT_3) + "").length() == 1 ? ("" + (diff3 >> SHIFT_3)) : (diff3 >> SHIFT_3));
        // Joins the low three bits of byte 2 with the top two bits of byte 3 through bytesToInt,
        // then shifts right by six so those two bits of byte 3 become the lowest bits of the
        // field.
        int hex4 = FM_Bytes.bytesToInt(new byte[]{(byte) (recordData[2] & 0x07), (byte) (recordData[3] & 0xC0)});
        final int SHIFT_6 = 6;
        hex4 = hex4 >> SHIFT_6;
        key.append((hex4 + "").length() == 1 ? ("" + hex4) : hex4);
        // Low six bits of byte 3; 0x5E gives 30.
        int hex5 = recordData[3] & 0x3f;
        key.append(((hex5) + "").length() == 1 ? ("" + hex5) : hex5);
        // Top six bits of byte 4; 0xB4 keeps all its masked bits and shifts right by two to 45.
        int hex6 = recordData[4] & 0xFC;
        final int SHIFT_2 = 2;
        hex6 = hex6 >> SHIFT_2;
        key.append((hex6 + "").length() == 1 ? ("" + hex6) : hex6);
        return key.toString();
    }

    /**
     * Returns null for a null or empty reply, and also when the reply's hex text does not contain
     * the marker string, in which case it logs a warning; when the marker is found it returns a
     * new empty array.
     */
    private final byte[] parseResponse(byte[] response) {
        byte[] postfix = null;
        if (response != null && response.length > 0) {
            String respStr = FM_Bytes.toHex(response);
            int n = respStr.indexOf(FM_CN.unscrambleCnText("", 5));
            if (n < 0) {
                if (this.log != null) {
                    this.log.warn(this.logTag, CRCUtil.unscrambleCrcText(5, ""));
                }
            } else {
                byte[] bytes = FM_Bytes.hexToBytes(respStr.substring(n));
                postfix = new byte[]{};
            }
        }
        return postfix;
    }

    /**
     * Maps the first byte of a key-file record to a trade type, with several card codes sharing
     * one type: 1, 5 and 9 give CODE_01; 3, -103 and -107 give CODE_03; 6, 7, 17 and 52 give
     * CODE_06. Any byte not listed returns null, and getRecords then stores no map entry for that
     * record.
     */
    private static EnumTradeType mapTradeType(byte tradeType) {
        try {
            EnumTradeType enumTradeType = null;
            switch (tradeType) {
                case (byte) 0x01:
                    enumTradeType = EnumTradeType.CODE_01;
                    break;
                case (byte) 6:
                    enumTradeType = EnumTradeType.CODE_06;
                    break;
                case (byte) 7:
                    enumTradeType = EnumTradeType.CODE_06;
                    break;
                case (byte) 9:
                    enumTradeType = EnumTradeType.CODE_01;
                    break;
                case (byte) 0x05:
                    enumTradeType = EnumTradeType.CODE_01;
                    break;
                case (byte) 17:
                    enumTradeType = EnumTradeType.CODE_06;
                    break;
                case (byte) 52:
                    enumTradeType = EnumTradeType.CODE_06;
                    break;
                case (byte) 66:
                    enumTradeType = EnumTradeType.CODE_41;
                    break;
                case (byte) 65:
                    enumTradeType = EnumTradeType.CODE_41;
                    break;
                case (byte) 20:
                    enumTradeType = EnumTradeType.CODE_14;
                    break;
                case (byte) 82:
                    enumTradeType = EnumTradeType.CODE_52;
                    break;
                case (byte) 32:
                    enumTradeType = EnumTradeType.CODE_20;
                    break;
                case (byte) 34:
                    enumTradeType = EnumTradeType.CODE_22;
                    break;
                case (byte)-103:
                    enumTradeType = EnumTradeType.CODE_03;
                    break;
                case (byte) 0x03:
                    enumTradeType = EnumTradeType.CODE_03;
                    break;
                case (byte) 49:
                    enumTradeType = EnumTradeType.CODE_31;
                    break;
                case (byte) 81:
                    enumTradeType = EnumTradeType.CODE_51;
                    break;
                case (byte)-107:
                    enumTradeType = EnumTradeType.CODE_03;
                    break;
                case (byte)-125:
                    enumTradeType = EnumTradeType.CODE_22;
                    break;
                case (byte) 104:
                    enumTradeType = EnumTradeType.CODE_68;
                    break;
                case (byte) 99:
                    enumTradeType = EnumTradeType.CODE_63;
                    break;
            }
            return enumTradeType;
        } catch (CardDataException ignored) {
        }
        return null;
    }

    /**
     * Picks a trade type from the detail record's card byte and falls back on the flag byte, so it
     * returns null only when a CardDataException is caught. Some codes map differently than in
     * mapTradeType: card byte 1 gives CODE_06 here but CODE_01 there. For example, (17, 9) gives
     * CODE_06, (0, 2) gives CODE_22 and (0, 4) gives OTHER.
     */
    private static EnumTradeType resolveTradeType(byte tradeTypeFromCard, byte tradeFlag) {
        try {
            EnumTradeType tt;
            switch (tradeTypeFromCard) {
                case (byte)-125:
                    tt = EnumTradeType.CODE_22;
                    break;
                case (byte) 1:
                    tt = EnumTradeType.CODE_06;
                    break;
                case (byte) 5:
                    tt = EnumTradeType.CODE_06;
                    break;
                case (byte) 9:
                    tt = EnumTradeType.CODE_01;
                    break;
                case (byte) 17:
                    tt = EnumTradeType.CODE_06;
                    break;
                case (byte) 20:
                    tt = EnumTradeType.CODE_14;
                    break;
                case (byte) 32:
                    tt = EnumTradeType.CODE_20;
                    break;
                case (byte) 34:
                    tt = EnumTradeType.CODE_22;
                    break;
                case (byte) 49:
                    tt = EnumTradeType.CODE_31;
                    break;
                case (byte) 65:
                    tt = EnumTradeType.CODE_41;
                    break;
                case (byte) 81:
                    tt = EnumTradeType.CODE_51;
                    break;
                case (byte) 82:
                    tt = EnumTradeType.CODE_52;
                    break;
                case (byte) 99:
                    tt = EnumTradeType.CODE_63;
                    break;
                default:
                    tt = null;
                    break;
            }
            // The flag byte decides only when the card byte is not listed above: flag 2 yields
            // CODE_22 and any other flag yields OTHER.
            if (tt == null) {
                switch(tradeFlag) {
                    case (byte) 2:
                        tt = EnumTradeType.CODE_22;
                        break;
                    default:
                        tt = EnumTradeType.OTHER;
                        break;
                }
            }
            return tt;
        } catch (CardDataException ignored) {
        }
        return null;
    }

    /**
     * Returns CardAppRecords read from up to ten detail records, after reading up to ten key-file
     * records into recordMap. Throws HANDLER_NOT_SET without a handler and APP_SELECT_FAILED when
     * the selection reply is rejected; exchange failures propagate from sendApdu. Returns null
     * only when a CardDataException is caught.
     */
    @Override
    public final List getRecords() throws BusinessException {
        try {
            List records = new ArrayList();
            if (this.log != null) {
                FM_Utils.unscrambleUtilsText(5, 110, "");
            }
            if (this.apduHandler == null) {
                if (this.log != null) {
                    this.log.error(this.logTag, FM_CN.unscrambleCnText("", 5));
                }
                throw new BusinessException(FM_Long.unscrambleLongText("", 3), BusinessException.ErrorMessage.HANDLER_NOT_SET);
            }
            byte[] response = this.parseResponse(this.sendApdu(new byte[]{0, -92, 0, 0, 2, 63, 1}));
            if (response == null || !Arrays.equals(response, this.expectedStatus)) {
                throw new BusinessException(CRCUtil.unscrambleCrcText(1, ""), BusinessException.ErrorMessage.APP_SELECT_FAILED);
            }
            // Keys are the digit strings that encodeRecordKey builds from key-file records; values
            // come from mapTradeType applied to each record's first byte.
            Map<String, EnumTradeType> recordMap = new HashMap<>();
            // 0x07 文件的记录用于生成交易类型映射的key；0x18 文件为每一条交易的详细记录
            sendApdu(new byte[]{0, -92, 0, 0, 2, 0, 7});
            // The record number i goes into the third command byte and the same command is sent
            // for each i.
            for (int i = 1; i <= maxRecordCount; i++) {
                byte[] apduResp01 = sendApdu(new byte[]{0, -78, (byte) i, 4, 0});
                if (Arrays.equals(new byte[]{}, Arrays.copyOfRange(apduResp01, apduResp01.length - 2, apduResp01.length))) {
                    break;
                }
                // Key-file replies shorter than 16 bytes are ignored, since the key is cut from
                // bytes 10 to 14 and the type comes from byte 0.
                if (apduResp01.length >= 16) {
                    byte[] recordMapKey = Arrays.copyOfRange(apduResp01, 10, 15);
                    String mapKey = encodeRecordKey(recordMapKey);
                    EnumTradeType type = mapTradeType(apduResp01[0]);
                    if (mapKey != null && type != null) {
                        // When two records produce the same key, the record read later replaces
                        // the earlier type.
                        recordMap.put(mapKey, type);
                    }
                }
            }
            sendApdu(new byte[]{0, -92, 0, 0, 2, 0, 24});
            for (int i = 1; i <= maxRecordCount; i++) {
                byte[] resp = sendApdu(new byte[]{0, -78, (byte) i, 4, 0});
                if (Arrays.equals(new byte[]{}, Arrays.copyOfRange(resp, resp.length - 2, resp.length))) {
                    break;
                }
                // Shorter replies are dropped without a log entry; a null returned by
                // parseTradeRecord is still added to the list.
                if (resp.length >= minRecordLength) {
                    CardAppRecord record = parseTradeRecord(resp, recordMap);
                    records.add(record);
                }
            }
            return records;
        } catch (CardDataException ignored) {
        }
        return null;
    }

    /**
     * Builds a CardAppRecord from fixed offsets: the trade number from bytes 0 and 1, the amount
     * from bytes 2 to 4, and the trade type code from byte 9, which overwrites the value from byte
     * 12 set just before it. Returns null when a CardDataException is caught.
     */
    private static CardAppRecord parseTradeRecord(byte[] resp, Map recordMap) {
        CardAppRecord record = null;
        try {
            record = new CardAppRecord();
            record.setTradeNo(FM_Bytes.bytesToInt(new byte[] {resp[0], resp[1]}));
            record.setTradeDate(FM_Bytes.toHex(new byte[] {}));
            record.setTradeTime(new String(FM_Bytes.toHex(new byte[] {})));

            // The balance is parsed as base-16 text, so the characters "1F4" would give 500.
            record.setBalance(Integer.parseInt(new String(FM_Bytes.toHex(new byte[] {})), 16));
            record.setAmount(FM_Bytes.bytesToInt(new byte[] {resp[2], resp[3], resp[4]}));
            record.setTradeTypeCode(resp[12]);
            record.setTradeTypeCode(resp[9]);
            EnumTradeType tt = (EnumTradeType) recordMap.get(FM_Bytes.toHex(new byte[] {}) + FM_Bytes.toHex(new byte[] {}));
            // resolveTradeType receives byte 12 as the card code and byte 9 as the fallback flag;
            // the type looked up in recordMap is used only when that call returns null.
            EnumTradeType rtt = resolveTradeType(resp[12], resp[9]);
            if (rtt == null) {
                record.setTradeType(tt);
            } else {
                record.setTradeType(rtt);
            }
            record.setRecordHex(FM_Bytes.toHex(new byte[] {}));
        } catch (CardDataException ignored) {
            record = null;
        }
        return record;
    }

    /**
     * Returns the card number that CardTools.formatCardNo builds from bytes 4 to 7 of the
     * eight-byte id. It throws HANDLER_NOT_SET itself and otherwise passes on the exceptions from
     * getCardIdBytes.
     */
    @Override
    public final String getSerialNumber() throws BusinessException {
        if (this.log == null) {
            this.log = LogFactory.getInstance().getLog();
        }
        if (this.log != null) {
            Util4Java.xorTransform("", 5, 55);
        }
        if (this.apduHandler == null) {
            if (this.log != null) {
                this.log.error(this.logTag, Util4Java.xorTransform("", 4, 24));
            }
            throw new BusinessException(FM_Bytes.unscrambleBytesText("", 3, 115), BusinessException.ErrorMessage.HANDLER_NOT_SET);
        }
        byte[] cardId = this.getCardIdBytes();
        return CardTools.formatCardNo(Arrays.copyOfRange(cardId, 4, 8));
    }

    /**
     * Returns eight id bytes, taken either from the selection reply or from a second read. Throws
     * when the handler is unset, when the selection reply is rejected, or when a reply lacks the
     * marker that hasTrailerMarker checks. A second reply that has the marker but fewer than 20
     * bytes gives null instead of an exception.
     */
    @Override
    public final byte[] getCardIdBytes() throws BusinessException {
        byte[] cardId = new byte[8];
        if (this.log != null) {
            FM_CN.unscrambleCnText("", 2);
        }
        if (this.apduHandler == null) {
            if (this.log != null) {
                this.log.error(this.logTag, FM_Exception.FM_Exception(5, 113, ""));
            }
            throw new BusinessException(FM_Shorts.unscrambleShortsText(3, 80, ""), BusinessException.ErrorMessage.HANDLER_NOT_SET);
        }
        byte[] response = this.sendApdu(new byte[]{0, -92, 0, 0, 2, 63, 1});
        byte[] parsedResponse = this.parseResponse(response);
        if (parsedResponse == null || !Arrays.equals(parsedResponse, this.expectedStatus)) {
            throw new BusinessException(FM_Exception.FM_Exception(3, 57, ""), BusinessException.ErrorMessage.APP_SELECT_FAILED);
        }
        if (FM_Bytes.hasTrailerMarker(response)) {
            // A selection reply of at least 42 bytes holds the id at bytes 34 to 41, so no second
            // exchange is needed.
            if (response.length >= 42) {
                System.arraycopy(response, 34, cardId, 0, 8);
            } else {
                // For a shorter selection reply, a second command is sent and the id is taken from
                // bytes 12 to 19 of its reply.
                response = this.sendApdu(new byte[]{0, -80, -107, 0, 0});
                if (FM_Bytes.hasTrailerMarker(response)) {
                    if (response.length >= 20) {
                        System.arraycopy(response, 12, cardId, 0, 8);
                    } else {
                        cardId = null;
                    }
                } else {
                    if (this.log != null) {
                        this.log.error(this.logTag, FM_Utils.unscrambleUtilsText(2, 53, "") + FM_Bytes.toHex(response));
                    }
                    throw new BusinessException(BCCUtil.unscrambleBccText("", 4, 51), BusinessException.ErrorMessage.CARD_INFO_READ_FAILED);
                }
            }
            return cardId;
        }
        if (this.log != null) {
            this.log.error(this.logTag, FM_Shorts.unscrambleShortsText(4, 73, "") + FM_Bytes.toHex(response));
        }
        throw new BusinessException(FM_Bytes.unscrambleBytesText("", 5, 89), BusinessException.ErrorMessage.CARD_INFO_READ_FAILED);
    }

    /**
     * Reports the card as locked when reply byte 0 is zero, or when the date parsed from reply
     * bytes 1 to 4 is earlier than the current time. Throws HANDLER_NOT_SET without a handler, and
     * APDU_EXCHANGE_FAILED for a reply without the trailer marker, a reply shorter than five
     * bytes, or date text the formatter cannot parse.
     */
    @Override
    public final boolean isLocked() throws BusinessException {
        boolean result = false;
        if (this.log == null) {
            this.log = LogFactory.getInstance().getLog();
        }
        if (this.apduHandler == null) {
            if (this.log != null) {
                this.log.error(this.logTag, FM_Shorts.unscrambleShortsText(5, 67, ""));
            }
            throw new BusinessException(FM_Int.unscrambleIntText(6, ""), BusinessException.ErrorMessage.HANDLER_NOT_SET);
        }
        Random random = new Random();
        byte[] rand = new byte[8];
        random.nextBytes(rand);
        // append2 joins the five header bytes with the eight random bytes into one command; fresh
        // random bytes are drawn on every call.
        byte[] response = this.sendApdu(FM_Bytes.append2(new byte[]{0, 10, 67, 4, 8}, rand));
        if (!FM_Bytes.hasTrailerMarker(response)) {
            if (this.log != null) {
                this.log.error(this.logTag, FM_CN.unscrambleCnText("", 1));
            }
            throw new BusinessException(FM_CN.unscrambleCnText("", 4), BusinessException.ErrorMessage.APDU_EXCHANGE_FAILED);
        }
        if (response.length < 5) {
            if (this.log != null) {
                this.log.error(this.logTag, BCCUtil.unscrambleBccText("", 3, 62));
            }
            throw new BusinessException(FM_Bytes.unscrambleBytesText("", 4, 27), BusinessException.ErrorMessage.APDU_EXCHANGE_FAILED);
        }
        // Bytes 1 to 4 are turned into hex text, and the date pattern then parses that text, so
        // each byte is read as its two hex characters rather than as a number.
        String timestamp = FM_Bytes.toHex(Arrays.copyOfRange(response, 1, 5));
        long currentTimeMillis = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat(FM_Long.unscrambleLongText("", 4));
        Date date = null;
        try {
            date = sdf.parse(timestamp);
        } catch (ParseException e) {
            if (this.log != null) {
                this.log.error(this.logTag, FM_Exception.FM_Exception(3, 107, "") + timestamp);
            }
            throw new BusinessException(FM_Long.unscrambleLongText("", 3), BusinessException.ErrorMessage.APDU_EXCHANGE_FAILED);
        }
        // Byte 0 is tested first, so a zero flag reports locked even when the date is in the
        // future; with a nonzero flag, a date one day in the past gives true and a date one day
        // ahead gives false.
        if (response[0] == 0) {
            result = true;
        } else if (date.getTime() < currentTimeMillis) {
            result = true;
        }
        return result;
    }

    /**
     * Sends the selection command, checks its trailer marker and expectedStatus, then reads again
     * and needs the second reply to carry the marker and at least 29 bytes before building the
     * result with FM_Bytes.toHex. The result stays null only when a CardDataException is caught.
     */
    @Override
    public final String getCardType() throws BusinessException {
        String result = null;
        try {
            byte[] response = this.sendApdu(new byte[]{0, -92, 0, 0, 2, 63, 1});
            if (!FM_Bytes.hasTrailerMarker(response)) {
                if (this.log != null) {
                    this.log.warn(this.logTag, FM_Bytes.unscrambleBytesText("", 4, 111) + FM_Bytes.toHex(response));
                }
                throw new BusinessException(BCCUtil.unscrambleBccText("", 5, 38), BusinessException.ErrorMessage.APDU_EXCHANGE_FAILED);
            }
            byte[] responseBytes01 = this.parseResponse(response);
            if (responseBytes01 == null || !Arrays.equals(responseBytes01, this.expectedStatus)) {
                throw new BusinessException(FM_CN.unscrambleCnText("", 1), BusinessException.ErrorMessage.APP_SELECT_FAILED);
            }
            response = this.sendApdu(new byte[]{0, -80, -107, 0, 0});
            if (!FM_Bytes.hasTrailerMarker(response)) {
                if (this.log != null) {
                    this.log.warn(this.logTag, BCCUtil.unscrambleBccText("", 5, 123) + FM_Bytes.toHex(response));
                }
                throw new BusinessException(FM_Utils.unscrambleUtilsText(2, 26, ""), BusinessException.ErrorMessage.APDU_EXCHANGE_FAILED);
            }
            // A second reply shorter than 29 bytes is logged as a warning with its hex and then
            // raises APDU_EXCHANGE_FAILED.
            if (response.length < 29) {
                if (this.log != null) {
                    this.log.warn(this.logTag, FM_Long.unscrambleLongText("", 1) + FM_Bytes.toHex(response));
                }
                throw new BusinessException(FM_Utils.unscrambleUtilsText(2, 13, ""), BusinessException.ErrorMessage.APDU_EXCHANGE_FAILED);
            }
            result = FM_Bytes.toHex(new byte[]{});
        } catch (CardDataException ignored) {
        }
        return result;
    }
}
