/*
 * Holds one business order decoded from a tag tree. The static fromTag walks the direct children
 * of a tag once, switches on each child's id and passes the converted value to a private setter.
 * Values are converted with FM_Bytes, or with an enum's fromValue, on the way in. Because the
 * setters are private, fromTag is the only path in this class that fills an order, and the public
 * getters then read the result. Several fields, such as sequence, flags, terminalId and the card
 * types, are filled but have no getter in this class.
 */
package cn.com.melrevik.tsm.business.bean;

import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumCardIoType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_Utils;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.io.Serializable;

public class BusinessOrder implements Serializable{

    private String orderNo;

    private String settlementNo;

    /**
     * Raw bytes taken from tag 0x11 and stored as getBytesValue returned them.
     */
    private byte[] payload;

    /**
     * Decoded from the tag's raw bytes by FM_Bytes.bytesToInt, not from getIntValue as count and
     * flags are.
     */
    private int amount;

    /**
     * Null until a child with id 0x15 is seen; then it holds whatever EnumOrderStatus.fromValue
     * returns for that tag's int.
     */
    private EnumOrderStatus status;

    private int sequence;

    /**
     * Tags 0x0F and 0x17 carry text that FM_Bytes.hexToBytes converts into this array and the
     * response array.
     */
    private byte[] challenge;

    private byte[] response;

    private int count;

    private int flags;
    private EnumCardIoType cardIoType;
    private EnumCardAppType cardAppType;
    private EnumBusinessOrderType orderType;
    private String remark;

    private byte[] extra;

    private String terminalId;

    private byte[] signature;

    // Builds an order from the child tags of t; null when t is null or has no children
    public static BusinessOrder fromTag(ITag t){
        BusinessOrder order = null;
        // The log may be absent, so each warning below first checks it for null.
        FMLog log = LogFactory.getInstance().getLog();
        if(t == null){
            if(log != null){log.warn(BusinessOrder.class.getName(), FM_Utils.unscrambleUtilsText(2, 43, ""));}
        } else {
            ITag[] ts = t.getChildren();
            // A null child array and a zero-length one are treated alike; a length is never
            // negative, so <= 0 means empty.
            if(ts == null || ts.length <= 0){
                if(log != null){log.warn(BusinessOrder.class.getName(), FM_Utils.unscrambleUtilsText(3, 58, ""));}
            } else {
                // The order is created only after children are known to exist. An order whose
                // children all have unknown ids is still returned, with every field at its
                // default.
                order = new BusinessOrder();
                for (ITag tag : ts) {
                    // Each child sets at most one field. Ids with no case fall to default and are
                    // ignored, and a later child with the same id replaces the earlier value.
                    switch (tag.getTagId()){
                        case 0x13:
                            order.setOrderNo(tag.getStringValue());
                            break;
                        case 0x14:
                            order.setSettlementNo(tag.getStringValue());
                            break;
                        case 0x15:
                            order.setStatus(EnumOrderStatus.fromValue(tag.getIntValue()));
                            break;
                        case 0x18:
                            order.setCount(tag.getIntValue());
                            break;
                        case 0x10:
                            order.setAmount(FM_Bytes.bytesToInt(tag.getBytesValue()));
                            break;
                        case 0x0F:
                            order.setChallenge(FM_Bytes.hexToBytes(tag.getStringValue()));
                            break;
                        case 0x11:
                            order.setPayload(tag.getBytesValue());
                            break;
                        case 0x16:
                            order.setSequence(FM_Bytes.bytesToInt(tag.getBytesValue()));
                            break;
                        case 0x17:
                            order.setResponse(FM_Bytes.hexToBytes(tag.getStringValue()));
                            break;
                        // (byte) 0xB1 evaluates to -79, so this case matches only when getTagId
                        // yields -79, not 177.
                        case (byte) 0xB1:
                            order.setExtra(tag.getBytesValue());
                            break;
                        case 0x48:
                            order.setOrderType(EnumBusinessOrderType.fromValue(tag.getIntValue()));
                            break;
                        case 0x0E:
                            order.setCardAppType(EnumCardAppType.fromValue(tag.getIntValue()));
                            break;
                        case 0x2F:
                            order.setCardIoType(EnumCardIoType.fromValue(tag.getIntValue()));
                            break;
                        case 0x0D:
                            order.setFlags(tag.getIntValue());
                            break;
                        // (byte) 0x67 is still 103 because it is below 0x80, so the cast leaves
                        // the value unchanged here and in the next two cases.
                        case (byte) 0x67:
                            order.setRemark(tag.getStringValue());
                            break;
                        case (byte) 0x68:
                            order.setTerminalId(tag.getStringValue());
                            break;
                        case (byte) 0x69:
                            order.setSignature(tag.getBytesValue());
                            break;
                        default: break;
                    }
                }
            }
        }
        return order;
    }

    private void setAmount(int v){ try{
        amount = v;
    }catch(BusinessOrderException e){}}

    private void setOrderType(EnumBusinessOrderType v){ try{
        orderType = v;
    }catch(BusinessOrderException e){}}

    private void setCardAppType(EnumCardAppType v){ try{
        cardAppType = v;
    }catch(BusinessOrderException e){}}

    private void setCardIoType(EnumCardIoType v){ try{
        cardIoType = v;
    }catch(BusinessOrderException e){}}

    private void setStatus(EnumOrderStatus v){ try{status = v;}catch(BusinessOrderException e){}}

    private void setOrderNo(String v){ try{orderNo = v;}catch(BusinessOrderException e){}}

    private void setPayload(byte[] v){ try{payload = v;}catch(BusinessOrderException e){}}

    private void setSequence(int v){ try{sequence = v;}catch(BusinessOrderException e){}}

    private void setSettlementNo(String v){ try{settlementNo = v;}catch(BusinessOrderException e){}}

    private void setChallenge(byte[] v){ try{challenge = v;}catch(BusinessOrderException e){}}

    private void setCount(int v){ try{count = v;}catch(BusinessOrderException e){}}

    private void setRemark(String v){ try{remark = v;}catch(BusinessOrderException e){}}

    private void setResponse(byte[] v){ try{response = v;}catch(BusinessOrderException e){}}

    private void setFlags(int v){ try{flags = v;}catch(BusinessOrderException e){}}

    private void setTerminalId(String v){ try{terminalId = v;}catch(BusinessOrderException e){}}

    private void setExtra(byte[] v){ try{extra = v;}catch(BusinessOrderException e){}}

    private void setSignature(byte[] v){ try{signature = v;}catch(BusinessOrderException e){}}

    /**
     * Getters return the stored references; getPayload, getChallenge and getSignature hand out the
     * arrays themselves, so a caller's changes show in the order.
     */
    public final String getOrderNo(){ return orderNo; }
    public final String getSettlementNo(){ return settlementNo;}
    public final byte[] getPayload(){ return payload;}
    public final int getAmount(){ return amount; }
    public final EnumOrderStatus getStatus(){return status;}
    public final byte[] getChallenge(){ return challenge;}
    public final int getCount(){ return count;}
    public final EnumBusinessOrderType getOrderType(){ return orderType;}
    public final String getRemark(){ return remark;}
    public final byte[] getSignature(){ return signature;}
}
