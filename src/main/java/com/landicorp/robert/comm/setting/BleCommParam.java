package com.landicorp.robert.comm.setting;

/**
 * BLE link parameters of a phone model; CommParamLoader2 reads and writes them through their
 * XCP_get/XCP_set methods.
 */
public class BleCommParam {
    private int connectNum = 5;
    private int connectOutTime = 6;
    private int mtu;

    public int XCP_getConnectNum() {
        return connectNum;
    }

    public void XCP_setConnectNum(int connectNum) {
        this.connectNum = connectNum;
    }

    public int XCP_getConnectOutTime() {
        return connectOutTime;
    }

    public void XCP_setConnectOutTime(int connectOutTime) {
        this.connectOutTime = connectOutTime;
    }

    public int XCP_getMtu() {
        return mtu;
    }

    public void XCP_setMtu(int mtu) {
        this.mtu = mtu;
    }
}
