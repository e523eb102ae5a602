package com.fenvetix.platform.device;

import com.fenvetix.platform.device.entity.SittingRemindOption;

class LboActivateTask extends ExecutorTask {
    final DeviceManger manager;

    LboActivateTask(DeviceManger manager,
                    ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            int[] values = manager.watchController.getDataArray();
            // A null or empty option array posts a null result, not an error, so callers must
            // handle a null result.
            if ((values == null) || (values.length == 0)) {
                postResult(manager.device, null);
                return;
            }
            postResult(manager.device, new SittingRemindOption(values));
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            postError(exception);
        }
    }
}
