/*
 * Runs the select-style APDU flow for command "100502", which runSelectApduFlow pairs with its
 * default application ID.
 */
package com.fenvetix.cardwatch.demo;

class CheckThirdPartyDeleteTask implements Runnable {
    final OperationDialogListener listener;

    CheckThirdPartyDeleteTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100502");
    }
}
