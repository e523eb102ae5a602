package com.landicorp.android.landibandb3sdk.services;

import com.landicorp.android.landibandb3sdk.services.command.BleResultState;

class ServiceBluetoothStateListener implements BluetoothStateListener {
    final LDDeviceOperatorServices service;

    ServiceBluetoothStateListener(LDDeviceOperatorServices service) {
        this.service = service;
    }

    @Override
    public void onTurningOn() {
        service.bluetoothEnabled = true;

        if (service.bleState == BleResultState.BLE_RESULT_STATE_CONNECT_FAILED
                || service.bleState == BleResultState.BLE_RESULT_STATE_DISCONNECT
                || service.bleState == BleResultState.BLE_RESULT_STATE_CONNECT_TIME_OUT
                || service.bleState == BleResultState.BLE_RESULT_STATE_RECONNECT_DISCONNECT
                || service.bleState == BleResultState.BLE_RESULT_STATE_RECONNECT_CONNECT_FAILED
                || service.bleState == BleResultState.BLE_RESULT_STATE_RECONNECT_CONNECT_TIME_OUT) {

            service.requestReconnect(500);

        }


    }

    @Override
    public void onTurningOff() {
        service.bluetoothEnabled = false;
    }

    @Override
    public void onStateOn() {
        service.bluetoothEnabled = true;
    }

    @Override
    public void onStateOff() {
        service.bluetoothEnabled = false;
    }
}
