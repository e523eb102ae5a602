package com.fenvetix.platform.device;

class DeviceManger$41 extends ExecutorTask {
    final DeviceManger manager;

    DeviceManger$41(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }


    @Override
    public void run() {
        try {
            byte[] cmd = manager.controller.readSwitchFlags();
            // Enabled if any of the low five bits of byte 0 is set; a null response reads as
            // disabled.
            manager.switchEnabled = ((cmd != null) && ((cmd[0] & 0x1f) > 0));
            postResult(manager.device, manager.switchEnabled);
        } catch (Exception localException) {
            localException.printStackTrace();
            postError(localException);
        }
    }
}
