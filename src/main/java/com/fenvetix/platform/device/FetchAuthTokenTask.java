package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;

class FetchAuthTokenTask extends ExecutorTask {
    final DeviceManger manager;

    FetchAuthTokenTask(DeviceManger manager, ExecutingHandler handler) {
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
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }

}
