package com.fenvetix.cardwatch.demo;

/**
 * Runs APDU command 100106 with the default AID.
 */
class DemoFragment$3$11 implements Runnable {
    final OperationDialogListener listener;

    DemoFragment$3$11(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100106");
    }
}
