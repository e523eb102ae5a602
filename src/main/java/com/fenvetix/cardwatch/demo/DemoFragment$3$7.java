package com.fenvetix.cardwatch.demo;

/**
 * Runs APDU command 100102 with the default AID.
 */
class DemoFragment$3$7 implements Runnable {
    final OperationDialogListener listener;

    DemoFragment$3$7(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100102");
    }
}
