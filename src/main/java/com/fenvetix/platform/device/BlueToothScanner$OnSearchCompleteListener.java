package com.fenvetix.platform.device;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * Callbacks for a BlueToothScanner run.
 */
public interface BlueToothScanner$OnSearchCompleteListener {

    /**
     * Called once per completed scan with the filtered device list.
     */
    void onSearchComplete(List searchResult);

    /**
     * Called for every advertisement received, before filtering, so the same device may be
     * reported more than once.
     */
    void onDeviceFound(BluetoothDevice device);
}
