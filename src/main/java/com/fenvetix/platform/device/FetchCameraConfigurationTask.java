package com.fenvetix.platform.device;

import com.fenvetix.platform.device.entity.Raise2WakeOption;

class FetchCameraConfigurationTask extends ExecutorTask {
    final DeviceManger manager;

    FetchCameraConfigurationTask(DeviceManger paramDeviceManger,
                    ExecutingHandler paramExecutingHandler) {
        super(paramExecutingHandler);
        this.manager = paramDeviceManger;
    }

    @Override
    public void run() {
        try {
            // A null or empty option array posts a null result, not an error, so callers must
            // handle a null result.
            int[] arrayOfInt = manager.watchController.getStepArray();
            if ((arrayOfInt == null) || (arrayOfInt.length == 0)) {
                postResult(manager.device, null);
                return;
            }
            postResult(manager.device, new Raise2WakeOption(arrayOfInt));
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            postError(exception);
        }
    }
}
