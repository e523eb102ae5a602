package com.fenvetix.platform.device;

class WriteCardAidTask extends ExecutorTask {
    final DeviceManger manager;
    final String text;

    WriteCardAidTask(DeviceManger manager,
                    ExecutingHandler handler, String text) {
        super(handler);
        this.manager = manager;
        this.text = text;
    }

    @Override
    public void run() {
        // The text is sent unchanged; no length check is made here.
        try {
            manager.watchController.setPassword(this.text);
            postResult(manager.device, true);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }
}
