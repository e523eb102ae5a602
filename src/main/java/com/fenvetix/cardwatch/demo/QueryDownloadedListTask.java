/*
 * Posts a single-application getInfoRequest, not the paged list form, with command "100121", and
 * logs the reply through a new MyHttpEvent.
 */
package com.fenvetix.cardwatch.demo;

class QueryDownloadedListTask implements Runnable {
    final OperationDialogListener listener;

    QueryDownloadedListTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        DemoFragment.sendBusinessRequestFor(this.listener.fragment, DemoFragment
                .buildGetInfoRequestFor(this.listener.fragment, "100121"),
                new DemoFragment$MyHttpEvent(this.listener.fragment, (byte) 0));
    }
}
