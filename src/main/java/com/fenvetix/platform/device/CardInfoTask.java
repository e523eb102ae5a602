package com.fenvetix.platform.device;

class CardInfoTask extends ExecutorTask {
    final DeviceManger manager;

    CardInfoTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }


    @Override
    public void run() {
        try {
            byte[] cmd = manager.watchController.readStatusData();
            // Enabled if any of the low five bits of byte 0 is set; a null response reads as
            // disabled.
            manager.switchEnabled = ((cmd != null) && ((cmd[0] & 0x1f) > 0));
            postResult(manager.device, manager.switchEnabled);
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }
}
