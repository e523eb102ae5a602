package com.fenvetix.platform.device;

class DefaultAidTask extends ExecutorTask {
    final DeviceManger manager;
    final boolean enabled;

    DefaultAidTask(DeviceManger manager, ExecutingHandler handler,
                    boolean enabled) {
        super(handler);
        this.manager = manager;
        this.enabled = enabled;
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
            manager.watchController.sendBytesData(cmd);
            manager.switchEnabled = enabled;
            postResult(manager.device, true);
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }
}
