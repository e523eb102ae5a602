package com.fenvetix.platform.cordovaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.device.NoWatchRule;
import com.fenvetix.platform.watch.openmobile.LKLBaseICManager;
import com.fenvetix.platform.watch.openmobile.LKLSimCardManager;
import com.landicorp.android.landibandb3sdk.services.LDDeviceOperatorServices;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The transit-card plugin, called from the page: refused with no watch; with the band connected
 * each action runs through SHCardManager and the NFCOS client to the watch's card.
 */
@RunWith(RobolectricTestRunner.class)
public class SHCardPluginTest {

    @Rule
    public NoWatchRule noWatch = new NoWatchRule();

    private static void connectBand() throws Exception {
        ApplicationEx app = ApplicationEx.getInstance();
        app.getSession().setUser(new User(new JSONObject("{\"Mobile\":\"13800000001\",\"UserId\":\"u1\"}")));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        LDDeviceOperatorServices service = Robolectric.buildService(LDDeviceOperatorServices.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LDDeviceOperatorServices.class), service.onBind(new Intent()));
        Device device = new Device();
        device.setName("LAKALAB3-4455");
        device.setAddress("00:11:22:33:44:55");
        DeviceManger.getInstance().connectDevice(app, device, new ExecutingHandler());
        // connected once the task has also read the watch's secure element
        boolean seFetched = false;
        for (int i = 0; i < 1000 && !seFetched; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : new java.util.ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
                seFetched |= "com.fenvetix.cardwath.apduexecutor.action.FETCH_SE_SUCCESS".equals(intent.getAction());
            }
            Thread.sleep(5);
        }
        assertTrue(DeviceManger.getInstance().isConnected());
    }

    @Test
    public void balanceIsReadThroughTheCardManagerOnceTheWatchIsConnected() throws Exception {
        WebBridge page = new WebBridge();
        WebBridge.Result refused = page.result(page.exec("SHCardPlugin", "getBalance", "A00000000386980701", 1));
        assertFalse(refused.ok);
        assertEquals("设备未连接", refused.text());

        connectBand();
        awaitCardManager();
        WebBridge.Result balance = page.result(page.exec("SHCardPlugin", "getBalance", "A00000000386980701", 1));
        // the NFCOS client's error, with its code, as getErrorMessage words it
        assertFalse(balance.ok);
        assertEquals("card operation error [0014]", balance.text());
        // the band's type code names its product, so issuing goes on to the NFCOS client, which stops
        // where its erased message handler is read
        WebBridge.Result issue = page.result(page.exec("SHCardPlugin", "applyIssue", "c1", 1, "t", "A00000000386980701", "k"));
        assertEquals("message handler missing [0024]", issue.text());
    }

    /** A card app whose NFCOS login fails is not reported as initialized. */
    @Test
    public void cardAppInitThatFailsIsReportedAsFailed() throws Exception {
        connectBand();
        awaitCardManager();
        WebBridge page = new WebBridge();
        WebBridge.Result init = page.result(page.exec("SHCardPlugin", "delShTrip", "A00000000386980701", 1, "t"));
        assertFalse(init.ok);
    }

    /** The transit card's file 15: issuer, type, version, card number, start and expiry dates. */
    private static final String TRANSIT_FILE = "1000000000000001" + "02" + "01" + "00000000000012345678" + "20240101" + "20341231" + "0000";
    private static final String SH_AID = "A00000000386980701";

    /** The transit card on each linked watch (a band, then a B1 watch) is read from what that card holds. */
    @Test
    public void balanceAndCardInfoAreReadFromTheTransitCardOfTheLinkedWatch() throws Exception {
        String[][] watches = { { "LAKALAB3-4455", "00:11:22:33:44:55", "1250" }, { "LAKALAB1-4479", "C0:11:22:33:44:79", "3080" } };
        for (String[] watch : watches) {
            ApplicationEx app = com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest.linkWatch("u-sh", watch[0], watch[1]);
            com.fenvetix.stubwatch.SecureElement se = watch[0].startsWith("LAKALAB3")
                    ? com.landicorp.lklB3.LakalaBand.getInstance(app).secureElement()
                    : com.newland.me.B1Watch.find(watch[1]).secureElement();
            se.putFile(SH_AID, 0x15, com.newland.mtype.util.ISOUtils.hex2byte(TRANSIT_FILE));
            se.setBalance(SH_AID, Integer.parseInt(watch[2]));
            awaitCardManager();

            WebBridge page = new WebBridge();
            WebBridge.Result balance = page.result(page.exec("SHCardPlugin", "getBalance", SH_AID, 2));
            assertTrue(balance.ok);
            assertEquals("{\"Balance\":" + watch[2] + "}", balance.payload);
            // the card info reads the number, file 15 and the balance, then stops at the lock check,
            // whose date pattern is one of the client's erased strings
            WebBridge.Result info = page.result(page.exec("SHCardPlugin", "getCardInfo", SH_AID, 2));
            assertEquals("card operation error [0014]", info.text());
        }
    }

    /** The secure-element service binds asynchronously on its first use: lets it connect first. */
    private static void awaitCardManager() throws Exception {
        java.lang.reflect.Method icManager = LKLSimCardManager.class.getDeclaredMethod("getIcManager");
        icManager.setAccessible(true);
        LKLBaseICManager manager = (LKLBaseICManager) icManager.invoke(LKLSimCardManager.getInstance());
        for (int i = 0; i < 200 && !manager.isReady(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
