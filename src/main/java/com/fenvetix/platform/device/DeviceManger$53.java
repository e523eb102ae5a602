package com.fenvetix.platform.device;

class DeviceManger$53 extends ExecutorTask {
    final DeviceManger manager;

    DeviceManger$53(DeviceManger paramDeviceManger,
                    ExecutingHandler paramExecutingHandler) {
        super(paramExecutingHandler);
        this.manager = paramDeviceManger;
    }


    @Override
    public void run() {
        try {
            // Posts a null result on success; callers should not read a value from it.
            manager.controller.reset();
            postResult(manager.device, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            postError(ex);
        }
    }
}
