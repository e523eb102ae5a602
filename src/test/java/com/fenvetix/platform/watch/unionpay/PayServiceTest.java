package com.fenvetix.platform.watch.unionpay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.fenvetix.platform.common.ApplicationEx;
import com.unionpay.blepayservice.PayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The payment service answers the external payment app's binder calls; with no watch linked it is
 * ready but not connected, and connecting fails. With a B1 watch linked it connects once a card
 * screen has handed the watch its batch number, and then describes the watch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class PayServiceTest {

    @org.junit.Rule
    public com.fenvetix.platform.device.NoWatchRule noWatch = new com.fenvetix.platform.device.NoWatchRule();
    @org.junit.Rule
    public com.fenvetix.stubserver.StubServerRule server = new com.fenvetix.stubserver.StubServerRule();

    /** A transaction on the binder with its interface token and the given arguments (byte arrays or ints). */
    static Parcel call(IBinder binder, int code, Object... args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(binder.getInterfaceDescriptor());
        for (Object arg : args) {
            if (arg instanceof byte[]) {
                data.writeByteArray((byte[]) arg);
            } else {
                data.writeInt((Integer) arg);
            }
        }
        binder.transact(code, data, reply, 0);
        reply.readException();
        return reply;
    }

    @Test
    public void answersABindWithoutAWatch() throws Exception {
        IBinder binder = Robolectric.buildService(PayService.class).create().get().onBind(new Intent());

        assertEquals("com.unionpay.blepayservice.IBLEService", binder.getInterfaceDescriptor());
        assertEquals("0100", call(binder, 4).readString());
        assertEquals(-1, call(binder, 1).readInt());
        assertEquals("0100", call(binder, 4).readString());
    }

    @Test
    public void connectsToALinkedB1OnceItHasItsBatchNumber() throws Exception {
        com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest.linkWatch("u-pay1", "LAKALAB1-4477", "C0:11:22:33:44:77");
        IBinder binder = Robolectric.buildService(PayService.class).create().get().onBind(new Intent());
        // the secure-element service the pay API opens connects on the main looper
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals(null, call(binder, 5).readString());
        assertEquals(-1, call(binder, 1).readInt());
        // the card list hands the watch its batch number
        com.fenvetix.platform.device.DeviceManger.getInstance().sendCommand("000123");
        assertEquals(0, call(binder, 1).readInt());
        assertEquals("0101", call(binder, 4).readString());
        String product = call(binder, 5).readString();
        assertEquals("1812010502000123", product.substring(0, 16));
    }

    /**
     * Each session of the payment app: connect (which leaves the secure element powered off), the
     * watch's id, a channel to an applet and its balance, disconnect (which powers it off).
     */
    @Test
    public void eachSessionAfterConnectReadsTheIdAndAnAppletsBalance() throws Exception {
        com.newland.me.B1Watch watch = com.newland.me.B1Watch.find("C0:11:22:33:44:78");
        watch.setBalance("A000000333010101", 1500);
        watch.setBalance("A000000333010102", 275);
        com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest.linkWatch("u-pay2", "LAKALAB1-4478", "C0:11:22:33:44:78");
        IBinder binder = Robolectric.buildService(PayService.class).create().get().onBind(new Intent());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        com.fenvetix.platform.device.DeviceManger.getInstance().sendCommand("000124");

        String[] aids = { "A000000333010101", "A000000333010102" };
        String[] balances = { "000005DC9000", "000001139000" };
        for (int i = 0; i < 2; i++) {
            assertEquals(0, call(binder, 1).readInt());
            // the CPLC, 42 bytes
            assertEquals(84, call(binder, 6).readString().length());
            Parcel reply = call(binder, 2, com.newland.mtype.util.ISOUtils.hex2byte(aids[i]));
            assertEquals(1, reply.readInt());
            reply.readInt();
            assertEquals(true, reply.readString().endsWith("9000"));
            IBinder channel = reply.readStrongBinder();
            byte[] answer = call(channel, 3, com.newland.mtype.util.ISOUtils.hex2byte("805C000204")).createByteArray();
            assertEquals(balances[i], com.newland.mtype.util.ISOUtils.hexString(answer));
            assertEquals(1, call(binder, 3, 0).readInt());
        }
    }

    /** The app's own flow: with the B1's SE id read, the card tab lists its cards and hands the watch its batch number. */
    @Test
    public void connectsToALinkedB1OnceTheCardTabListedItsCards() throws Exception {
        ApplicationEx app = com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest.linkWatch("u-pay3", "LAKALAB1-4480", "C0:11:22:33:44:80");
        String seid = com.fenvetix.platform.device.DeviceManger.getInstance().getDevice().getSeid();
        for (String aid : new String[] { "A000000632010105", "A000000632010106" }) {
            server.call(com.fenvetix.platform.tsm.TSMApi.buildExecApduRequest(app, seid, "DOWNLOAD", aid, null, null, null));
        }
        final com.fenvetix.cardwatch.activity.home.HomeActivity activity = Robolectric.buildActivity(com.fenvetix.cardwatch.activity.home.HomeActivity.class,
                new Intent("com.fenvetix.cardwatch.action.main").putExtra("tab", 1)).setup().get();
        com.fenvetix.stubserver.StubServerRule.waitFor(() -> ((android.support.v7.widget.RecyclerView) activity
                .findViewById(com.fenvetix.cardwatch.R.id.traffic_recycler_view)).getChildCount() == 2);

        IBinder binder = Robolectric.buildService(PayService.class).create().get().onBind(new Intent());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(0, call(binder, 1).readInt());
    }
}
