package com.fenvetix.platform.device;

class CameraCommandTask extends ExecutorTask {
    final DeviceManger manager;
    final int value;

    CameraCommandTask(DeviceManger paramDeviceManger,
                    ExecutingHandler paramExecutingHandler, int paramInt) {
        super(paramExecutingHandler);
        this.manager = paramDeviceManger;
        this.value = paramInt;
    }

    @Override
    public void run() {
        // The value is written unchanged and the result is always true unless the write throws.
        try {
            manager.watchController.setUnit(this.value);
            postResult(manager.device, true);
        } catch (Exception localException) {
            localException.printStackTrace();
            postError(localException);
        }
    }
}
