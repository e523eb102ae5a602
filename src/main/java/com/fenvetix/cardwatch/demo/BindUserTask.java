/*
 * Starts the fragment's APDU flow with command "100117", sending the session user's ID as data.
 */
package com.fenvetix.cardwatch.demo;

class BindUserTask implements Runnable {
    final OperationDialogListener listener;

    BindUserTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runApduFlow("100117");
    }
}
