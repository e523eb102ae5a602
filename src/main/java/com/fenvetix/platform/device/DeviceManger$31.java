package com.fenvetix.platform.device;

class DeviceManger$31 extends ExecutorTask {
    final DeviceManger manager;
    final boolean enabled;

    DeviceManger$31(DeviceManger manager, ExecutingHandler handler,
                    boolean paramBoolean) {
        super(handler);
        this.manager = manager;
        this.enabled = paramBoolean;
    }

    @Override
    public void run() {
        try {
            byte[] cmd = ByteConvertUtils.shortToBytes((short) (enabled ? 0x07D0 : 0x0000));
            manager.controller.writeInterval(cmd);
            manager.intervalEnabled = enabled;
            postResult(manager.device, true);
        } catch (Exception localException) {
            localException.printStackTrace();
            postError(localException);
        }
    }
}
