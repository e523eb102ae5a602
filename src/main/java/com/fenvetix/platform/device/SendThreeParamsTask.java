package com.fenvetix.platform.device;

class SendThreeParamsTask extends ExecutorTask {
    final DeviceManger manager;
    final int option;
    final int start;
    final int end;

    SendThreeParamsTask(DeviceManger manager,
                    ExecutingHandler handler, int option, int start, int end) {
        super(handler);
        this.manager = manager;
        this.option = option;
        this.start = start;
        this.end = end;
    }


    @Override
    public void run() {
        try {
            // Values are passed to the controller unchanged, with no range check here.
            manager.watchController.setDate(this.option, this.start, this.end);
            postResult(manager.device, true);
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }
}
