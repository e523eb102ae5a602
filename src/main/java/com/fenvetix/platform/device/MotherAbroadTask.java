package com.fenvetix.platform.device;

class MotherAbroadTask extends ExecutorTask {
    final DeviceManger manager;
    final boolean enabled;

    MotherAbroadTask(DeviceManger manager, ExecutingHandler handler,
                    boolean enabled) {
        super(handler);
        this.manager = manager;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        try {
            byte[] cmd = ByteConvertUtils.shortToBytes((short) (enabled ? 0x07D0 : 0x0000));
            manager.watchController.sendRawData(cmd);
            manager.intervalEnabled = enabled;
            postResult(manager.device, true);
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }
}
