package com.fenvetix.platform.device;

/**
 * Asks the watch to stop a measurement. A false return is posted as an error with no exception.
 */
class FetchHealthyListTask extends ExecutorTask {
    final DeviceManger manager;

    FetchHealthyListTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        if (this.manager.watchController.isReady()) {
            postResult(this.manager.device, Boolean.valueOf(true));
        } else {
            postError(null);
        }
    }
}
