package com.fenvetix.platform.device;

class SwipeConfigTask extends ExecutorTask {
    final DeviceManger manager;

    SwipeConfigTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            byte[] cmd = manager.watchController.readStatusData();
            manager.modeEnabled = (cmd[2] == 1);
            postResult(manager.device, manager.modeEnabled);
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }

}
