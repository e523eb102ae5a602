package com.fenvetix.platform.device;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Turns the system Bluetooth state broadcast into onBluetoothOpen and onBluetoothClose calls.
 * Other actions added to the filter by a subclass reach onReceive of that subclass.
 */
public abstract class BluetoothStateChangeReceiver extends BroadcastReceiver {

    public static IntentFilter createIntentFilter() {
        return new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                onBluetoothOpen();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                onBluetoothClose();
            }
        }
    }

    protected abstract void onBluetoothOpen();

    protected abstract void onBluetoothClose();
}
