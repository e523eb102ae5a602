/*
 * Reports each stage of an APDUExecutor run to the fragment's console. onStarted opens the
 * fragment's shared progress dialog and onFinished closes it, while progress, failure and success
 * only write log lines. The fragment keeps one instance as apduHandler and passes it to every
 * executor it starts.
 */
package com.fenvetix.cardwatch.demo;

import com.fenvetix.platform.device.APDUExecutor;
import com.fenvetix.platform.device.APDUExecutorHandler;

class ApduFlowHandler implements APDUExecutorHandler {
    final DemoFragment fragment;

    ApduFlowHandler(DemoFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onStarted(APDUExecutor apduExecutor) {
        this.fragment.getProgressDialog().showDialog(this.fragment.getFragmentManager());
        DemoFragment.appendConsoleFor(this.fragment, "开始APDU流程");
    }

    @Override
    public final void onProgress(APDUExecutor apduExecutor, int progress) {
        DemoFragment.appendConsoleFor(this.fragment, apduExecutor + " 指令执行进度 : " + progress);
    }

    @Override
    public final void onFinished(APDUExecutor apduExecutor) {
        this.fragment.getProgressDialog().dismiss();
        DemoFragment.appendConsoleFor(this.fragment, "结束APDU流程");
    }

    @Override
    public final void onFailed(APDUExecutor apduExecutor, Exception e) {
        // Only the message is logged, and appendConsole skips empty text, so an exception with a
        // null or empty message leaves no console line.
        DemoFragment.appendConsoleFor(this.fragment, e.getMessage());
    }

    @Override
    public final void onSuccess(APDUExecutor apduExecutor) {
        DemoFragment.appendConsoleFor(this.fragment, "APDU流程执行成功");
    }
}
