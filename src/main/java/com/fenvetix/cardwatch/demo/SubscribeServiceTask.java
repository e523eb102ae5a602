/*
 * Runs the select-style APDU flow for command "100101", which runSelectApduFlow pairs with its
 * default application ID.
 */
package com.fenvetix.cardwatch.demo;

class SubscribeServiceTask implements Runnable {
    final OperationDialogListener listener;

    SubscribeServiceTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100101");
    }
}
