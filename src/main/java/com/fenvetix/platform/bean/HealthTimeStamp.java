package com.fenvetix.platform.bean;

/**
 * A range of watch data already synchronised for a user and terminal, stored by HealthTimeStampDao in
 * lkl_sport_timestamp, lkl_sleep_timestamp and lkl_heart_timestamp.
 */
public class HealthTimeStamp {
    private String userId;
    private String terminalId;
    private String startTimeStamp;
    private String endTimeStamp;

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

    public final String getStartTimeStamp() {
        return startTimeStamp;
    }

    public final void setStartTimeStamp(String startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public final String getEndTimeStamp() {
        return endTimeStamp;
    }

    public final void setEndTimeStamp(String endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }
}
