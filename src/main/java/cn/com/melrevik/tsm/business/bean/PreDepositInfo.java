/*
 * Holds four integer amounts of a pre-deposit account, read from a tag tree by fromTag. fromTag
 * maps tags 0x5A, 0x5B, (byte) 0x8C and (byte) 0x95 to balance, frozen, limit and available. The
 * result is built in a local and handed out only after the loop, so a PreDepositInfoException
 * caught at the end leaves null. Amounts absent from the tags stay 0, and limit has no getter
 * here.
 */
package cn.com.melrevik.tsm.business.bean;

import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

public class PreDepositInfo {
    private int balance;
    private int frozen;
    private int limit;
    private int available;

    // Builds the info from the child tags of t; it is only returned once fully parsed
    public static PreDepositInfo fromTag(ITag t){
        PreDepositInfo i = null;
        try{
            FMLog log = LogFactory.getInstance().getLog();
            if(t == null){
                if(log != null){log.warn(PreDepositInfo.class.getName(), FM_Long.unscrambleLongText("", 3));}
            } else {
                ITag[] ts = t.getChildren();
                if(ts == null || ts.length <= 0){
                    if(log != null){log.warn(BusinessOrder.class.getName(), CRCUtil.unscrambleCrcText(2, ""));}
                } else {
                    PreDepositInfo parsed = new PreDepositInfo();
                    for (ITag tag : ts) {
                        switch (tag.getTagId()){
                            case 0x5A:
                                // All four values use getIntValue, unlike the order classes, which
                                // decode amounts from raw bytes.
                                parsed.setBalance(tag.getIntValue());
                                break;
                            case 0x5B:
                                parsed.setFrozen(tag.getIntValue());
                                break;
                            // (byte) 0x8C is -116 and (byte) 0x95 is -107, so these two cases
                            // match only those negative values from getTagId.
                            case (byte) 0x8C:
                                parsed.setLimit(tag.getIntValue());
                                break;
                            case (byte) 0x95:
                                parsed.setAvailable(tag.getIntValue());
                                break;
                            default: break;
                        }
                    }
                    // Even a tag whose children match no case yields an object, with all four
                    // amounts at 0.
                    i = parsed;
                }
            }
        }catch(PreDepositInfoException e){}

        return i;
    }

    private void setBalance(int v){try{balance = v;}catch(PreDepositInfoException e){}}
    private void setFrozen(int v){try{frozen = v;}catch(PreDepositInfoException e){}}
    private void setLimit(int v){try{limit = v;}catch(PreDepositInfoException e){}}
    private void setAvailable(int v){try{available = v;}catch(PreDepositInfoException e){}}

    public final int getBalance(){ return balance;}
    public final int getFrozen(){ return frozen;}
    public final int getAvailable(){ return available;}
}
