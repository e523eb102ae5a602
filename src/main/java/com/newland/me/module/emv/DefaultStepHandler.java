/*
 * Reads the result of a device step for BaseEmvTransController and decides whether to advance,
 * finish, restart or fail. The checks run in a fixed order, and the handler reads and writes the
 * controller's shared fields transInfo, currentStep and restartFlag directly.
 */
package com.newland.me.module.emv;

import com.newland.mtype.module.common.emv.ProcessEmvStepException;

class DefaultStepHandler implements StepHandler {

    final BaseEmvTransController controller;

    private DefaultStepHandler(BaseEmvTransController controller) {
        this.controller = controller;
    }

    DefaultStepHandler(BaseEmvTransController controller, byte unused) {
        this(controller);
    }


    @Override
    public final void handleResult() {
        // A missing result is reported through handleError instead of being thrown.
        if (controller.transInfo == null || controller.transInfo.getExecuteRslt() == null) {
            controller
                    .handleError(new ProcessEmvStepException(
                            -1,
                            "processing meet unknown rslt:"
                                    + (controller.transInfo == null ? "transInfo == null"
                                    : "processCode == null")));
            return;
        }
        final Integer executeRslt = controller.transInfo.getExecuteRslt();
        // A decline at AUTH does not end the flow: setting restartFlag sends the controller into
        // second issuance.
        if (controller.currentStep == EmvStep.STEP_AUTH
                && executeRslt == BaseEmvTransController.RESULT_DECLINE) {
            controller.restartFlag = true;
            controller.advanceStep();
            return;
        }

        if (executeRslt == BaseEmvTransController.RESULT_WAIT
                || executeRslt == BaseEmvTransController.RESULT_CANCEL) {
            controller.finishTransaction(false);
            return;
        }
        // At AUTH, CONTINUE ends the flow as a success; at any other step it falls through to the
        // throw below.
        if (controller.currentStep == EmvStep.STEP_AUTH
                && executeRslt == BaseEmvTransController.RESULT_CONTINUE) {
            controller.finishTransaction(true);
            return;
        }

        switch (executeRslt) {
            case BaseEmvTransController.RESULT_SUCCESS:
                // When shouldRunCallback returns true, runCallback runs on a new thread and this
                // handler does not call advanceStep.
                if (shouldRunCallback()){
                    BaseEmvTransController.runOnNewThread(controller, new Runnable(){
                        @Override
                        public void run(){
                            runCallback();
                        }
                    });
                }else{
                    controller.advanceStep();
                }
            return;
        }

        // Any other code that gets here throws, for example DECLINE at INIT or ONLINE (4) at any
        // step; the controller's advanceStep catches it and calls handleError. Only RESULT_UNKNOWN
        // ends through finishStep.
        if (!isUnknownCode(executeRslt)) {
            throw new ProcessEmvStepException(executeRslt, "unknown processingCode:"
                    + executeRslt + ",currentStep:" + controller.currentStep);
        }
        controller.finishStep();
    }


    private static boolean isUnknownCode(int cde) {
        return cde == BaseEmvTransController.RESULT_UNKNOWN;
    }


    /**
     * 是否需要执行runCallback
     */
    protected boolean shouldRunCallback(){
        return false;
    }



    /**
     * 需要执行的任务
     */
    protected void runCallback(){
    }

}
