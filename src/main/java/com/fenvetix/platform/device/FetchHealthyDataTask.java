package com.fenvetix.platform.device;

class FetchHealthyDataTask extends ExecutorTask {
    final DeviceManger manager;

    FetchHealthyDataTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }


    @Override
    public void run() {
        try {
            manager.watchController.disconnect();//断开连接
            // State is reset only if disconnect returns normally; when it throws, the error is
            // posted and the state is left as it was.
            manager.resetState();
            postResult(manager.device, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            postError(ex);
        }
    }

}
