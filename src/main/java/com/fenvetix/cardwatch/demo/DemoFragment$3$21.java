package com.fenvetix.cardwatch.demo;

/**
 * Sends a user-binding request with command 100119, using the default logging handler.
 */
class DemoFragment$3$21 implements Runnable {
    final OperationDialogListener listener;

    DemoFragment$3$21(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        DemoFragment.access$4300(this.listener.fragment, this.listener.fragment
                .buildUserBindingRequest("100119"), null);
    }
}
