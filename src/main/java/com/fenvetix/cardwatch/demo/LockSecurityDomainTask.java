/*
 * Runs the select-style APDU flow for command "100109", using the default application ID.
 */
package com.fenvetix.cardwatch.demo;

class LockSecurityDomainTask implements Runnable {
    final OperationDialogListener listener;

    LockSecurityDomainTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100109");
    }
}
