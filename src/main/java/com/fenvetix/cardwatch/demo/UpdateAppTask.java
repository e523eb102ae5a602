/*
 * Runs the select-style APDU flow for command "100108" with the default application ID.
 */
package com.fenvetix.cardwatch.demo;

class UpdateAppTask implements Runnable {
    final OperationDialogListener listener;

    UpdateAppTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100108");
    }
}
