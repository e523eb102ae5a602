package com.fenvetix.cardwatch.demo;

/**
 * Runs APDU command 100108 with the default AID.
 */
class DemoFragment$3$13 implements Runnable {
    final OperationDialogListener listener;

    DemoFragment$3$13(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100108");
    }
}
