/*
 * Turns system Bluetooth adapter state broadcasts into BluetoothStateListener callbacks. onReceive
 * reacts only to the adapter state-changed action. It reads the new state and calls the matching
 * callback, one of four. The listener is optional: a missing listener skips the callback, but the
 * state is still logged.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 用来监听蓝牙设备的状态工具类；
 */

public class LDBlueToothStateReceiver extends BroadcastReceiver {
    /**
     * May stay null; every callback below is guarded, so the receiver works without a listener.
     */
    private BluetoothStateListener listener;

    public void setListener(BluetoothStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            //监听蓝牙本身的打开的状态；
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // The default 0 matches none of the four adapter state constants, so a broadcast
                // without the state extra triggers no callback and no log.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        if(listener != null) {
                            listener.onStateOff();
                        }
                        Log.e("TAG", "STATE_OFF");
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        if(listener != null) {
                            listener.onTurningOff();
                        }
                        Log.e("TAG", "STATE_TURNING_OFF");
                        break;

                    case BluetoothAdapter.STATE_ON:
                        if(listener != null) {
                            listener.onStateOn();
                        }
                        Log.e("TAG", "STATE_ON");
                        break;

                    case BluetoothAdapter.STATE_TURNING_ON:
                        if(listener != null) {
                            listener.onTurningOn();
                        }
                        Log.e("TAG", "TURNING_ON");
                        break;
                }
                break;
        }
    }
}
