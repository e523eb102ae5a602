/*
 * Runs the select-style APDU flow for command "100112", using the default application ID.
 */
package com.fenvetix.cardwatch.demo;

class MigrateServiceInTask implements Runnable {
    final OperationDialogListener listener;

    MigrateServiceInTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100112");
    }
}
