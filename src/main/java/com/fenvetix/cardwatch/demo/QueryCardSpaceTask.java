/*
 * Posts a getInfoRequest with command "100004" for the fixed application ID, and logs the server
 * reply to the console through a new MyHttpEvent.
 */
package com.fenvetix.cardwatch.demo;

class QueryCardSpaceTask implements Runnable {
    final OperationDialogListener listener;

    QueryCardSpaceTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        DemoFragment.sendBusinessRequestFor(this.listener.fragment, DemoFragment
                .buildGetInfoRequestFor(this.listener.fragment, "100004"),
                new DemoFragment$MyHttpEvent(this.listener.fragment, (byte) 0));
    }
}
