package com.landicorp.robert.comm.api;

import android.content.Context;

import com.landicorp.bluetooth.comm.CommCallback;
import com.landicorp.robert.comm.adapter.CommParameter;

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
     * The manager of a channel, loaded by name so that a build may leave a channel's manager out;
     * null when the channel has no manager here.
     */
    public static CommunicationManagerBase getInstance(DeviceCommunicationChannel channel, Context context) {
        String[] factory;
        switch (channel) {
            case BLUETOOTH_LOW_ENERGY_VENDOR_RAW:
                factory = new String[]{"com.landicorp.bluetooth.comm.BleVendorRawManager", "getVendorRawInstance"};
                break;
            default:
                return null;
        }
        try {
            return (CommunicationManagerBase) Class.forName(factory[0])
                    .getMethod(factory[1], Context.class).invoke(null, context);
        } catch (ReflectiveOperationException e) {
            return null;
        }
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
