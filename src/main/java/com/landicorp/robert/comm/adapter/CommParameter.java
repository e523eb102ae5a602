package com.landicorp.robert.comm.adapter;

import com.landicorp.robert.comm.setting.BleCommParam;

/**
 * Link parameters handed to openDevice, tagged with the kind of link they are for.
 */
public class CommParameter {
    public enum CommParamType {
        TYPE_BLUETOOTH, TYPE_BLE, TYPE_AUDIOJACK
    }

    private final Object params;
    private final CommParamType type;

    public CommParameter(Object params, CommParamType type) {
        this.params = params;
        this.type = type;
    }

    public CommParamType getType() {
        return type;
    }

    /** The BLE parameters, or null when these are for another kind of link. */
    public BleCommParam getBleCommParam() {
        return params instanceof BleCommParam ? (BleCommParam) params : null;
    }
}
