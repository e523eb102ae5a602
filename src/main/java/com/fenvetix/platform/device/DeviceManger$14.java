package com.fenvetix.platform.device;

/**
 * Asks the watch to stop a measurement. A false return is posted as an error with no exception.
 */
class DeviceManger$14 extends ExecutorTask {
    final DeviceManger manager;

    DeviceManger$14(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        if (this.manager.watchController.stopMeasure()) {
            postResult(this.manager.device, Boolean.valueOf(true));
        } else {
            postError(null);
        }
    }
}
