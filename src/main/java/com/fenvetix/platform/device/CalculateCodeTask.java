package com.fenvetix.platform.device;

class CalculateCodeTask extends ExecutorTask {
    final DeviceManger manager;
    final int cInterval;
    final int cWeekDays;
    final int startHour;
    final int startMinute;
    final int endHour;
    final int endMinute;

    CalculateCodeTask(DeviceManger manager,
                    ExecutingHandler handler, int startHour,
                    int startMinute, int endHour, int endMinute, int interval, int weekDays) {
        super(handler);
        this.manager = manager;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.cInterval = interval;
        this.cWeekDays = weekDays;
    }


    @Override
    public void run() {
        // Arguments are passed to the controller unchanged; no range check is made here on the
        // hours, minutes, interval or weekday mask.
        try {
            manager.watchController.setUserParams(startHour, startMinute, endHour, endMinute,
                    this.cInterval, this.cWeekDays);
            postResult(manager.device, true);
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }
}
