package com.fenvetix.platform.device;

class DeviceManger$32 extends ExecutorTask {
    final DeviceManger manager;

    DeviceManger$32(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            byte[] cmd = manager.controller.readInterval();
            short interval = ByteConvertUtils.bytesToShort(cmd);
            manager.intervalEnabled = interval > 0;
            postResult(manager.device, manager.intervalEnabled);
        } catch (Exception localException) {
            localException.printStackTrace();
            postError(localException);
        }
    }
}
