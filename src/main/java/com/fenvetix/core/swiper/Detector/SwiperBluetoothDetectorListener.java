/*
 * Adds Bluetooth scan results and error messages to the detector listener; the Bluetooth detector
 * casts its listener to this type.
 */
package com.fenvetix.core.swiper.Detector;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface SwiperBluetoothDetectorListener extends SwiperDetectorListener {

    void onDevicesFound(List<BluetoothDevice> devices);

    void onBluetoothError(String message);
}
