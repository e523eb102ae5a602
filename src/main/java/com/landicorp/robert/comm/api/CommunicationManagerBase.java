package com.landicorp.robert.comm.api;

import android.content.Context;

import com.landicorp.bluetooth.comm.BleCommunicationManager;
import com.landicorp.bluetooth.comm.BleVendorRawManager;
import com.landicorp.bluetooth.comm.CommCallback;
import com.landicorp.bluetooth.comm.RawBleManager;
import com.landicorp.bluetooth.comm.ReliableBleManager;
import com.landicorp.bluetooth.comm.VendorBleManager;
import com.landicorp.command.DeviceApi;
import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.robert.comm.control.Logger;

import java.util.ArrayList;

import java.util.List;

/**
 * Base of the band's link managers: open a device by identifier, exchange frames, close. The
 * factory hands out the manager of a channel.
 */
public abstract class CommunicationManagerBase {

    public enum CommunicationMode {
        MODE_DUPLEX, MODE_MASTERSLAVE
    }

    public enum DeviceCommunicationChannel {
        AUDIOJACK, BLUETOOTH, BLUETOOTH_RAW, BLUETOOTH_WITH_PROTOCOL_NO_ACK, BLUETOOTH_LOW_ENERGY,
        BLUETOOTH_LOW_ENERGY_RAW, BLUETOOTH_LOW_ENERGY_RELIABLE, BLUETOOTH_LOW_ENERGY_VENDOR,
        BLUETOOTH_LOW_ENERGY_VENDOR_RAW
    }

    public enum SearchMode {
        BLUETOOTH, LEBLUETOOTH
    }

    public interface DeviceSearchListener {
        void discoverOneDevice(DeviceInfo deviceInfo);

        void discoverComplete();
    }

    /**
     * The manager of a channel; null for the classic-Bluetooth and audio channels, whose managers
     * are not built.
     */
    public static CommunicationManagerBase getInstance(DeviceCommunicationChannel channel, Context context) {
        switch (channel) {
            case BLUETOOTH_LOW_ENERGY:
                return BleCommunicationManager.getInstance7(context);
            case BLUETOOTH_LOW_ENERGY_RAW:
                return RawBleManager.getInstance(context);
            case BLUETOOTH_LOW_ENERGY_RELIABLE:
                return ReliableBleManager.getInstance(context);
            case BLUETOOTH_LOW_ENERGY_VENDOR:
                return VendorBleManager.getInstance(context);
            case BLUETOOTH_LOW_ENERGY_VENDOR_RAW:
                return BleVendorRawManager.getVendorRawInstance(context);
            default:
                return null;
        }
    }

    /** The link layer's log, whose debug level the command machine sets. */
    public static Logger getLogCtrl() {
        return Logger.shareInstance();
    }

    /**
     * Searches for bands for timeout ms through the BLE manager's scan, reporting each to the
     * listener; a classic-Bluetooth search answers -4, as its managers are not built.
     */
    public static int searchDevices(DeviceSearchListener listener, SearchMode mode, Context context, long timeout) {
        if (mode != SearchMode.LEBLUETOOTH) {
            return -4;
        }
        return BleVendorRawManager.getVendorRawInstance(context).startSearch(listener, timeout, context);
    }

    /** Stops a running search, which then reports discoverComplete. */
    public static void stopSearchDevices() {
        BleVendorRawManager manager = BleVendorRawManager.peekVendorRawInstance();
        if (manager != null) {
            manager.stopSearch();
        }
    }

    public static String getLibVersion() {
        return DeviceApi.getLibVersion();
    }

    public abstract int openDevice(String deviceIdentifier);

    public abstract int openDevice(String deviceIdentifier, CommParameter commParam);

    public abstract int openDevice(String deviceIdentifier, CommunicationCallBack cb);

    public abstract int openDevice(String deviceIdentifier, CommunicationCallBack cb, CommunicationMode mode);

    public abstract int openDevice(String deviceIdentifier, CommunicationCallBack cb, CommunicationMode mode, int connectTimeout, int connectNum);

    public abstract int openDevice(String deviceIdentifier, CommParameter commParam, CommunicationCallBack cb, CommunicationMode mode);

    public abstract int openDeviceWithSetpin(String identifier, String pin, CommunicationCallBack cb);

    public abstract int openDeviceWithSetpin(String identifier, String pin, CommunicationCallBack cb, CommunicationMode mode);

    public abstract int exchangeData(List data, long timeout);

    public abstract int exchangeData(List data, long timeout, CommunicationCallBack cb);

    public abstract int cancelExchange();

    public abstract void closeDevice();

    public abstract void closeResource();

    public abstract void breakOpenProcess();

    public abstract boolean isConnected();

    public abstract boolean calibrateCommParameter(String identifier, CalibrateParamCallback cb);

    public abstract void stopCalibrate();

    public abstract void downLoad(String scriptfile, CommCallback callback);

    public abstract void downLoad(String scriptfile, CommCallback callback, String passString);

    public abstract void newDownload(String scriptfile, CommCallback callback);

    public abstract void cancelDownload();

    public abstract ArrayList getBondedDevices();

    public abstract int getCommunicationMode();

    public abstract DeviceCommunicationChannel getDeviceCommunicationChannel();
}
