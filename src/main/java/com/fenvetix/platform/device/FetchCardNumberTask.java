package com.fenvetix.platform.device;

import com.fenvetix.library.util.StringUtil;

class FetchCardNumberTask extends ExecutorTask {
    final DeviceManger manager;

    FetchCardNumberTask(DeviceManger manager,
                    ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }


    @Override
    public void run() {
        try {
            String result = manager.watchController.getDeviceName();
            // 长度大于1时去掉最后一个字符，长度为1时不截取
            if (StringUtil.isNotEmpty(result) && result.length() > 1)
                result = result.substring(0, result.length() - 1);
            postResult(manager.device, result);
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }

}
