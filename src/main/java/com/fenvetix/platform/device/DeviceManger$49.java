package com.fenvetix.platform.device;

class DeviceManger$49 extends ExecutorTask {
    final DeviceManger mananger;

    DeviceManger$49(DeviceManger paramDeviceManger,
                    ExecutingHandler paramExecutingHandler) {
        super(paramExecutingHandler);
        this.mananger = paramDeviceManger;
    }


    @Override
    public void run() {
        // The raw int read from the device is posted to the caller without any check.
        try {
            int result = mananger.controller.readIntSetting();
            postResult(mananger.device, result);
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }
}
