package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;

class DeviceManger$38 extends ExecutorTask {
    final DeviceManger manager;

    DeviceManger$38(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            String temp = manager.readCardAidShort();
            LogUtil.logMessage(DeviceManger.logTag);
            if (StringUtil.isNotEmpty(temp))
                postResult(manager.device, temp);
            else
                postError(new Exception("card uid is null"));
        } catch (Exception localException) {
            localException.printStackTrace();
            postError(localException);
        }
    }

}
