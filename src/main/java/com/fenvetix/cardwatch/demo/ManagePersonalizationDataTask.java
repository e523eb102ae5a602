/*
 * Runs the select-style APDU flow for command "100115", which runSelectApduFlow pairs with the
 * default application ID.
 */
package com.fenvetix.cardwatch.demo;

class ManagePersonalizationDataTask implements Runnable {
    final OperationDialogListener listener;

    ManagePersonalizationDataTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSelectApduFlow("100115");
    }
}
