package com.fenvetix.cardwatch.demo;

/**
 * Sends a user-binding request with command 100120, using the default logging handler.
 */
class DemoFragment$3$22 implements Runnable {
    final OperationDialogListener listener;

    DemoFragment$3$22(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        DemoFragment.access$4300(this.listener.fragment, this.listener.fragment
                .buildUserBindingRequest("100120"), null);
    }
}
