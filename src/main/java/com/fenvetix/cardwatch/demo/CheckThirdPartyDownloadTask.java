/*
 * Runs the select-style APDU flow for command "100501", which runSelectApduFlow pairs with its
 * default application ID.
 */
package com.fenvetix.cardwatch.demo;

class CheckThirdPartyDownloadTask implements Runnable {
    final OperationDialogListener listener;

    CheckThirdPartyDownloadTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100501");
    }
}
