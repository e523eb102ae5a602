/*
 * Posts the paged getInfoListRequest with command "100005", page 1 of 10, and logs the server
 * reply through a new MyHttpEvent.
 */
package com.fenvetix.cardwatch.demo;

class QueryAppListTask implements Runnable {
    final OperationDialogListener listener;

    QueryAppListTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        DemoFragment.sendBusinessRequestFor(this.listener.fragment, DemoFragment
                .buildInfoListRequestFor(this.listener.fragment, "100005"),
                new DemoFragment$MyHttpEvent(this.listener.fragment, (byte) 0));
    }
}
