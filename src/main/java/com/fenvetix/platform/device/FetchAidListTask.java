package com.fenvetix.platform.device;

/**
 * Reads switch 0 from the watch and refreshes the cached aidReady flag.
 */
class FetchAidListTask extends ExecutorTask {
    final DeviceManger manager;

    FetchAidListTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            byte[] switchStates = this.manager.watchController.readStatusData();
            // An empty switch-state array throws here and is posted as an error.
            this.manager.aidReady = (switchStates[0] == 1);

            postResult(this.manager.device, Boolean.valueOf(this.manager.aidReady));
        } catch (Exception e) {
            e.printStackTrace();

            postError(e);
        }
    }
}
