/*
 * Reads a card's account data through a FrameCodec in a single call to start. start sends the
 * current time to writeBlock; when the status is 4, the response is parsed into candidate AIDs.
 * getAssignAIDInfo then sends the 1-based index of the wanted AID with writeInt, parses the reply
 * into account fields, and reads a block of tag data with readBytes. The constructor calls
 * getLength and start ends with getType; a null result means some step did not return the status
 * it needs.
 */
package com.landicorp.android.landibandb3sdk.emv;

import com.landicorp.android.landibandb3sdk.emv.bean.LDCandidateAID;
import com.landicorp.android.landibandb3sdk.emv.bean.LDCardHolderAuthenticationData;
import com.landicorp.android.landibandb3sdk.emv.bean.LDEMVAccountInfo;
import com.landicorp.android.landibandb3sdk.services.FrameCodec;
import com.landicorp.android.landibandb3sdk.utils.DateUtils;
import com.landicorp.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LDEMVGetInfoOperator {

    private String TAG = this.getClass().getSimpleName();
    private String mAID;
    private FrameCodec mProxy;
    /**
     * Filled by start and read by getAssignAIDInfo, so it only holds data once start has parsed a
     * candidate list.
     */
    private List mLDCandidateAIDs;

    public LDEMVGetInfoOperator(FrameCodec proxy) {
        mProxy = proxy;
        mProxy.getLength();
    }

    public String getAID() {
        return mAID;
    }

    public void setAID(String aid) {
        mAID = aid;
    }

    public LDEMVAccountInfo start() {
        LDEMVAccountInfo result = null;

        // The twelve-digit time string is read as hex, two digits per byte, giving six bytes.
        byte[] date = ByteUtils.hex2byte((DateUtils.currentDateWithFormat("yyMMddHHmmss")));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int status = mProxy.writeBlock(0, 0, date, 0, os);
        switch (status) {
            case 4:
                // the device returned the list of candidate applications
                mLDCandidateAIDs = getCandidateAIDs(os);
                // If parsing yields null, no AID is chosen and start returns null.
                if (mLDCandidateAIDs != null) {
                    result = getAssignAIDInfo();
                }
                break;
            default:
                break;
        }
        mProxy.getType();
        return result;
    }

    private List getCandidateAIDs(ByteArrayOutputStream os) {
        List list = LDCandidateAID.generateCandidateAIDsFromLandiBytes(os.toByteArray());
        return list;
    }


    private LDEMVAccountInfo getAssignAIDInfo() {
        LDEMVAccountInfo accountInfo = new LDEMVAccountInfo();
        // 1-based position of the wanted AID in the candidate list
        int AIDIndex = 1;
        // With no AID set, the index stays 1 and the first candidate is used; if no candidate
        // matches, the loop runs to the end, so with three candidates and no match the value sent
        // is 4.
        if (mAID != null) {
            for (Iterator iterator = mLDCandidateAIDs.iterator(); iterator.hasNext(); ) {
                LDCandidateAID lDCandidateAID = (LDCandidateAID) iterator.next();
                if (Arrays.equals(lDCandidateAID.getAID(), ByteUtils.hex2byte(mAID))) {
                    break;
                }
                AIDIndex++;
            }
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int status = mProxy.writeInt(AIDIndex, os);
        // Statuses 1, 4 and 255 give null, 2 fills the account fields, and any other status
        // returns an LDEMVAccountInfo with no fields set.
        switch (status) {
            case 1:
            case 4:
            case 255:
                return null;
            case 2:
                LDCardHolderAuthenticationData data = new LDCardHolderAuthenticationData();
                try {
                    data.generateFromLandiBytes(os.toByteArray());
                    accountInfo.setPan(data.getPan());
                    accountInfo.setPanSN(data.getPanSN());
                    accountInfo.setExpireDate(data.getExpireDate());
                    accountInfo.setOfflineBalance(data.getOfflineBalance());
                    accountInfo.setSecondTrackData(data.getSecondTrackData());
                    accountInfo.setCurrencyCode(data.getCurrencyCode());
                    ByteArrayOutputStream os1 = new ByteArrayOutputStream();
                    // EMV tags read for the field 55 data
                    byte[] tags = ByteUtils.hex2byte("9F269F279F109F379F36959a9c9F025F2A829F1A9F039F339F349F359F1E849F099F41");
                    // The tag data is stored only when readBytes returns 0; otherwise the whole
                    // result is dropped.
                    status = mProxy.readBytes(tags, os1);
                    if (status == 0)
                        accountInfo.setField55Data(os1.toByteArray());
                    else
                        return null;
                } catch (Exception e) {
                    // A parse failure from generateFromLandiBytes or a setter discards the partly
                    // filled result.
                    return null;
                }
                break;
            default:
                break;
        }
        return accountInfo;
    }


}
