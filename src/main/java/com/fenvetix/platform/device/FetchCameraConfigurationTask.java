package com.fenvetix.platform.device;

import com.fenvetix.platform.device.entity.Raise2WakeOption;

class FetchCameraConfigurationTask extends ExecutorTask {
    final DeviceManger manager;

    FetchCameraConfigurationTask(DeviceManger manager,
                    ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // A null or empty option array posts a null result, not an error, so callers must
            // handle a null result.
            int[] values = manager.watchController.getStepArray();
            if ((values == null) || (values.length == 0)) {
                postResult(manager.device, null);
                return;
            }
            postResult(manager.device, new Raise2WakeOption(values));
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            postError(exception);
        }
    }
}
