package com.fenvetix.platform.device;

class DeviceManger$40 extends ExecutorTask {
    final DeviceManger manager;
    final boolean enabled;

    DeviceManger$40(DeviceManger manager, ExecutingHandler handler,
                    boolean paramBoolean) {
        super(handler);
        this.manager = manager;
        this.enabled = paramBoolean;
    }

    @Override
    public void run() {
        try {
            // All four bytes start at zero, so disabling clears every flag, and enabling sets only
            // the low five bits of byte 0.
            byte[] cmd = new byte[4];
            if (enabled) {
                cmd[0] |= 0x1f;
            }
            manager.controller.writeSwitchFlags(cmd);
            manager.switchEnabled = enabled;
            postResult(manager.device, true);
        } catch (Exception localException) {
            localException.printStackTrace();
            postError(localException);
        }
    }
}
