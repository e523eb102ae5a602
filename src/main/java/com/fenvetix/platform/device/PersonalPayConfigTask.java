package com.fenvetix.platform.device;

/**
 * Sets only switch 2, the key flag. The other 3s leave the remaining switches unchanged.
 */
class PersonalPayConfigTask extends ExecutorTask {
    final DeviceManger manager;
    final boolean isUpdating;

    PersonalPayConfigTask(DeviceManger manager, ExecutingHandler handler, boolean isUpdating) {
        super(handler);
        this.manager = manager;
        this.isUpdating = isUpdating;
    }

    @Override
    public void run() {
        try {
            byte[] switchStates;
            if (this.isUpdating) {
                switchStates = new byte[]{3, 3, 1, 3, 3, 3, 3, 3};
            } else
                switchStates = new byte[]{3, 3, 0, 3, 3, 3, 3, 3};

            this.manager.watchController.sendBytesData(switchStates);

            // This is skipped if the write throws, so keyReady keeps matching the watch.
            this.manager.keyReady = this.isUpdating;

            postResult(this.manager.device, Boolean.valueOf(true));
        } catch (Exception e) {
            e.printStackTrace();

            postError(e);
        }
    }
}
