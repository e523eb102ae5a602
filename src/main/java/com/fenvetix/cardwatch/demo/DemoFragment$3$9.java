package com.fenvetix.cardwatch.demo;

/**
 * Runs APDU command 100104, which uses the alternate AID.
 */
class DemoFragment$3$9 implements Runnable {
    final OperationDialogListener listener;

    DemoFragment$3$9(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100104");
    }
}
