package com.fenvetix.platform.device;

/**
 * Writes the caller's switch-state bytes as given. A value of 3 leaves that switch unchanged.
 */
class SetAlarm4CommandTask extends ExecutorTask {
    final DeviceManger manager;
    final byte[] bytes;

    SetAlarm4CommandTask(DeviceManger manager, ExecutingHandler handler, byte[] bytes) {
        super(handler);
        this.manager = manager;
        this.bytes = bytes;
    }

    @Override
    public void run() {
        try {
            this.manager.watchController.sendBytesData(this.bytes);
            postResult(this.manager.device, Boolean.valueOf(true));
        } catch (Exception e) {
            e.printStackTrace();

            postError(e);
        }
    }
}
