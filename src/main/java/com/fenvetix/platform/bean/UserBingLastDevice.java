package com.fenvetix.platform.bean;

/**
 * The last device bound by a user, kept by UserBingLastDeviceDao (at most three rows).
 */
public class UserBingLastDevice {
    private String deviceId;
    private String deviceName;
    private long lastBindTime;

    public final String getDeviceId() {
        return deviceId;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final String getDeviceName() {
        return deviceName;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public final long getLastBindTime() {
        return lastBindTime;
    }

    public final void setLastBindTime(long lastBindTime) {
        this.lastBindTime = lastBindTime;
    }
}
