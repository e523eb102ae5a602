package com.landicorp.robert.comm.api;

/**
 * A device the communication layer can open: its channel, identifier (BLE address), name,
 * pairing state, and the signal strength and scan record it was found with.
 */
public class DeviceInfo {
    private CommunicationManagerBase.DeviceCommunicationChannel devChannel;
    private String identifier;
    private String name;
    private boolean btPairedStatus;
    private int rssi;
    private byte[] scanRecord;

    public CommunicationManagerBase.DeviceCommunicationChannel getDevChannel() {
        return devChannel;
    }

    public void setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel devChannel) {
        this.devChannel = devChannel;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getBtPairedStatus() {
        return btPairedStatus;
    }

    public void setBtPairedStatus(boolean btPairedStatus) {
        this.btPairedStatus = btPairedStatus;
    }

    public int getRSSI() {
        return rssi;
    }

    public void setRSSI(int rssi) {
        this.rssi = rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }
}
