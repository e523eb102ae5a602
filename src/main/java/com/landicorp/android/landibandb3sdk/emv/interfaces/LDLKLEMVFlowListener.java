package com.landicorp.android.landibandb3sdk.emv.interfaces;

import android.os.Bundle;

import com.landicorp.android.landibandb3sdk.emv.bean.LDEMVAccountInfo;

/**
 * EMV流程监听接口
 */
public interface LDLKLEMVFlowListener {
    /**
     * 请求联机授权
     *
     * @param accountInfo 账户信息
     */
    void onRequestOnline(LDEMVAccountInfo accountInfo);

    /**
     * 请求Pin码输入
     *
     * @param accountInfo 账户信息
     */
    void onRequestPinEntry(LDEMVAccountInfo accountInfo);

    /**
     * 请求应用选择
     *
     * @param accountInfo 账户信息
     */
    void onRequestSelectApplication(LDEMVAccountInfo accountInfo);

    /**
     * 回退（Fallback）处理
     *
     * @param accountInfo 账户信息
     */
    void onFallback(LDEMVAccountInfo accountInfo);

    /**
     * 请求交易确认
     *
     * @param accountInfo 账户信息
     */
    void onRequestTransferConfirm(LDEMVAccountInfo accountInfo);

    /**
     * Final callback of the flow; isContinueTrans tells whether the transaction should go on, with
     * content holding the result data.
     */
    void onEmvFinished(boolean isContinueTrans, Bundle content);

    /**
     * Reports errors outside the named flow steps, as a code plus description.
     */
    void otherError(int errorCode, String description);
}
