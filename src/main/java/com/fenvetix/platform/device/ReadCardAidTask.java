package com.fenvetix.platform.device;

import com.fenvetix.library.util.StringUtil;

class ReadCardAidTask extends ExecutorTask {
    final DeviceManger manager;

    ReadCardAidTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            String temp = manager.readAidSelectResponse();
            if (StringUtil.isNotEmpty(temp) && "9000".equals(temp.substring(temp.length() - 4, temp.length())))
                postResult(manager.device, temp);
            else
                postError(new Exception("card uid is null"));
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }

}
