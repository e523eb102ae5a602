package com.fenvetix.platform.device;

class FetchCardInfoTask extends ExecutorTask {
    final DeviceManger manager;

    FetchCardInfoTask(DeviceManger paramDeviceManger,
                    ExecutingHandler paramExecutingHandler) {
        super(paramExecutingHandler);
        this.manager = paramDeviceManger;
    }


    @Override
    public void run() {
        try {
            // Posts a null result on success; callers should not read a value from it.
            manager.watchController.reset();
            postResult(manager.device, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            postError(ex);
        }
    }
}
