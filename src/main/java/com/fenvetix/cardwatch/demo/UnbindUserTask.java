/*
 * Sends a userBindingRequest with command "100118"; because events is null, sendBusinessRequest
 * logs the reply with MyHttpEvent.
 */
package com.fenvetix.cardwatch.demo;

class UnbindUserTask implements Runnable {
    final OperationDialogListener listener;

    UnbindUserTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        DemoFragment.sendBusinessRequestFor(this.listener.fragment, this.listener.fragment
                .buildUserBindingRequest("100118"), null);
    }
}
