/*
 * Callback contract for reporting connection progress by step and for triggering initialization.
 */
package com.fenvetix.cardwatch.common.inf;

public interface CallInitAndShowTipListener {
    /**
     * 更新提示信息
     */
    void  callUpdatePromptInfo(int step,int stepCount,boolean isConnectSuccess );
    void callInit();
}
