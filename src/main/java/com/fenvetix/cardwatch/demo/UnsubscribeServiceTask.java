/*
 * Runs the select-style APDU flow for command "100102", using the default application ID.
 */
package com.fenvetix.cardwatch.demo;

class UnsubscribeServiceTask implements Runnable {
    final OperationDialogListener listener;

    UnsubscribeServiceTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100102");
    }
}
