package com.fenvetix.platform.device;

class WriteCardAidTask extends ExecutorTask {
    final DeviceManger manager;
    final String text;

    WriteCardAidTask(DeviceManger paramDeviceManger,
                    ExecutingHandler paramExecutingHandler, String paramString) {
        super(paramExecutingHandler);
        this.manager = paramDeviceManger;
        this.text = paramString;
    }

    @Override
    public void run() {
        // The text is sent unchanged; no length check is made here.
        try {
            manager.watchController.setPassword(this.text);
            postResult(manager.device, true);
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
            postError(localException);
        }
    }
}
