/*
 * Runs a card transaction as a chain of callbacks. start sends the AID and transaction data, and
 * the flow listener is asked to pick an application. The operator sends that application's index,
 * the listener authenticates the cardholder, and the operator reads tag data for online
 * authorization. After the listener returns issuer data, the operator reads two tag groups and
 * reports them in a Bundle. The operator registers itself as all three completion listeners, so
 * each listener step must call back into it to continue. mLDCandidateAIDs carries state between
 * steps. Each listed failure status ends in doProcessEMVFailed, while unlisted statuses stop the
 * flow with no callback.
 */
package com.landicorp.android.landibandb3sdk.emv;

import android.os.Bundle;
import android.util.Base64;

import com.landicorp.android.landibandb3sdk.emv.bean.LDCandidateAID;
import com.landicorp.android.landibandb3sdk.emv.bean.LDCardHolderAuthenticationData;
import com.landicorp.android.landibandb3sdk.emv.bean.LDIssueData;
import com.landicorp.android.landibandb3sdk.emv.interfaces.LDEMVFlowListener;
import com.landicorp.android.landibandb3sdk.services.FrameCodec;
import com.landicorp.android.landibandb3sdk.utils.DateUtils;
import com.landicorp.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LDEMVTradeOperator implements LDEMVFlowListener.CompleteCardholderAuthenticationListener, LDEMVFlowListener.CompleteOnlineAuthenticationListener, LDEMVFlowListener.CompleteSelectApplicationListener {

    private String TAG = this.getClass().getSimpleName();
    private String mAmount;
    private String mAID;
    private FrameCodec mProxy;
    /**
     * Stays 0 unless setTransType is called before start.
     */
    private int transType;
    /**
     * Every step dereferences this listener, so it must be set before start.
     */
    private LDEMVFlowListener mEMVFlowListener;
    /**
     * This and the next two listeners are set to this operator in the constructor, and their
     * setters are private, so callers can only read them.
     */
    private LDEMVFlowListener.CompleteSelectApplicationListener mComplteSelectApplicationListener;
    private LDEMVFlowListener.CompleteCardholderAuthenticationListener mCompleteCardholderAuthenticationListener;
    private LDEMVFlowListener.CompleteOnlineAuthenticationListener mCompleteOnlineAuthenticationListener;
    private List mLDCandidateAIDs;
    private LDCardHolderAuthenticationData mCardHolderAuthenticationData;

    public LDEMVTradeOperator(FrameCodec proxy) {
        mProxy = proxy;
        setComplteSelectApplicationListener(this);
        setCompleteCardholderAuthenticationListener(this);
        setCompleteOnlineAuthenticationListener(this);
        mProxy.getLength();
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String mAmount) {
        this.mAmount = mAmount;
    }

    public String getAID() {
        return mAID;
    }

    public void setAID(String mAID) {
        this.mAID = mAID;
    }

    public LDEMVFlowListener getEMVFlowListener() {
        return mEMVFlowListener;
    }

    public void setEMVFlowListener(LDEMVFlowListener mEMVFlowListener) {
        this.mEMVFlowListener = mEMVFlowListener;
    }

    public LDEMVFlowListener.CompleteSelectApplicationListener getComplteSelectApplicationListener() {
        return mComplteSelectApplicationListener;
    }

    private void setComplteSelectApplicationListener(LDEMVFlowListener.CompleteSelectApplicationListener mComplteSelectApplicationListener) {
        this.mComplteSelectApplicationListener = mComplteSelectApplicationListener;
    }

    public LDEMVFlowListener.CompleteCardholderAuthenticationListener getCompleteCardholderAuthenticationListener() {
        return mCompleteCardholderAuthenticationListener;
    }

    private void setCompleteCardholderAuthenticationListener(LDEMVFlowListener.CompleteCardholderAuthenticationListener mCompleteCardholderAuthenticationListener) {
        this.mCompleteCardholderAuthenticationListener = mCompleteCardholderAuthenticationListener;
    }

    public LDEMVFlowListener.CompleteOnlineAuthenticationListener getCompleteOnlineAuthenticationListener() {
        return mCompleteOnlineAuthenticationListener;
    }

    private void setCompleteOnlineAuthenticationListener(LDEMVFlowListener.CompleteOnlineAuthenticationListener mCompleteOnlineAuthenticationListener) {
        this.mCompleteOnlineAuthenticationListener = mCompleteOnlineAuthenticationListener;
    }

    /**
     * The amount must be a whole-number string: "12" becomes 1200 units, while "12.50" or a null
     * amount makes parseInt throw before anything is sent.
     */
    public void start() {
        int transcationType = transType;
        int amount = Integer.parseInt(getAmount()) * 100;
        byte[] date = ByteUtils.hex2byte(DateUtils.currentDateWithFormat("yyMMddHHmmss"));
        // The AID hex is encoded at position 0 first; only status 0 continues, 255 reports
        // failure, and other statuses end the call silently.
        int status = mProxy.encodeBytesAt(ByteUtils.hexString2ByteArray(getAID()), 0);
        switch (status) {
            case 0:
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                int status1 = mProxy.writeBlock(transcationType, amount, date, 1, os);
                // Status 4 carries the candidate list; 1, 3 and 255 are reported as failures.
                switch (status1) {
                    case 1:
                    case 3:
                    case 255:
                        doProcessEMVFailed(status1);
                        break;
                    case 4:
                        doRequestSelectAID(os);
                        break;
                    default:
                        break;
                }
                break;
            case 255:
                doProcessEMVFailed(status);
                break;
            default:
                break;
        }
    }

    /**
     * Reports error 255 through the same path as a device failure, so getType is also called.
     */
    public void interrupt() {
        doProcessEMVFailed(255);
    }

    /**
     * Replaces the candidate list each time, because onCompleteSelectionApplication looks up
     * indexes in the most recent list.
     */
    private void doRequestSelectAID(ByteArrayOutputStream os) {
        mLDCandidateAIDs = LDCandidateAID.generateCandidateAIDsFromLandiBytes(os.toByteArray());
        mEMVFlowListener.onRequestSelectApplication(mLDCandidateAIDs, getComplteSelectApplicationListener());
    }

    /**
     * Matches by AID bytes rather than by object, and sends a 1-based index; a candidate not in
     * the list yields size plus one. Status 4 returns a fresh candidate list and repeats the
     * selection request.
     */
    @Override
    public void onCompleteSelectionApplication(LDCandidateAID candidateAID) {
        // 1-based position of the selected AID in the candidate list
        int AIDIndex = 1;
        for (Iterator iterator = mLDCandidateAIDs.iterator(); iterator.hasNext(); ) {
            LDCandidateAID lDCandidateAID = (LDCandidateAID) iterator.next();
            if (Arrays.equals(lDCandidateAID.getAID(), candidateAID.getAID())) {
                break;
            }
            AIDIndex++;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int status = mProxy.writeInt(AIDIndex, os);
        switch (status) {
            case 1:
            case 255:
                doProcessEMVFailed(status);
                break;
            case 2:
                doRequestCardholderAuthentication(os);
                break;
            case 4:
                doRequestSelectAID(os);
                break;
            default:
                break;

        }
    }

    /**
     * The parsed data is kept in a field and handed to the listener; any parse exception is
     * reported as error 255 instead of escaping to the caller.
     */
    private void doRequestCardholderAuthentication(ByteArrayOutputStream os) {
        byte[] data = os.toByteArray();
        mCardHolderAuthenticationData = new LDCardHolderAuthenticationData();
        try {
            mCardHolderAuthenticationData.generateFromLandiBytes(data);
            mEMVFlowListener.onRequestCardholderAuthentication(mCardHolderAuthenticationData, getCompleteCardholderAuthenticationListener());
        } catch (Exception e) {
            doProcessEMVFailed(255);
        }

    }

    @Override
    public void onCompleteCardholderAuthentication() {
        doRequestOnlineProcess();
    }

    /**
     * Status 0 passes the collected tag bytes to the listener for online authorization; statuses
     * other than 0 and 255 end the flow silently.
     */
    private void doRequestOnlineProcess() {
        byte[] tags = ByteUtils.hex2byte("9F269F279F109F379F36959a9c9F025F2A829F1A9F039F339F349F359F1E849F099F41");

        ByteArrayOutputStream os1 = new ByteArrayOutputStream();
        int status = mProxy.readBytes(tags, os1);
        switch (status) {
            case 0:
                mEMVFlowListener.onRequestOnlineAuthentication(os1.toByteArray(), getCompleteOnlineAuthenticationListener());
                break;
            case 255:
                doProcessEMVFailed(status);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCompleteOnlineAuthentication(LDIssueData issueData) {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The reply bytes from sending the issuer data are passed on as command and end up at the
        // end of script_icc55.
        int status = mProxy.writeBytes(issueData.toLandiBytes(), os);
        switch (status) {
            case 0:
                doProcessSecondIssueSuccess(os.toByteArray());
                break;
            case 1:
            case 255:
                doProcessEMVFailed(status);
                break;
            default:
                break;
        }
    }


    /**
     * getType runs before the listener is told, and the listener gets the raw status code with a
     * null second argument.
     */
    private void doProcessEMVFailed(int error) {
        mProxy.getType();
        mEMVFlowListener.onEMVFailed(error, null);
    }


    /**
     * Both tag reads must return status 0 before success is reported; the second read happens only
     * after the first succeeds.
     */
    private void doProcessSecondIssueSuccess(byte[] command) {
        byte[] tags1 = ByteUtils.hex2byte("9f279f369f37959a9c");
        byte[] tags2 = ByteUtils.hex2byte("9f269f109f379f36959a829f1a9f339f1e");

        ByteArrayOutputStream os1 = new ByteArrayOutputStream();
        Bundle bundle = new Bundle();
        int status1 = mProxy.readBytes(tags1, os1);
        switch (status1) {
            case 0:
                byte[] data1 = os1.toByteArray();
                ByteArrayOutputStream os2 = new ByteArrayOutputStream();
                int status2 = mProxy.readBytes(tags2, os2);
                switch (status2) {
                    case 0:
                        byte[] data2 = os2.toByteArray();
                        // getType runs before onEMVSuccess, as on the failure path.
                        mProxy.getType();
                        // The returned bytes are encoded as Base64 text.
                        bundle.putString("tc_icc55", Base64.encodeToString(data1, Base64.NO_WRAP));
                        // data2 and command are joined through a hex round trip, so {0x01,0x02}
                        // and {0x03} become "0102"+"03" and then the bytes 01 02 03 before Base64
                        // encoding.
                        bundle.putString("script_icc55", Base64.encodeToString(ByteUtils.hexString2ByteArray(ByteUtils.byteArray2HexString(data2) + ByteUtils.byteArray2HexString(command)), Base64.NO_WRAP));
                        mEMVFlowListener.onEMVSuccess(bundle);
                        break;
                    case 255:
                        doProcessEMVFailed(status2);
                        break;
                    default:
                        break;
                }

                break;
            case 255:
                doProcessEMVFailed(status1);
                break;
            default:
                break;
        }
    }

    /**
     * Must be called before start to take effect, as start reads transType when it begins.
     */
    public void setTransType(int transType) {
        this.transType = transType;
    }
}
