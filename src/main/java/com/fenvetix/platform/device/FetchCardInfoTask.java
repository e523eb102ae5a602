package com.fenvetix.platform.device;

class FetchCardInfoTask extends ExecutorTask {
    final DeviceManger manager;

    FetchCardInfoTask(DeviceManger manager,
                    ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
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
