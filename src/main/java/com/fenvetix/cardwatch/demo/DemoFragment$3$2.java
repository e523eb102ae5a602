package com.fenvetix.cardwatch.demo;

/**
 * Does nothing once the connection is established.
 */
class DemoFragment$3$2 implements Runnable {
    final OperationDialogListener listener;

    DemoFragment$3$2(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
    }
}
