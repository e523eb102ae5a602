/*
 * Third step of switchCard: after the default write succeeds, it reads the device through
 * queueFlagAsync with the autoDefault given to switchCard and hands the result to
 * SwitchCardReadDefaultHandler.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

class SwitchCardWriteDefaultHandler extends ExecutingHandler {
    final SwitchCardUpdateAtsHandler parent;

    SwitchCardWriteDefaultHandler(SwitchCardUpdateAtsHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (String) paramValue);
    }

    private void onSuccess(Device device, String paramValue) {
        super.onSuccess(device, paramValue);

        // autoDefault is read two links back, from SwitchCardReadUidHandler.
        DeviceManger.getInstance().queueFlagAsync(new SwitchCardReadDefaultHandler(this), parent.parent.autoDefault);
    }

    @Override
    public void onFailure(Exception e) {
        // Failure passes status 0; the local save and the list request are skipped.
        super.onFailure(e);

        // Log set default card failure
        parent.parent.controller.getCardListCallBack().showStatus(0);
        new StringBuilder("设置默认卡失败").append(e.getMessage());
        LogUtil.log();
    }
}
