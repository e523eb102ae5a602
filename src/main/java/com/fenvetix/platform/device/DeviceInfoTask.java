package com.fenvetix.platform.device;

class DeviceInfoTask extends ExecutorTask {
    final DeviceManger manager;

    DeviceInfoTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            byte[] cmd = manager.watchController.readFileData();
            short interval = ByteConvertUtils.bytesToShort(cmd);
            manager.intervalEnabled = interval > 0;
            postResult(manager.device, manager.intervalEnabled);
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }
}
