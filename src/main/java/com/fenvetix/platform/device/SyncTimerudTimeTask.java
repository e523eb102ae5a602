package com.fenvetix.platform.device;

/**
 * Reads the raw switch-state array from the watch and posts it unchanged.
 */
class SyncTimerudTimeTask extends ExecutorTask {
    final DeviceManger manager;

    SyncTimerudTimeTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            byte[] switchStates = this.manager.watchController.readStatusData();

            postResult(this.manager.device, switchStates);
        } catch (Exception e) {
            e.printStackTrace();

            postError(e);
        }
    }
}
