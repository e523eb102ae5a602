/*
 * Runs the select-style APDU flow for command "100105", which runSelectApduFlow pairs with the
 * default application ID.
 */
package com.fenvetix.cardwatch.demo;

class UpdateSecurityDomainKeyTask implements Runnable {
    final OperationDialogListener listener;

    UpdateSecurityDomainKeyTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100105");
    }
}
