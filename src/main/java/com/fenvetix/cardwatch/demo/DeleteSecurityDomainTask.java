/*
 * Runs the select-style APDU flow for command "100104", one of the two IDs that runSelectApduFlow
 * pairs with its alternate application ID.
 */
package com.fenvetix.cardwatch.demo;

class DeleteSecurityDomainTask implements Runnable {
    final OperationDialogListener listener;

    DeleteSecurityDomainTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100104");
    }
}
