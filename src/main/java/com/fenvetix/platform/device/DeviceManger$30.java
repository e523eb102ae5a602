package com.fenvetix.platform.device;

class DeviceManger$30 extends ExecutorTask {
    final DeviceManger manager;

    DeviceManger$30(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            byte[] cmd = manager.controller.readSwitchFlags();
            manager.modeEnabled = (cmd[2] == 1);
            postResult(manager.device, manager.modeEnabled);
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }

}
