package com.fenvetix.platform.bean;

/**
 * One sleep record of a user and terminal: a day (lkl_sleeping_day) or one time slot
 * (lkl_sleeping_original) with the sleep state of each of its four quarters.
 */
public class Sleep {
    private String userId;
    private String terminalId;
    private String date;
    private int time;
    private int totalSleep;
    private int deepSleep;
    private int shallowSleep;
    private int awareSleep;
    private int activityTime;
    private int quarter0;
    private int quarter1;
    private int quarter2;
    private int quarter3;
    private int realCount;
    private boolean analysis;
    private boolean upload;

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getTerminalId() {
        return terminalId;
    }

    public final void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public final String getDate() {
        return date;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final int getTime() {
        return time;
    }

    public final void setTime(int time) {
        this.time = time;
    }

    public final int getTotalSleep() {
        return totalSleep;
    }

    public final void setTotalSleep(int totalSleep) {
        this.totalSleep = totalSleep;
    }

    public final int getDeepSleep() {
        return deepSleep;
    }

    public final void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }

    public final int getShallowSleep() {
        return shallowSleep;
    }

    public final void setShallowSleep(int shallowSleep) {
        this.shallowSleep = shallowSleep;
    }

    public final int getAwareSleep() {
        return awareSleep;
    }

    public final void setAwareSleep(int awareSleep) {
        this.awareSleep = awareSleep;
    }

    public final int getActivityTime() {
        return activityTime;
    }

    public final void setActivityTime(int activityTime) {
        this.activityTime = activityTime;
    }

    public final int getQuarter0() {
        return quarter0;
    }

    public final void setQuarter0(int quarter0) {
        this.quarter0 = quarter0;
    }

    public final int getQuarter1() {
        return quarter1;
    }

    public final void setQuarter1(int quarter1) {
        this.quarter1 = quarter1;
    }

    public final int getQuarter2() {
        return quarter2;
    }

    public final void setQuarter2(int quarter2) {
        this.quarter2 = quarter2;
    }

    public final int getQuarter3() {
        return quarter3;
    }

    public final void setQuarter3(int quarter3) {
        this.quarter3 = quarter3;
    }

    public final int getRealCount() {
        return realCount;
    }

    public final void setRealCount(int realCount) {
        this.realCount = realCount;
    }

    public final boolean isAnalysis() {
        return analysis;
    }

    public final void setAnalysis(boolean analysis) {
        this.analysis = analysis;
    }

    public final boolean isUpload() {
        return upload;
    }

    public final void setUpload(boolean upload) {
        this.upload = upload;
    }
}
