package com.fenvetix.platform.device;

class CameraCommandTask extends ExecutorTask {
    final DeviceManger manager;
    final int value;

    CameraCommandTask(DeviceManger manager,
                    ExecutingHandler handler, int value) {
        super(handler);
        this.manager = manager;
        this.value = value;
    }

    @Override
    public void run() {
        // The value is written unchanged and the result is always true unless the write throws.
        try {
            manager.watchController.setUnit(this.value);
            postResult(manager.device, true);
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }
}
