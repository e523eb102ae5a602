/*
 * Sends a userBindingRequest with command "100119"; because events is null, sendBusinessRequest
 * logs the reply with MyHttpEvent.
 */
package com.fenvetix.cardwatch.demo;

class ListUserBindingsTask implements Runnable {
    final OperationDialogListener listener;

    ListUserBindingsTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        DemoFragment.sendBusinessRequestFor(this.listener.fragment, this.listener.fragment
                .buildUserBindingRequest("100119"), null);
    }
}
