package com.fenvetix.platform.device;

/**
 * Sets only switch 0, the AID flag. The other 3s leave the remaining switches unchanged.
 */
class PowerCommandTask extends ExecutorTask {
    final DeviceManger manager;
    final boolean isUpdating;

    PowerCommandTask(DeviceManger manager, ExecutingHandler handler, boolean isUpdating) {
        super(handler);
        this.manager = manager;
        this.isUpdating = isUpdating;
    }

    @Override
    public void run() {
        try {
            byte[] switchStates;
            if (this.isUpdating) {
                switchStates = new byte[]{1, 3, 3, 3, 3, 3, 3, 3};
            } else
                switchStates = new byte[]{0, 3, 3, 3, 3, 3, 3, 3};

            this.manager.watchController.sendBytesData(switchStates);

            // This is skipped if the write throws, so aidReady keeps matching the watch.
            this.manager.aidReady = this.isUpdating;

            postResult(this.manager.device, Boolean.valueOf(true));
        } catch (Exception e) {
            e.printStackTrace();

            postError(e);
        }
    }
}
