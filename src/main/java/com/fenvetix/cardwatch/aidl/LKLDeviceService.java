/*
 * Runs as a bound service that scans for devices, connects to one, opens a channel and sends
 * command bytes through it, reporting each outcome to one registered callback. Clients reach it
 * through the DeviceServiceBinder returned from onBind. Scan results fill the shared devices list
 * that connect searches by address, and opened channels sit in the channels map under a string id
 * that transmit, closeChannel and isChannelOpen look up. Opening channels and transmitting run as
 * tasks on DeviceExecutorQueue, so their results arrive through the callback rather than as return
 * values. Events are only sent while a callback is set, so a client should register before making
 * other calls.
 */
package com.fenvetix.cardwatch.aidl;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.fenvetix.cardwatch.common.LinkWatchManager;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LinkStatusManager;
import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.device.BlueToothScanner;
import com.fenvetix.platform.device.DeviceExecutorQueue;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.watch.openmobile.LKLChannel;
import com.fenvetix.platform.watch.openmobile.LKLSimCardManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LKLDeviceService extends Service {

    ILKLDeviceService.Stub binder;
    /**
     * The one registered listener. registerCallback replaces it, and each event goes to whatever
     * callback is set at that moment, except transmit results, which go to the callback captured
     * when the task was queued.
     */
    ILKLDeviceCallback callback;
    /**
     * Open channels keyed by channel id in string form. It is a ConcurrentHashMap because tasks on
     * the executor queue write it while binder calls read it.
     */
    final Map channels;
    /**
     * Devices from the latest scan. onDeviceFound adds to it during a scan, and onSearchComplete
     * replaces the whole list.
     */
    List devices;
    String address;

    public LKLDeviceService() {
        super();
        channels = new ConcurrentHashMap();
        devices = new ArrayList();
        address = "";
        // The binder is built once here, so onBind hands every client the same instance.
        binder = new DeviceServiceBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Results come back through DeviceSearchListener. If the search cannot start, the error is
     * logged and the callback hears nothing.
     */
    final void startScan() {
        try {
            BlueToothScanner.getInstance().startSearch(this, new DeviceSearchListener(this));
        } catch (Exception e) {
            e.getMessage();
            LogUtil.log();
        }


    }

    /**
     * Looks up the address among the scanned devices, ignoring case, and hands the first match to
     * DeviceManger; the result arrives later through ConnectResultHandler. An empty address, an
     * empty list or no match is reported as a failure at once. For example, with two scanned
     * devices where only the second matches, the loop stops at index 1.
     */
    final void connect(String address) throws RemoteException {
        DeviceManger manger = DeviceManger.getInstance();
        Device device = null;
        if (StringUtil.isNotEmpty(address) && devices != null && devices.size() > 0) {
            int i = 0;
            do {
                // This size check at the top of each pass is what ends the loop when no device
                // matched.
                if (i >= devices.size()) {
                    break;
                }
                if (((Device) devices.get(i)).getAddress().equalsIgnoreCase(address)) {
                    device = (Device) devices.get(i);
                    break;
                }
                i++;
            } while (true);
        }
        if (device == null) {
            if (callback != null) {
                callback.onConnectionResult(1, false);
            }
            return;
        }
        ExecutingHandler handler = new ConnectResultHandler(this);
        manger.connectDevice(this, device, handler);
    }

    /**
     * Binder entry point; each method runs on the calling thread and forwards to the service, the
     * device manager or the executor queue.
     */
    private static final class DeviceServiceBinder extends ILKLDeviceService.Stub {

        final LKLDeviceService service;

        DeviceServiceBinder(LKLDeviceService service) {
            super();
            this.service = service;
        }

        @Override
        public final void startScan() {
            service.startScan();
        }

        @Override
        public final void connect(final String address)
                throws RemoteException {
            service.connect(address);
        }

        @Override
        public final void disconnect() throws RemoteException {
            // Clears the connection first, then reports true to the callback whatever
            // disconnectAndClear did.
            DeviceManger.getInstance().disconnectAndClear();
            if (service.callback != null) {
                service.callback.onDisconnected(true);
            }
        }

        @Override
        public final void openChannel(String address) {
            // Returns at once; the channel is opened on the executor queue and the outcome comes
            // through onChannelOpened.
            DeviceExecutorQueue.getInstance().execute(new OpenChannelTask(this, address));
        }

        @Override
        public final void transmit(int channelId, byte commands[])
                throws RemoteException {
            // Channels are stored under string keys, so the int id is converted before the lookup;
            // OpenChannelTask stores under 1, and a SELECT stores under the id it was sent with.
            LKLChannel channel = (LKLChannel) service.channels.get(String.valueOf(channelId));
            // A missing or closed channel is answered with an empty array rather than an
            // exception.
            if (channel == null || channel.isClosed()) {
                if (service.callback != null) {
                    service.callback.onDataReceived(0, new byte[0]);
                }
                return;
            }
            if (service.callback != null) {
                // The command runs on the executor queue; the trailing byte argument is not stored
                // by the task.
                DeviceExecutorQueue.getInstance().execute(new TransmitTask(service, String.valueOf(channelId), commands, service.callback, (byte) 0));
            } else if (service.callback != null) {
                service.callback.onDataReceived(0, new byte[0]);
            }
        }

        @Override
        public final void closeChannel(String address) throws RemoteException {
            if (service.channels != null) {
                // The address is not used: this always closes the channel under id 1, the one
                // OpenChannelTask stores, and then reports it closed even when none was open.
                LKLChannel channel = (LKLChannel) service.channels.get(String.valueOf(1));
                if (channel != null && !channel.isClosed()) {
                    channel.close();
                }
            }
            if (service.callback != null) {
                service.callback.onChannelStateChanged(1, false);
            }
        }

        @Override
        public final void registerCallback(ILKLDeviceCallback callback) {
            // Replaces any earlier callback; passing null stops events.
            service.callback = callback;
        }

        @Override
        public final boolean isConnected() {
            return DeviceManger.getInstance().isConnected();
        }

        /**
         * Besides returning the state, it pushes the same state to the callback under id 1.
         */
        @Override
        public final boolean isChannelOpen() throws RemoteException {
            boolean flag = false;
            if (service.channels != null) {
                LKLChannel channel = (LKLChannel) service.channels.get(String.valueOf(1));
                if (channel != null && !channel.isClosed()) {
                    flag = true;
                }
            }
            if (service.callback != null) {
                service.callback.onChannelStateChanged(1, flag);
            }
            return flag;
        }
    }

    /**
     * Opens a channel for the hex string passed as address, converted to bytes, and stores it
     * under id 1, replacing any channel already kept there.
     */
    private static final class OpenChannelTask implements Runnable {

        final DeviceServiceBinder stub;
        final String address;

        OpenChannelTask(DeviceServiceBinder stub, String address) {
            this.stub = stub;
            this.address = address;
        }

        @Override
        public void run() {
            LKLChannel channel;
            try {
                channel = LKLSimCardManager.getInstance().openChannel(StringUtil.hexToBytes(address), true);
                // kept under the id the caller is told below and transmits on
                stub.service.channels.put(String.valueOf(1), channel);
                if (stub.service.callback != null) {
                    stub.service.callback.onChannelOpened(1, true);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                exception.getMessage();
                LogUtil.log();
                // Any failure is reported as id 0 and false; if the callback itself cannot be
                // reached, the error is only printed.
                if (stub.service.callback != null) {
                    try {
                        stub.service.callback.onChannelOpened(0, false);
                        return;
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    private static final class DeviceSearchListener implements BlueToothScanner.OnSearchCompleteListener {

        final LKLDeviceService service;

        DeviceSearchListener(LKLDeviceService service) {
            this.service = service;
        }

        @Override
        public final void onSearchComplete(List results) {
            LKLDeviceService service = this.service;
            LinkWatchManager.getInstance();
            // Replaces the list gathered by onDeviceFound with the converted scan results, so
            // connect searches only these.
            service.devices = LinkWatchManager.toDevices(results);
            // An empty scan sends nothing, so the client gets no onDevicesFound call in that case.
            if (service.devices != null && service.devices.size() > 0) {
                String address[] = new String[service.devices.size()];
                int i = 0;
                Device device;
                // The loop's update clause stores each device's address after the body fetches it,
                // so the array keeps list order and its index matches the list index.
                for (Iterator iterator = service.devices.iterator(); iterator.hasNext(); address[i++] = device.getAddress()) {
                    device = (Device) iterator.next();
                }

                if (service.callback != null) {
                    try {
                        service.callback.onDevicesFound(address);
                    } catch (RemoteException remoteexception) {
                        remoteexception.getMessage();
                        LogUtil.log();
                    }
                }
            }
        }

        @Override
        public final void onDeviceFound(BluetoothDevice bluetoothDevice) {
            LinkWatchManager.getInstance();
            Device device = LinkWatchManager.toDevice(bluetoothDevice);
            // Keeps only devices whose non-empty name starts with the fixed prefix, in any letter
            // case, and skips ones already listed; that check relies on Device's equals.
            if (!service.devices.contains(device) && StringUtil.isNotEmpty(device.getName()) && device.getName().toLowerCase().startsWith("lakala")) {
                service.devices.add(device);
            }
        }
    }

    private static final class ConnectResultHandler extends ExecutingHandler {

        final LKLDeviceService service;

        ConnectResultHandler(LKLDeviceService service) {
            super();
            this.service = service;
        }

        @Override
        public final void onSuccess(Device device, Object obj) {
            super.onSuccess(device, obj);
            LogUtil.log();
            // A null device produces no callback at all.
            if (device != null) {
                // The device is saved and the link status set to connected before the client is
                // told of success.
                device.save();
                LinkStatusManager.getInstance().setStatus(LinkStatusManager.LINK_STATUS.CONNECTED);

                try {
                    if (service.callback != null) {
                        service.callback.onConnectionResult(1, true);
                    }
                    // The return skips the log below, which runs only when the callback throws.
                    return;
                } catch (RemoteException remoteexception) {
                    remoteexception.getMessage();
                }
                LogUtil.log();
            }
        }

        @Override
        public final void onFailure(Exception exception) {
            // Failures and errors are both reported as id 1 with false.
            super.onFailure(exception);
            LogUtil.log();
            if (service.callback != null) {
                try {
                    service.callback.onConnectionResult(1, false);
                    return;
                } catch (RemoteException remoteexception) {
                    exception.getMessage();
                }
                LogUtil.log();
            }
        }

        @Override
        public final void onError(Exception exception) {
            super.onError(exception);
            if (service.callback != null) {
                try {
                    service.callback.onConnectionResult(1, false);
                    return;
                } catch (RemoteException remoteexception) {
                    exception.getMessage();
                }
                LogUtil.log();
            }
        }
    }

    /**
     * Sends one command on a stored channel while holding a wake lock, then reports the reply to
     * the callback through onDataReceived with id 0, or an empty array on failure.
     */
    static class TransmitTask implements Runnable {

        private byte command[];
        private String channelId;
        private ILKLDeviceCallback callback;

        final LKLDeviceService service;

        private TransmitTask(LKLDeviceService service, String channelId, byte[] commands, ILKLDeviceCallback callbacks) {
            this.service = service;
            command = commands;
            this.channelId = channelId;
            callback = callbacks;
        }

        TransmitTask(LKLDeviceService service, String channelId, byte[] commands, ILKLDeviceCallback callbacks, byte byte0) {
            this(service, channelId, commands, callbacks);
        }


        private static void logDebug(String s) {
            if (Config.isDebug()) {
                Log.e("AIDLTransmitTask", s);
            }
        }

        /**
         * Opens a new channel for the given name, stores it under this task's channel id in place
         * of the old one, and returns that channel's select response instead of sending the
         * command itself.
         */
        private byte[] handleSelectCommand(byte adfName[]) throws IOException {
            logDebug((new StringBuilder("handleSelectCommand ")).append(StringUtil.bytesToHex(adfName)).toString());
            LKLChannel channel = LKLSimCardManager.getInstance().openChannel(adfName, true);
            service.channels.put(channelId, channel);
            return channel.getSelectResponse();
        }

        private static PowerManager.WakeLock createWakeLock(Context context) {
            PowerManager powerManager = (PowerManager) context.getSystemService("power");
            // run acquires this lock and releases it in finally, so an exception does not leave it
            // held.
            return powerManager.newWakeLock(0x2000000a, "AIDLTransmitTask");
        }


        @Override
        public void run() {
            android.os.PowerManager.WakeLock wakeLock = createWakeLock(ApplicationEx.getInstance());
            wakeLock.acquire();
            try {
                logDebug((new StringBuilder("transmit command is ")).append(command).toString());

                byte commands[];
                try {
                    LKLChannel lklchannel = (LKLChannel) service.channels.get(channelId);
                    // SELECT by name: close the open channel and open a new one for the given name
                    if (command[1] == (byte) 0xA4 && command[2] == 4) {
                        if (lklchannel != null && !lklchannel.isClosed()) {
                            lklchannel.close();
                        }

                        // Byte 4 gives the length of the name that starts at byte 5. For the
                        // command 00 A4 04 00 07 followed by seven bytes, pos is 7 and bytes 5 to
                        // 11 are copied. A length byte of 0x80 or more is negative as a Java byte,
                        // so the allocation throws and the catch below reports an empty reply.
                        int pos = command[4];
                        commands = new byte[pos];
                        System.arraycopy(command, 5, commands, 0, pos);
                        commands = handleSelectCommand(commands);

                    } else {
                        // Any other command goes to the stored channel unchanged; a missing
                        // channel throws here and is reported by the catch below.
                        commands = lklchannel.transmit(command);
                    }
                    logDebug((new StringBuilder("transmit result is ")).append(StringUtil.bytesToHex(commands)).toString());
                } catch (Exception exception) {
                    exception.getMessage();
                    LogUtil.log();
                    // Reports failure as an empty array; a RemoteException from this call reaches
                    // the outer catch, which tries once more.
                    callback.onDataReceived(0, new byte[0]);
                    return;
                }

                if (callback != null) {
                    callback.onDataReceived(0, commands);
                }

            } catch (Exception exception1) {
                exception1.printStackTrace();
                if (callback != null) {
                    try {
                        callback.onDataReceived(0, new byte[0]);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }
            } finally {
                if (wakeLock != null) {
                    wakeLock.release();
                }
            }
        }


    }
}
