package com.fenvetix.platform.device;

import com.fenvetix.platform.device.entity.SittingRemindOption;

class DeviceManger$45 extends ExecutorTask {
    final DeviceManger manager;

    DeviceManger$45(DeviceManger paramDeviceManger,
                    ExecutingHandler paramExecutingHandler) {
        super(paramExecutingHandler);
        this.manager = paramDeviceManger;
    }

    @Override
    public void run() {
        try {
            int[] arrayOfInt = manager.controller.getSittingRemindOption();
            // A null or empty option array posts a null result, not an error, so callers must
            // handle a null result.
            if ((arrayOfInt == null) || (arrayOfInt.length == 0)) {
                postResult(manager.device, null);
                return;
            }
            postResult(manager.device, new SittingRemindOption(arrayOfInt));
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            postError(exception);
        }
    }
}
