package com.fenvetix.platform.device;

/**
 * Reads switch 5 from the watch and refreshes the cached firmwareReady flag.
 */
class DeviceConfigTask extends ExecutorTask {
    final DeviceManger manager;

    DeviceConfigTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            byte[] switchStates = this.manager.watchController.readStatusData();
            // A switch-state array shorter than 6 bytes throws here and is posted as an error.
            this.manager.firmwareReady = (switchStates[5] == 1);

            postResult(this.manager.device, Boolean.valueOf(this.manager.firmwareReady));
        } catch (Exception e) {
            e.printStackTrace();

            postError(e);
        }
    }
}
