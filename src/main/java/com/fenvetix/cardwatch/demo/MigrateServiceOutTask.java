/*
 * Runs the select-style APDU flow for command "100111", using the default application ID.
 */
package com.fenvetix.cardwatch.demo;

class MigrateServiceOutTask implements Runnable {
    final OperationDialogListener listener;

    MigrateServiceOutTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100111");
    }
}
