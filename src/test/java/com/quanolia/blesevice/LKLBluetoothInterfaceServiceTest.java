package com.quanolia.blesevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.NoWatchRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Another app asks the Bluetooth interface service for the watch's status and gets the linked
 * watch described in the reply, and its list of watches in reach also while Bluetooth is off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class LKLBluetoothInterfaceServiceTest {

    @Rule
    public NoWatchRule noWatch = new NoWatchRule();

    @Test
    public void theStatusDescribesTheLinkedWatch() throws Exception {
        HeartRateScreensTest.linkBand("u-ble1");
        IBinder binder = Robolectric.buildService(LKLBluetoothInterfaceService.class).create().get().onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.quanolia.blesevice.IBluetoothInterfaceService");
        binder.transact(1, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();

        assertEquals(0, reply.readInt());
        assertEquals(1, reply.readInt());
        DeviceInfo info = DeviceInfo.CREATOR.createFromParcel(reply);
        assertEquals("00:11:22:33:44:55", info.getAddress());
        assertEquals("B3001122334455", info.getSn());
        assertEquals("LAKALAB3", info.getTypeCode());
    }

    @Test
    public void theDeviceListComesBackWhenBluetoothIsOff() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        final IBinder binder = Robolectric.buildService(LKLBluetoothInterfaceService.class).create().get().onBind(new Intent());
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.quanolia.blesevice.IBluetoothInterfaceService");
        Thread caller = new Thread() {
            public void run() {
                try {
                    binder.transact(2, data, reply, 0);
                } catch (Exception e) {
                }
            }
        };
        caller.setDaemon(true);
        caller.start();
        caller.join(5000);

        assertFalse(caller.isAlive());
        reply.setDataPosition(0);
        reply.readException();
        assertEquals(0, reply.createTypedArrayList(DeviceInfo.CREATOR).size());
    }
}
