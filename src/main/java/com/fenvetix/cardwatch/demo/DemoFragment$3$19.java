package com.fenvetix.cardwatch.demo;

/**
 * Runs command 100117, sending the user id as data.
 */
class DemoFragment$3$19 implements Runnable {
    final OperationDialogListener listener;

    DemoFragment$3$19(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runApduFlow("100117");
    }
}
