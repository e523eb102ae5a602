package com.fenvetix.platform.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fenvetix.library.util.FileUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.entity.HealthyData;
import com.fenvetix.platform.watch.WatchControllerManager;
import com.landicorp.android.landibandb3sdk.services.LDDeviceOperatorServices;
import com.landicorp.lklB3.LakalaBand;
import com.newland.me.B1Watch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DeviceManger queues each job on the device queue and reports it to the caller's handler on the
 * main looper. The watch is the B3 band stand-in behind FenvetixB3Adapter, or the B1 watch stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class DeviceMangerTest {
    ApplicationEx app;

    /** What a handler was told. */
    static class Outcome extends ExecutingHandler {
        volatile boolean done;
        volatile Object result;
        volatile Exception error;

        @Override
        public void onSuccess(Device device, Object object) {
            result = object;
            done = true;
        }

        @Override
        public void onFailure(Exception e) {
            error = e;
            done = true;
        }

        @Override
        public void onError(Exception e) {
            error = e;
            done = true;
        }
    }

    @Rule
    public NoWatchRule noWatch = new NoWatchRule();

    /** The watch a test linked stays the user's default device in the database: unlink it. */
    @After
    public void unlinkWatch() {
        User user = app.getSession().getUser();
        if (user != null && !android.text.TextUtils.isEmpty(user.getUserId())) {
            com.fenvetix.platform.dao.DeviceDao.getInstance().clearDefault();
        }
    }

    @Before
    public void freshManagers() throws Exception {
        app = (ApplicationEx) RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
    }

    static void await(Outcome outcome) throws InterruptedException {
        for (int i = 0; i < 1000 && !outcome.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("handler answered", outcome.done);
    }

    void bindBand() {
        LDDeviceOperatorServices service = Robolectric.buildService(LDDeviceOperatorServices.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LDDeviceOperatorServices.class), service.onBind(new Intent()));
    }

    @Test
    public void fetchStateWithoutWatchFailsAndSaysSo() throws Exception {
        Outcome outcome = new Outcome();
        DeviceManger.getInstance().fetchState(outcome);
        await(outcome);

        assertNotNull(outcome.error);
        assertNull(outcome.result);
        assertEquals(DeviceManger.DeviceConnectState.STATE_NONE, DeviceManger.getInstance().getConnectState());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        boolean failSent = false;
        for (Intent intent : sent) {
            failSent |= "com.fenvetix.cardwath.apduexecutor.action.FETCH_SE_FAIL".equals(intent.getAction());
        }
        assertTrue(failSent);
    }

    @Test
    public void connectRunsTheConnectTaskAndReportsTheDevice() throws Exception {
        // the task stores the device under the signed-in user (DeviceDao.clearDefault needs one)
        app.getSession().setUser(new User(new JSONObject("{\"Mobile\":\"13800000001\",\"UserId\":\"u1\"}")));
        bindBand();
        Device device = new Device();
        device.setName("LAKALAB3-4455");
        device.setAddress("00:11:22:33:44:55");

        Outcome outcome = new Outcome();
        DeviceManger.getInstance().connectDevice(app, device, outcome);
        await(outcome);

        assertNull(outcome.error);
        assertEquals(DeviceManger.DeviceConnectState.STATE_CONNECTED, DeviceManger.getInstance().getConnectState());
        assertNotNull(DeviceManger.getInstance().getDevice());
        awaitSeFetch();
    }

    @Test
    public void connectsAB1WatchThroughTheNewlandLink() throws Exception {
        app.getSession().setUser(new User(new JSONObject("{\"Mobile\":\"13800000002\",\"UserId\":\"u2\"}")));
        Device device = new Device();
        device.setName("LAKALAB1-4466");
        device.setAddress("C0:11:22:33:44:66");

        Outcome outcome = new Outcome();
        DeviceManger.getInstance().connectDevice(app, device, outcome);
        await(outcome);

        assertNull(outcome.error);
        // the connect task adopted the device with the key serial number read from the watch
        assertEquals("FFFF" + B1Watch.find("C0:11:22:33:44:66").getSerialNumber(), DeviceManger.getInstance().getDevice().getKsn());
        awaitSeFetch();
    }

    @Test
    public void aSecondRecordReadLeavesTheRecordsOfTheFirstWhole() throws Exception {
        linkB3("{\"Mobile\":\"13800000003\",\"UserId\":\"u3\"}");
        // a day of steps: the first read takes it and drops it from the band
        LakalaBand band = LakalaBand.getInstance(app);
        band.setSysTime(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        band.addSteps(9 * 12, 500);
        band.endDay();

        Outcome first = new Outcome();
        DeviceManger.getInstance().queueOpG(first);
        await(first);
        assertEquals(1, ((List) first.result).size());
        Outcome second = new Outcome();
        DeviceManger.getInstance().queueOpG(second);
        await(second);
        assertEquals(0, ((List) second.result).size());
        assertEquals(1, ((List) first.result).size());
    }

    @Test
    public void aWomanLinkingTheBandReadsHerSexBackAsFemale() throws Exception {
        linkB3("{\"Mobile\":\"13800000004\",\"UserId\":\"u4\",\"Sex\":\"1\",\"Height\":\"160\",\"Weight\":\"50\"}");
        Outcome outcome = new Outcome();
        DeviceManger.getInstance().queueOpU(outcome);
        await(outcome);
        assertEquals(1, ((HealthyData) outcome.result).getSex());
    }

    @Test
    public void aDroppedBandLinkLeavesTheWatchUnconnected() throws Exception {
        linkB3("{\"Mobile\":\"13800000005\",\"UserId\":\"u5\"}");
        assertTrue(DeviceManger.getInstance().getWatchController().isConnected());
        app.sendBroadcast(new Intent("com.landicorp.bleBroadcast")); // the band's link drops
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DeviceManger.getInstance().getWatchController().isConnected());
    }

    /** Signs the user in and links the B3 band, as the device screen does. */
    private void linkB3(String user) throws Exception {
        app.getSession().setUser(new User(new JSONObject(user)));
        bindBand();
        Device device = new Device();
        device.setName("LAKALAB3-4455");
        device.setAddress("00:11:22:33:44:55");
        Outcome linked = new Outcome();
        DeviceManger.getInstance().connectDevice(app, device, linked);
        await(linked);
        awaitSeFetch();
    }

    /**
     * The connect task goes on with the optional steps on the shared queue; let them end so the
     * queue is free for the next test.
     */
    void awaitSeFetch() throws InterruptedException {
        boolean seFetched = false;
        for (int i = 0; i < 1000 && !seFetched; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
                seFetched |= intent.getAction() != null && intent.getAction().startsWith(
                        "com.fenvetix.cardwath.apduexecutor.action.FETCH_SE_");
            }
            Thread.sleep(5);
        }
        assertTrue(seFetched);
    }

    @Test
    public void downloadFileStoresTheFileOrFails() throws Exception {
        File source = File.createTempFile("package", ".bin");
        FileOutputStream out = new FileOutputStream(source);
        out.write("scripts".getBytes("UTF-8"));
        out.close();
        File target = new File(app.getCacheDir(), "appdata/package.bin");

        Outcome outcome = new Outcome();
        DeviceManger.getInstance().downloadFile(source.toURI().toString(), target.getPath(), outcome);
        await(outcome);
        assertEquals(Boolean.TRUE, outcome.result);
        assertEquals("scripts", new String(FileUtil.readBytes(target), "UTF-8"));

        Outcome missing = new Outcome();
        DeviceManger.getInstance().downloadFile(new File(source.getPath() + ".none").toURI().toString(), target.getPath(), missing);
        await(missing);
        assertNotNull(missing.error);
    }

    @Test
    public void batteryIsReadFromTheBandThroughTheQueue() throws Exception {
        bindBand();
        WatchControllerManager watch = DeviceManger.getInstance().getWatchController();
        watch.selectAdapterByName(app, "LAKALAB3-4455");
        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
        params.put("btaddr", "00:11:22:33:44:55");
        watch.setParams(params);
        final boolean[] linked = new boolean[2];
        watch.setConnectListener(new com.fenvetix.platform.watch.listener.LKLDeviceConnectListener() {
            @Override
            public void onConnectStateChanged(boolean connected, int newState) {
                linked[0] = true;
                linked[1] = connected;
            }
        });
        for (int i = 0; i < 500 && !linked[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(linked[1]);

        Outcome outcome = new Outcome();
        DeviceManger.getInstance().queueOpC(outcome);
        await(outcome);

        assertNull(outcome.error);
        assertEquals(100, outcome.result);
    }
}
