package com.fenvetix.platform.device;

import com.fenvetix.library.util.StringUtil;

class DeviceManger$51 extends ExecutorTask {
    final DeviceManger manager;

    DeviceManger$51(DeviceManger paramDeviceManger,
                    ExecutingHandler paramExecutingHandler) {
        super(paramExecutingHandler);
        this.manager = paramDeviceManger;
    }


    @Override
    public void run() {
        try {
            String result = manager.controller.readText();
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
