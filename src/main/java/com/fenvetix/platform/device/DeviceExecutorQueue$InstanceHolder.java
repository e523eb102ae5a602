package com.fenvetix.platform.device;

class DeviceExecutorQueue$InstanceHolder {

    /**
     * Lazy holder: the singleton is created on first getInstance call, and class initialization
     * makes that thread-safe.
     */
    public static final DeviceExecutorQueue instance = new DeviceExecutorQueue((byte) 0);
}
