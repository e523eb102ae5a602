/*
 * Posts a getInfoRequest with command "100007" for the fixed application ID, and logs the server
 * reply to the console through a new MyHttpEvent.
 */
package com.fenvetix.cardwatch.demo;

class QueryAppDetailTask implements Runnable {
    final OperationDialogListener listener;

    QueryAppDetailTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        DemoFragment.sendBusinessRequestFor(this.listener.fragment, DemoFragment
                .buildGetInfoRequestFor(this.listener.fragment, "100007"),
                new DemoFragment$MyHttpEvent(this.listener.fragment, (byte) 0));
    }
}
