package com.fenvetix.platform.device;

/**
 * Asks the watch to start a measurement. A false return is posted as an error with no exception.
 */
class FetchSportsListTask extends ExecutorTask {
    final DeviceManger manager;

    FetchSportsListTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {

        if (this.manager.watchController.isBusy()) {
            postResult(this.manager.device, Boolean.valueOf(true));
        } else {
            postError(null);
        }
    }
}
