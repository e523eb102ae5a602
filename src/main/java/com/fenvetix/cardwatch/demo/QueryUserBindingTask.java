/*
 * Sends a userBindingRequest with command "100120"; because events is null, sendBusinessRequest
 * logs the reply with MyHttpEvent.
 */
package com.fenvetix.cardwatch.demo;

class QueryUserBindingTask implements Runnable {
    final OperationDialogListener listener;

    QueryUserBindingTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        DemoFragment.sendBusinessRequestFor(this.listener.fragment, this.listener.fragment
                .buildUserBindingRequest("100120"), null);
    }
}
