/*
 * Runs the select-style APDU flow for command "100106" with the default application ID.
 */
package com.fenvetix.cardwatch.demo;

class LockAppTask implements Runnable {
    final OperationDialogListener listener;

    LockAppTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100106");
    }
}
