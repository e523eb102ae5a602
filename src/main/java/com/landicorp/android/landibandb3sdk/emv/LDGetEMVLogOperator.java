/*
 * Fetches stored trade records through a FrameCodec in one start call. If an AID hex string is
 * set, it is encoded at position 0 before writeAll fills a buffer, and the status of that encoding
 * is not checked. Status 0 parses the buffer into LDEMVTradeRecord objects; any other status
 * returns null. getLength is called in the constructor and getType at the end of start.
 */
package com.landicorp.android.landibandb3sdk.emv;

import com.landicorp.android.landibandb3sdk.emv.bean.LDEMVTradeRecord;
import com.landicorp.android.landibandb3sdk.services.FrameCodec;
import com.landicorp.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class LDGetEMVLogOperator {
    private String TAG = this.getClass().getSimpleName();
    private String mAID;
    private FrameCodec mProxy;

    public LDGetEMVLogOperator(FrameCodec proxy) {
        mProxy = proxy;
        mProxy.getLength();
    }

    public String getAID() {
        return mAID;
    }

    public void setAID(String aid) {
        mAID = aid;
    }

    public List start() {
        if (mAID != null) {
            byte[] aid = ByteUtils.hex2byte(mAID);
            mProxy.encodeBytesAt(aid, 0);
        }
        List list = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int status = mProxy.writeAll(os);
        switch (status) {
            case 0:
                list = LDEMVTradeRecord.generateCandidateAIDsFromLandiBytes(os.toByteArray());
                break;
            default:
                break;
        }
        mProxy.getType();
        return list;
    }


}
