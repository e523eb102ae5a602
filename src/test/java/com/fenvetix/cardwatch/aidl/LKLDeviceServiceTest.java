package com.fenvetix.cardwatch.aidl;

import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.NoWatchRule;
import com.fenvetix.stubserver.StubServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Another app binds the device service and drives the watch through it: it scans, connects the
 * watch it found (an address it did not find is refused), sends a command on a channel to one of the
 * watch's applications, asks whether the channel is open before and after closing it, disconnects
 * it, and hears each step on the callback it registered. Its calls arrive as binder transactions on
 * a thread of their own, as calls from another process do, while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class LKLDeviceServiceTest {

    @Rule
    public NoWatchRule noWatch = new NoWatchRule();

    /** The connected watch is checked for firmware at the server. */
    @Rule
    public StubServerRule server = new StubServerRule();

    private IBinder service;
    private final List<String> heard = new ArrayList<String>();

    /** What the other app's callback was told. */
    private final ILKLDeviceCallback.Stub callback = new ILKLDeviceCallback.Stub() {
        public IBinder asBinder() {
            return this;
        }

        public void onDevicesFound(String[] devices) {
            heard.add("found " + devices[0]);
        }

        public void onConnectionResult(int i, boolean b) {
            heard.add("connected " + b);
        }

        public void onDisconnected(boolean b) {
            heard.add("disconnected " + b);
        }

        public void onChannelOpened(int i, boolean b) {
            heard.add("channel " + i + " " + b);
        }

        public void onDataReceived(int channel, byte[] data) {
            heard.add("data " + com.fenvetix.library.util.StringUtil.bytesToHex(data));
        }

        public void onChannelStateChanged(int i, boolean b) {
        }
    };

    /** Sends one transaction of the service's interface from a binder thread; returns the reply's int. */
    private int call(final int code, Object... args) throws Exception {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.fenvetix.cardwatch.aidl.ILKLDeviceService");
        for (Object arg : args) {
            if (arg instanceof IBinder) {
                data.writeStrongBinder((IBinder) arg);
            } else if (arg instanceof Integer) {
                data.writeInt((Integer) arg);
            } else if (arg instanceof byte[]) {
                data.writeByteArray((byte[]) arg);
            } else {
                data.writeString((String) arg);
            }
        }
        Thread binderThread = new Thread(new Runnable() {
            public void run() {
                try {
                    service.transact(code, data, reply, 0);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        binderThread.start();
        while (binderThread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            binderThread.join(5);
        }
        reply.setDataPosition(0);
        reply.readException();
        int result = reply.dataAvail() > 0 ? reply.readInt() : -1;
        data.recycle();
        reply.recycle();
        return result;
    }

    @Test
    public void anotherAppScansConnectsAndDisconnectsTheWatch() throws Exception {
        ApplicationEx app = ApplicationEx.getInstance();
        app.getSession().setUser(new User(new JSONObject().put("Mobile", "13800000021").put("UserId", "u-svc1")));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        service = Robolectric.buildService(LKLDeviceService.class).create().get().onBind(new Intent());

        call(7, callback);
        call(1);
        // the Bluetooth stack reports the watch to the scan the service started; the scan ends at its timeout
        BluetoothDevice watch = adapter.getRemoteDevice("C0:11:22:33:44:21");
        shadowOf(watch).setName("LAKALAB1-W1");
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(watch, -50, new byte[0]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("found C0:11:22:33:44:21", heard.get(0));

        // an address the scan did not find is refused, and leaves the service ready for the next
        call(2, "C0:11:22:33:44:99", "");
        assertEquals("connected false", heard.get(heard.size() - 1));
        call(2, "C0:11:22:33:44:21", "");
        waitFor(new StubServerRule.Condition() {
            public boolean holds() {
                return heard.contains("connected true") && seFetched();
            }
        });
        assertEquals(1, call(9));

        // a channel to the watch's debit application, and its balance asked on the channel's id
        call(4, "A000000333010101");
        waitFor(new StubServerRule.Condition() {
            public boolean holds() {
                return heard.contains("channel 1 true");
            }
        });
        assertEquals(1, call(10));
        call(5, 1, new byte[]{(byte) 0x80, 0x5C, 0x00, 0x02, 0x04});
        waitFor(new StubServerRule.Condition() {
            public boolean holds() {
                return heard.get(heard.size() - 1).startsWith("data ");
            }
        });
        assertEquals("data 000000009000", heard.get(heard.size() - 1));
        call(6, "1");
        assertEquals(0, call(10));

        call(3);
        assertEquals("disconnected true", heard.get(heard.size() - 1));
        assertFalse(DeviceManger.getInstance().isConnected());
        assertNull(DeviceDao.getInstance().getDefaultDevice());
    }

    /** The connect task goes on reading the watch's secure element; it has ended once it says how. */
    private static boolean seFetched() {
        for (Intent intent : new ArrayList<Intent>(shadowOf(ApplicationEx.getInstance()).getBroadcastIntents())) {
            if (intent.getAction() != null && intent.getAction().startsWith("com.fenvetix.cardwath.apduexecutor.action.FETCH_SE_")) {
                return true;
            }
        }
        return false;
    }
}
