/*
 * Holds the dialog listener and runs no work of its own.
 */
package com.fenvetix.cardwatch.demo;

class SelectProgramNoOpTask implements Runnable {
    final OperationDialogListener listener;

    SelectProgramNoOpTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
    }
}
