/*
 * Points the swiper controller at the device by its Bluetooth address, then unbinds it, logging
 * either success or the exception text. It runs on the thread started by unbindDevice, so its
 * console output goes through the UI-thread posting in appendConsole.
 */
package com.fenvetix.cardwatch.demo;

import android.bluetooth.BluetoothDevice;

class UnbindDeviceTask implements Runnable {
    final DemoFragment fragment;
    final BluetoothDevice device;

    UnbindDeviceTask(DemoFragment fragment, BluetoothDevice device) {
        super();
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public void run() {
        try {
            fragment.cswiperController.initBluetooth(new String[] { "btaddr:"
                    + this.device.getAddress() });
            fragment.cswiperController.unbundle();
            DemoFragment.appendConsoleFor(this.fragment, "解绑成功！");
        } catch (Exception e) {
            e.printStackTrace();
            DemoFragment.appendConsoleFor(this.fragment, e.toString());
        }
    }
}
