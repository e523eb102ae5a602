/*
 * Scans for Bluetooth devices and reports those that look like named headsets. start clears the
 * found list, turns the adapter on if needed, registers for device and adapter broadcasts and
 * begins discovery. onReceive collects matching devices and hands the whole list to the listener
 * after each new device. It hands the list over again when discovery finishes, then unregisters.
 * The listener is cast to SwiperBluetoothDetectorListener for each report, so it must implement
 * that interface.
 */
package com.fenvetix.core.swiper.Detector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvetix.core.swiper.SwiperDefine.SwiperPortType;
import com.fenvetix.library.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SwiperDetectorBluetooth extends SwiperDetector {

    private boolean scanning;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Holds each accepted device once and is cleared by start; the same list object goes to the
     * listener every time, so it keeps changing after being handed over.
     */
    private List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
    private Context context;
    private SwiperDetectorListener listener;

    public SwiperDetectorBluetooth(Context context) {
        this.context = context;
    }

    /**
     * Looks up the default adapter only once; null means the phone has no Bluetooth.
     */
    private void enableAdapter() {
        if(bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if(bluetoothAdapter != null) {
            // Enabling is asynchronous; if the adapter is not on yet, discovery is started again
            // once it reports that it is on.
            if(!bluetoothAdapter.isEnabled())
                bluetoothAdapter.enable();
        } else {
            ((SwiperBluetoothDetectorListener)listener).onBluetoothError("disabled");
        }
    }

    @Override
    public final void start() {
        // Without a context nothing can be registered, so start does nothing.
        if(context == null)
            return;

        foundDevices.clear();
        enableAdapter();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(this, filter);

        // no Bluetooth hardware: the listener has already been told
        if(bluetoothAdapter == null)
            return;

        // Cancelling first makes a discovery that is already running restart for this call.
        if(bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();
        bluetoothAdapter.startDiscovery();
        // Lets the state-change branch start discovery once an adapter that was off reports it is
        // on.
        scanning = true;
    }

    @Override
    public final SwiperPortType getPortType() {
        return SwiperPortType.TYPE_BLUETOOTH;
    }

    @Override
    public final void setListener(SwiperDetectorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Devices without an extra, or without a Bluetooth class, are ignored.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if(device != null) {
                BluetoothClass bluetoothClass = device.getBluetoothClass();
                if(bluetoothClass != null) {
                    // A device is accepted only if it is not yet listed, its class is wearable
                    // headset and its name is not empty; a repeated ACTION_FOUND for the same
                    // device adds nothing and sends no report.
                    if(!foundDevices.contains(device) &&
                            bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET &&
                            !StringUtil.isEmpty(device.getName())) {
                        // The whole list, not just the new device, is reported after each
                        // addition.
                        foundDevices.add(device);
                        ((SwiperBluetoothDetectorListener)listener).onDevicesFound(foundDevices);
                    }
                }
            }
        } else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing EXTRA_STATE reads as ERROR, which never equals STATE_ON, so no discovery
            // starts.
            if(scanning && bluetoothAdapter != null &&
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON &&
                    !bluetoothAdapter.isDiscovering())
                bluetoothAdapter.startDiscovery();
        } else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            // The scan is over, so a later switch-on of the adapter starts no discovery, and the
            // receiver that start registered is dropped before the listener may start again.
            scanning = false;
            this.context.unregisterReceiver(this);
            ((SwiperBluetoothDetectorListener)listener).onDevicesFound(foundDevices);
        }
    }

}
