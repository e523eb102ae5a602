/*
 * Callbacks for the four Bluetooth adapter power states, invoked by LDBlueToothStateReceiver.
 */
package com.landicorp.android.landibandb3sdk.services;

public interface BluetoothStateListener {
    void onTurningOn();
    void onTurningOff();
    void onStateOn();
    void onStateOff();
}
