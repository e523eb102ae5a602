package com.fenvetix.platform.device;

import com.fenvetix.platform.device.entity.SittingRemindOption;

class LboActivateTask extends ExecutorTask {
    final DeviceManger manager;

    LboActivateTask(DeviceManger paramDeviceManger,
                    ExecutingHandler paramExecutingHandler) {
        super(paramExecutingHandler);
        this.manager = paramDeviceManger;
    }

    @Override
    public void run() {
        try {
            int[] arrayOfInt = manager.watchController.getDataArray();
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
