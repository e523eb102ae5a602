package com.fenvetix.cardwatch.common;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.statistic.StatisticManager;

class SynchronizeBillRecordManager$3 extends ExecutingHandler {
    final SynchronizeBillRecordManager manager;

    SynchronizeBillRecordManager$3(SynchronizeBillRecordManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onSuccess(Device device, Object result) {
        onClearDone(device, (String) result);
    }

    @Override
    public final void onFailure(Exception exception) {
        super.onFailure(exception);
        StatisticManager.getInstance();
        StatisticManager.onEvent("Clear_ConsumeRecord_Failed");
    }

    private void onClearDone(Device device, String result) {
        super.onSuccess(device, result);
        LogUtil.log();
        StatisticManager.getInstance();
        StatisticManager.onEvent("Clear_ConsumeRecord_Success");
    }
}
