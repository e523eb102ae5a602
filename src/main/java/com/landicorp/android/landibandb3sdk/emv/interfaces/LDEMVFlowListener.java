package com.landicorp.android.landibandb3sdk.emv.interfaces;

import android.os.Bundle;

import com.landicorp.android.landibandb3sdk.emv.bean.LDCandidateAID;
import com.landicorp.android.landibandb3sdk.emv.bean.LDCardHolderAuthenticationData;
import com.landicorp.android.landibandb3sdk.emv.bean.LDIssueData;

import java.util.List;

/**
 * @see LDEMVFlowListener#onRequestOnlineAuthentication(byte[], CompleteOnlineAuthenticationListener)
 * @see LDEMVFlowListener#onEMVFailed(int, String)
 * @see LDEMVFlowListener#onEMVSuccess(Bundle)
 */
public interface LDEMVFlowListener {
    /**
     * 请求联机认证
     *
     * @param onlinePackageData  联机包数据
     * @param completeListener 联机认证完成回调
     * @see CompleteOnlineAuthenticationListener
     */
    void onRequestOnlineAuthentication(byte[] onlinePackageData, CompleteOnlineAuthenticationListener completeListener);

    /**
     * 请求选择应用
     *
     * @param candidateAIDs        候选AID列表
     * @param completeListener 应用选择完成回调
     */
    void onRequestSelectApplication(List candidateAIDs, CompleteSelectApplicationListener completeListener);

    /**
     * 请求持卡人认证
     *
     * @see LDCardHolderAuthenticationData
     */
    void onRequestCardholderAuthentication(LDCardHolderAuthenticationData cdcvmFlowData, CompleteCardholderAuthenticationListener completeCallback);

    /**
     * 交易成功完成
     *
     * @param data 交易要素
     */
    void onEMVSuccess(Bundle data);

    /**
     * 交易失败
     *
     * @param errorCode   错误码
     * @param description 错误描述
     */
    void onEMVFailed(int errorCode, String description);

    /**
     * Handed to onRequestOnlineAuthentication; the EMV flow waits for the host response passed
     * back through this callback.
     */
    interface CompleteOnlineAuthenticationListener {
        /**
         * 完成联机认证
         *
         * @param responseData 联机认证响应数据
         */
        void onCompleteOnlineAuthentication(LDIssueData responseData);
    }

    /**
     * Handed to onRequestSelectApplication; the caller reports the chosen entry from the candidate
     * list through it.
     */
    interface CompleteSelectApplicationListener {
        /**
         * 完成应用选择
         *
         * @param selectedAID 选中的AID
         */
        void onCompleteSelectionApplication(LDCandidateAID selectedAID);
    }

    /**
     * Handed to onRequestCardholderAuthentication; calling it tells the flow that cardholder
     * verification is done, and it carries no result data.
     */
    interface CompleteCardholderAuthenticationListener {
        /**
         * 完成持卡人验证
         */
        void onCompleteCardholderAuthentication();
    }
}
