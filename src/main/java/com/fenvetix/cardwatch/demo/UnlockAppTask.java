/*
 * Runs the select-style APDU flow for command "100107" with the default application ID.
 */
package com.fenvetix.cardwatch.demo;

class UnlockAppTask implements Runnable {
    final OperationDialogListener listener;

    UnlockAppTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100107");
    }
}
