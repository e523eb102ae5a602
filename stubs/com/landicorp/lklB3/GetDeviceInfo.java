// Stand-in for the B3 band's device SDK (com.landicorp.lklB3): the device information the band reports.
package com.landicorp.lklB3;

public class GetDeviceInfo {
    public String sn;
    public String appVersion;
    public String prodAllocation;
    public String firmwareVersion;
    public String ksn;
    public String lakalasn;
    public String bandAllocation;
    public String bandType;
    public String cardScirptVer;
    public BandCap bandCap;

    public static class BandCap {
        public boolean bluetooth;
        public boolean usb;
        public boolean se;
        public boolean lcd;
        public boolean gsensor;
        public boolean heart;
        public boolean longSitRemind;
        public boolean callInRemind;
        public boolean msgInRemind;
        public boolean handUpRemind;
        public boolean lostRemind;
        public boolean weChatSport;
        public boolean doubleNums;
    }
}
