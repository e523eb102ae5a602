/*
 * Posts the paged getInfoListRequest with command "100122", page 1 of 10, and logs the server
 * reply to the console through a new MyHttpEvent.
 */
package com.fenvetix.cardwatch.demo;

class QuerySecurityDomainListTask implements Runnable {
    final OperationDialogListener listener;

    QuerySecurityDomainListTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        DemoFragment.sendBusinessRequestFor(this.listener.fragment, DemoFragment
                .buildInfoListRequestFor(this.listener.fragment, "100122"),
                new DemoFragment$MyHttpEvent(this.listener.fragment, (byte) 0));
    }
}
