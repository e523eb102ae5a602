/*
 * Runs the select-style APDU flow for command "100110", using the default application ID.
 */
package com.fenvetix.cardwatch.demo;

class UnlockSecurityDomainTask implements Runnable {
    final OperationDialogListener listener;

    UnlockSecurityDomainTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100110");
    }
}
