package com.fenvetix.platform.device;

class FetchIotConfigurationTask extends ExecutorTask {
    final DeviceManger mananger;

    FetchIotConfigurationTask(DeviceManger manager,
                    ExecutingHandler handler) {
        super(handler);
        this.mananger = manager;
    }


    @Override
    public void run() {
        // The raw int read from the device is posted to the caller without any check.
        try {
            int result = mananger.watchController.getStatus();
            postResult(mananger.device, result);
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }
}
