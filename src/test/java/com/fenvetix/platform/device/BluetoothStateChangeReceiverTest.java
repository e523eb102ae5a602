package com.fenvetix.platform.device;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth switched on or off reaches the screen's receiver as onBluetoothOpen/onBluetoothClose;
 * the turning states in between are not reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BluetoothStateChangeReceiverTest {

    @Test
    public void onAndOffAreReportedTurningIsNot() {
        final List<String> seen = new ArrayList<String>();
        BluetoothStateChangeReceiver receiver = new BluetoothStateChangeReceiver() {
            @Override
            protected void onBluetoothOpen() {
                seen.add("open");
            }

            @Override
            protected void onBluetoothClose() {
                seen.add("close");
            }
        };
        RuntimeEnvironment.getApplication().registerReceiver(receiver, BluetoothStateChangeReceiver.createIntentFilter());

        for (int state : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF,
                BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON}) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
            intent.putExtra(BluetoothAdapter.EXTRA_STATE, state);
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        }
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(2, seen.size());
        assertEquals("close", seen.get(0));
        assertEquals("open", seen.get(1));
    }
}
