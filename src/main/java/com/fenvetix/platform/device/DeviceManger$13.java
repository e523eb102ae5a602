package com.fenvetix.platform.device;

/**
 * Asks the watch to start a measurement. A false return is posted as an error with no exception.
 */
class DeviceManger$13 extends ExecutorTask {
    final DeviceManger manager;

    DeviceManger$13(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {

        if (this.manager.watchController.startMeasure()) {
            postResult(this.manager.device, Boolean.valueOf(true));
        } else {
            postError(null);
        }
    }
}
