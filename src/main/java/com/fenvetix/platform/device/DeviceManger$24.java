package com.fenvetix.platform.device;

/**
 * Writes the caller's switch-state bytes as given. A value of 3 leaves that switch unchanged.
 */
class DeviceManger$24 extends ExecutorTask {
    final DeviceManger manager;
    final byte[] bytes;

    DeviceManger$24(DeviceManger manager, ExecutingHandler handler, byte[] bytes) {
        super(handler);
        this.manager = manager;
        this.bytes = bytes;
    }

    @Override
    public void run() {
        try {
            this.manager.watchController.setSwitchStates(this.bytes);
            postResult(this.manager.device, Boolean.valueOf(true));
        } catch (Exception e) {
            e.printStackTrace();

            postError(e);
        }
    }
}
