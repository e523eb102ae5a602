package com.landicorp.android.ldlklsdkcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.landicorp.android.landibandb3sdk.bean.LDDeviceInfo;
import com.landicorp.android.landibandb3sdk.bean.LDHeartRateRecord;
import com.landicorp.android.landibandb3sdk.bean.LDPersonalInfo;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.landibandb3sdk.openmobileapi.Channel;
import com.landicorp.android.landibandb3sdk.openmobileapi.LDSEServiceFactory;
import com.landicorp.android.landibandb3sdk.openmobileapi.SEService;
import com.landicorp.android.landibandb3sdk.openmobileapi.SEServiceCreateCallBack;
import com.landicorp.android.landibandb3sdk.openmobileapi.Session;
import com.landicorp.android.landibandb3sdk.services.LDDeviceOperatorServices;
import com.landicorp.lklB3.BluetoothConnectListener;
import com.landicorp.lklB3.LakalaBand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The B3 path: adapter -> proxy -> LDDeviceOperatorServices (Messenger) -> BandDeviceService ->
 * the band stand-in. The proxy blocks for each answer, so calls run off the main looper while the
 * test lets the main looper (the service's) run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandControllerTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    Application app;
    LDLKLBandControllerAdapter adapter;
    final ExecutorService caller = Executors.newSingleThreadExecutor();
    final boolean[] connected = new boolean[2];

    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        LDDeviceOperatorServices service = Robolectric.buildService(LDDeviceOperatorServices.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LDDeviceOperatorServices.class), service.onBind(new Intent()));
        adapter = new LDLKLBandControllerAdapter(app);
        HashMap<String, String> params = new HashMap<>();
        params.put("btaddr", ADDRESS);
        adapter.setConnectParams(params);
        adapter.connectBLEBlueTooth(new BluetoothConnectListener() {
            @Override
            public void isConnected(boolean result, int reason) {
                connected[0] = true;
                connected[1] = result;
            }
        });
        for (int i = 0; i < 500 && !connected[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("connect answered", connected[0]);
        assertTrue("band connected", connected[1]);
    }

    <T> T call(Callable<T> job) throws Exception {
        Future<T> f = caller.submit(job);
        while (!f.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        return f.get();
    }

    @Test
    public void deviceInfoAndBattery() throws Exception {
        LDDeviceInfo info = call(new Callable<LDDeviceInfo>() {
            public LDDeviceInfo call() { return adapter.getDeviceInfo(); }
        });
        assertNotNull(info);
        assertEquals("B3001122334455", info.getSn());
        assertEquals(100, (int) call(new Callable<Integer>() {
            public Integer call() { return adapter.getBattery(); }
        }));
    }

    @Test
    public void currentSportRecordCarriesTheStepsWalked() throws Exception {
        LakalaBand.getInstance(app).addSteps(100, 300);
        LDSportRecord record = call(new Callable<LDSportRecord>() {
            public LDSportRecord call() { return adapter.getCurrentSportRecord(); }
        });
        assertNotNull(record);
        assertEquals(288, record.getSportRecordItems().size());
        assertEquals(300, record.getSportRecordItems().get(100).getWalkStep());
    }

    @Test
    public void heartRateMeasuredIsKeptAsARecord() throws Exception {
        assertTrue(call(new Callable<Boolean>() {
            public Boolean call() { return adapter.startRealTimeHearRate(); }
        }));
        LakalaBand.getInstance(app).setPulse(72);
        call(new Callable<Boolean>() {
            public Boolean call() { return adapter.stopRealTimeHearRate(); }
        });
        List records = call(new Callable<List>() {
            public List call() { return adapter.getHearRateHistoryRecord(); }
        });
        assertEquals(72, ((LDHeartRateRecord) records.get(records.size() - 1)).getHeartRate());
    }

    @Test
    public void remindSettingsAreKeptByTheBand() throws Exception {
        final byte[] remind = {1, 0, 1, 1};
        call(new Callable<Void>() {
            public Void call() { adapter.setRemind(remind); return null; }
        });
        byte[] back = call(new Callable<byte[]>() {
            public byte[] call() { return adapter.getRemind(); }
        });
        assertTrue(Arrays.equals(remind, Arrays.copyOf(back, remind.length)));
    }

    @Test
    public void aMaleUserIsReadBackAsMale() throws Exception {
        final LDPersonalInfo info = new LDPersonalInfo();
        info.setSex(LDPersonalInfo.SEX.SEX_MALE);
        call(new Callable<Void>() {
            public Void call() { adapter.setPersonalParams(info); return null; }
        });
        LDPersonalInfo back = call(new Callable<LDPersonalInfo>() {
            public LDPersonalInfo call() { return adapter.getPersonalParams(); }
        });
        assertEquals(LDPersonalInfo.SEX.SEX_MALE, back.getSex());
    }

    @Test
    public void raiseToWakeUntilMidnightIsKeptByTheBand() throws Exception {
        call(new Callable<Void>() {
            public Void call() { adapter.setRaise2WakeOptions(700, 0, 5); return null; }
        });
        int[] back = call(new Callable<int[]>() {
            public int[] call() { return adapter.getRaise2WakeOptions(); }
        });
        assertTrue(Arrays.toString(back), Arrays.equals(new int[]{700, 0, 5}, back));
    }

    @Test
    public void displayOptionsAreReadBackAsSet() throws Exception {
        call(new Callable<Void>() {
            public Void call() { adapter.setDisplayOptions("10000101"); return null; }
        });
        assertEquals("10000101", call(new Callable<String>() {
            public String call() { return adapter.getDisplayOptions(); }
        }));
    }

    @Test
    public void apduSelectsAnAppletAndReadsItsBalance() throws Exception {
        LakalaBand.getInstance(app).installApplet("A000000333010101", new byte[]{0x6F, 0x00});
        final byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x08,
                (byte) 0xA0, 0x00, 0x00, 0x03, 0x33, 0x01, 0x01, 0x01};
        byte[] answer = call(new Callable<byte[]>() {
            public byte[] call() { return adapter.execAPDU(select); }
        });
        assertNotNull(answer);
        assertEquals((byte) 0x90, answer[answer.length - 2]);
        assertEquals(0x00, answer[answer.length - 1]);
        // the debit card the band holds answers its balance
        LakalaBand.getInstance(app).secureElement().setBalance("A000000333010101", 2550);
        final byte[] balance = {(byte) 0x80, 0x5C, 0x00, 0x02, 0x04};
        answer = call(new Callable<byte[]>() {
            public byte[] call() { return adapter.execAPDU(balance); }
        });
        assertTrue(Arrays.equals(new byte[]{0, 0, 0x09, (byte) 0xF6, (byte) 0x90, 0x00}, answer));
    }

    @Test
    public void openMobileApiOpensALogicalChannelToAnApplet() throws Exception {
        LakalaBand.getInstance(app).installApplet("A0000003330101", new byte[]{0x6F, 0x01});
        final SEService[] ready = new SEService[1];
        final SEService service = LDSEServiceFactory.newInstance(app, new SEServiceCreateCallBack() {
            @Override
            public void serviceConnected(SEService s) {
                ready[0] = s;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ready[0] == service && service.isConnected());
        Channel channel = call(new Callable<Channel>() {
            public Channel call() throws Exception {
                Session session = service.getReaders()[0].openSession();
                return session.openLogicalChannel(new byte[]{(byte) 0xA0, 0, 0, 3, 0x33, 1, 1});
            }
        });
        assertTrue(Arrays.equals(new byte[]{0x6F, 0x01, (byte) 0x90, 0x00}, channel.getSelectResponse()));
        assertEquals(false, channel.isBasicChannel());
    }
}
