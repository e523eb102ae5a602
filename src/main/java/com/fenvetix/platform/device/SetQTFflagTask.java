package com.fenvetix.platform.device;

/**
 * Sets only switch 5, the firmware flag, on the watch. The write must succeed before firmwareReady
 * is updated.
 */
class SetQTFflagTask extends ExecutorTask {
    final DeviceManger manager;
    final boolean isUpdating;

    SetQTFflagTask(DeviceManger manager, ExecutingHandler handler, boolean isUpdating) {
        super(handler);
        this.manager = manager;
        this.isUpdating = isUpdating;
    }

    @Override
    public void run() {
        try {
            // 3 leaves a switch unchanged, only index 5 is set
            byte[] switchStates;
            if (this.isUpdating) {
                switchStates = new byte[]{3, 3, 3, 3, 3, 1, 3, 3};
            } else
                switchStates = new byte[]{3, 3, 3, 3, 3, 0, 3, 3};

            this.manager.watchController.sendBytesData(switchStates);

            // This is skipped if the write throws, so the cached flag keeps matching the watch.
            this.manager.firmwareReady = this.isUpdating;

            postResult(this.manager.device, Boolean.valueOf(true));
        } catch (Exception e) {
            e.printStackTrace();

            postError(e);
        }
    }
}
