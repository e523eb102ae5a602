/*
 * Reads the SE ID from the SIM card manager into the fragment's shared device record and saves it,
 * so later request builders send it as seID. Any exception from the read or the save logs a bind
 * failure; if only the save fails, the record in memory already holds the new ID.
 */
package com.fenvetix.cardwatch.demo;

class ReadSeIdTask implements Runnable {
    final OperationDialogListener listener;

    ReadSeIdTask(OperationDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
	public void run() {
        try {
            this.listener.fragment
                    .device
                    .setSeid(this.listener.fragment.simCardManager.getSeId());
            this.listener.fragment.device.save();
            DemoFragment.appendConsoleFor(this.listener.fragment, "绑定成功 SeId = "
                    + this.listener.fragment.device.getSeid());
        } catch (Exception e) {
            e.printStackTrace();
            DemoFragment.appendConsoleFor(this.listener.fragment, "绑定失败");
        }
    }
}
