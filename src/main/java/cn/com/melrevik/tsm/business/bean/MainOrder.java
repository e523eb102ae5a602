/*
 * Decodes a top-level order from a tag tree. fromTag reads the order's own fields from its direct
 * children. For the container tags 0x1B and 0x64 it goes one level deeper and decodes each
 * grandchild with BusinessOrder.fromTag or PayOrder.fromTag. Sub-orders that decode to null are
 * dropped, and the rest are appended in tag order to two lists created with the object.
 * getBusinessOrders copies the business list into an array for callers.
 */
package cn.com.melrevik.tsm.business.bean;

import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.util.FM_Bytes;

import java.util.ArrayList;
import java.util.List;

public class MainOrder {

    private String orderNo;
    private String terminalNo;
    private int amount;
    private byte[] payload;
    private EnumOrderStatus status;
    /**
     * Kept in insertion order; addBusinessOrder is its only writer here and skips nulls.
     */
    private List businessOrders = new ArrayList();
    private List payOrders = new ArrayList();

    // Builds an order with its business and pay orders from the child tags of t
    public static MainOrder fromTag(ITag t){
        // Returns null when t is null or has no children, without logging, unlike
        // BusinessOrder.fromTag, which warns.
        MainOrder order = null;
        if(t != null){
            ITag[] ts = t.getChildren();
            if(ts != null && ts.length > 0){
                order = new MainOrder();

                for (ITag tag : ts) {
                    switch (tag.getTagId()){
                        case 0x13:
                            order.setOrderNo(tag.getStringValue());
                            break;
                        case 0x14:
                            order.setTerminalNo(tag.getStringValue());
                            break;
                        case 0x15:
                            order.setStatus(EnumOrderStatus.fromValue(tag.getIntValue()));
                            break;
                        case 0x10:
                            order.setAmount(FM_Bytes.bytesToInt(tag.getBytesValue()));
                            break;
                        // Here id 0x69 is the payload, while BusinessOrder reads the same id as
                        // its signature; each class applies its own id mapping.
                        case 0x69:
                            order.setPayload(tag.getBytesValue());
                            break;
                        case 0x1B:
                            // A 0x1B child is a container in which each child is one business
                            // order. Two grandchildren under one 0x1B tag add two entries, and a
                            // missing or empty container adds nothing.
                            ITag[] ctos = tag.getChildren();
                            if(ctos != null && ctos.length > 0){
                                for (ITag cto : ctos) {
                                    BusinessOrder bo = BusinessOrder.fromTag(cto);
                                    // BusinessOrder.fromTag yields null for a grandchild with no
                                    // children, so such entries are skipped rather than stored.
                                    if(bo != null){
                                        order.addBusinessOrder(bo);
                                    }
                                }
                            }
                            break;
                        case 0x64:
                            // Pay orders under tag 0x64 follow the same pattern; PayOrder.fromTag
                            // returns null on null or empty input.
                            ITag[] ptos = tag.getChildren();
                            if(ptos != null && ptos.length> 0){
                                for (ITag pto : ptos) {
                                    PayOrder po = PayOrder.fromTag(pto);
                                    if(po != null){
                                        order.addPayOrder(po);
                                    }
                                }
                            }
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
    }catch(MainOrderException e){}}
    private void addBusinessOrder(BusinessOrder v){
        if(v != null){
            businessOrders.add(v);
        }
    }
    private void addPayOrder(PayOrder v){
        if(v != null){
            payOrders.add(v);
        }
    }
    private void setStatus(EnumOrderStatus v){ try{status = v;}catch(MainOrderException e){}}
    private void setOrderNo(String v){ try{orderNo = v;}catch(MainOrderException e){}}
    private void setPayload(byte[] v){ try{payload = v;}catch(MainOrderException e){}}
    private void setTerminalNo(String v){ try{terminalNo = v;}catch(MainOrderException e){}}
    public final BusinessOrder[] getBusinessOrders(){
        BusinessOrder[] bos = null;
        try{
            // toArray with a zero-length array returns a new BusinessOrder[] sized to the list,
            // for example length 0 when no 0x1B grandchild decoded.
            bos = (BusinessOrder[]) businessOrders.toArray(new BusinessOrder[0]);
        }catch(MainOrderException e){}
        return bos;
    }
}
