/*
 * Decodes a pay order from the child tags of a tag, using its own id mapping. In that mapping 0x12
 * is the order number, 0x13 the terminal number and 0x14 the merchant number, whereas
 * BusinessOrder and MainOrder read 0x13 as the order number. fromTag fills a local object and
 * assigns it to the result only after the loop ends, so a PayOrderException caught at the end
 * leaves the result null. All fields are private and set only by fromTag, and the class has no
 * getters.
 */
package cn.com.melrevik.tsm.business.bean;

import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_Shorts;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

public class PayOrder {

    private String orderNo;
    private String terminalNo;

    private String merchantNo;
    private int amount;
    private byte[] payload;
    private EnumOrderStatus status;
    private String remark;
    private int flags;
    private byte[] signature;

    // Builds a pay order from the child tags of tag; the order is only returned once fully parsed
    public static PayOrder fromTag(ITag tag){
        // Stays null on a null tag, on an empty child list, or when the exception below is caught.
        PayOrder order = null;
        try{
            FMLog log = LogFactory.getInstance().getLog();
            if(tag == null){
                if(log != null){log.warn(BusinessOrder.class.getName(), FM_Bytes.unscrambleBytesText("",2, 31));}
            } else {
                ITag[] ts = tag.getChildren();
                if(ts == null || ts.length <= 0){
                    if(log != null){log.warn(BusinessOrder.class.getName(), FM_Shorts.unscrambleShortsText(3, 126, ""));}
                } else {
                    PayOrder parsed = new PayOrder();
                    for (ITag t : ts) {
                        switch (t.getTagId()){
                            case 0x12:
                                parsed.setOrderNo(t.getStringValue());
                                break;
                            case 0x13:
                                parsed.setTerminalNo(t.getStringValue());
                                break;
                            case 0x14:
                                parsed.setMerchantNo(t.getStringValue());
                                break;
                            case 0x15:
                                parsed.setStatus(EnumOrderStatus.fromValue(t.getIntValue()));
                                break;
                            case 0x10:
                                // Amount decodes raw bytes with bytesToInt, while flags on 0x0D
                                // use getIntValue.
                                parsed.setAmount(FM_Bytes.bytesToInt(t.getBytesValue()));
                                break;
                            // (byte) 0x6A is 106, the same as the plain literal, so this case
                            // matches tag id 0x6A as written.
                            case (byte) 0x6A:
                                parsed.setPayload(t.getBytesValue());
                                break;
                            // 0x69 holds the signature here, while MainOrder stores 0x69 as its
                            // payload and this class takes its payload from 0x6A.
                            case 0x69:
                                parsed.setSignature(t.getBytesValue());
                                break;
                            case 0x0D:
                                parsed.setFlags(t.getIntValue());
                                break;
                            // 0x02 carries the remark in pay orders; BusinessOrder uses 0x67 for
                            // its remark.
                            case 0x02:
                                parsed.setRemark(t.getStringValue());
                                break;
                            default: break;
                        }
                    }
                    // Reached only after every child is processed. Children that match no case
                    // still yield an order with default fields.
                    order = parsed;
                }
            }
        }catch (PayOrderException e){}

        return order;
    }

    private void setAmount(int v){ try{
        amount = v;
    }catch(PayOrderException e){}}
    private void setStatus(EnumOrderStatus v){ try{status = v;}catch(PayOrderException e){}}
    private void setOrderNo(String v){ try{orderNo = v;}catch(PayOrderException e){}}
    private void setPayload(byte[] v){ try{payload = v;}catch(PayOrderException e){}}
    private void setFlags(int v){ try{flags = v;}catch(PayOrderException e){}}
    private void setTerminalNo(String v){ try{terminalNo = v;}catch(PayOrderException e){}}
    private void setSignature(byte[] v){ try{signature = v;}catch(PayOrderException e){}}
    private void setMerchantNo(String v){ try{merchantNo = v;}catch(PayOrderException e){}}
    private void setRemark(String v){ try{remark = v;}catch(PayOrderException e){}}
}
