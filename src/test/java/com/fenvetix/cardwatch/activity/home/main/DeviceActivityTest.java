package com.fenvetix.cardwatch.activity.home.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.activity.BlueToothScanActivity;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.watch.adapter.WatchType;
import com.landicorp.lklB3.LakalaBand;
import com.newland.me.B1Watch;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * The device screen binds a watch the user picks from a Bluetooth scan (a B3 band or a B1 watch,
 * told apart by the name it advertises) and shows its battery; it unlinks the watch when the user
 * confirms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class DeviceActivityTest {
    // the screens upload their statistics and ask for firmware: answered, not retried meanwhile
    @org.junit.Rule
    public com.fenvetix.stubserver.StubServerRule server = new com.fenvetix.stubserver.StubServerRule();
    @org.junit.Rule
    public com.fenvetix.platform.device.NoWatchRule noWatch = new com.fenvetix.platform.device.NoWatchRule();

    @Test
    public void showsTheLinkedWatchAndUnlinksIt() throws Exception {
        HeartRateScreensTest.linkBand("u1");

        final DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        // the screen reads the battery from the watch and shows it in the ring
        waitFor(new com.fenvetix.stubserver.StubServerRule.Condition() {
            public boolean holds() {
                return activity.progressLayout.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(activity.getText(2131165583), activity.statusText.getText());
        assertEquals(100, activity.progressView.getProgress());

        activity.findViewById(R.id.unbindItem).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("base_dialog").getView();
        findButton(dialog, activity.getString(2131165537)).performClick();
        waitFor(new com.fenvetix.stubserver.StubServerRule.Condition() {
            public boolean holds() {
                return DeviceManger.getInstance().getDevice() == null;
            }
        });
        assertNull(DeviceDao.getInstance().getDefaultDevice());
    }

    @Test
    public void bindsAScannedB3Band() throws Exception {
        String address = "00:11:22:33:44:55";
        DeviceActivity activity = bindFromScan("u-scan3", LakalaBand.advertisedName(address), address);
        assertEquals(WatchType.FENVETIX_B3, DeviceManger.getInstance().getWatchController().getWatchType());
        assertEquals(100, activity.progressView.getProgress());
        Device watch = DeviceManger.getInstance().getDevice();
        assertEquals("1.0.0", watch.getFirmwareVersion());
        assertEquals(LakalaBand.TYPE_CODE, watch.getTypeCode());
        // the serial that the band reports, in the stored row too, which the home files records under
        assertEquals("B3001122334455", watch.getSn());
        assertEquals("B3001122334455", DeviceDao.getInstance().getDefaultDevice().getSn());
    }

    @Test
    public void bindsAScannedB1Watch() throws Exception {
        B1Watch watch = B1Watch.find("C0:11:22:33:44:31");
        watch.setBattery(64);
        DeviceActivity activity = bindFromScan("u-scan1", watch.getName(), watch.getAddress());
        assertEquals(WatchType.FENVETIX_B1, DeviceManger.getInstance().getWatchController().getWatchType());
        assertEquals(64, activity.progressView.getProgress());
        Device device = DeviceManger.getInstance().getDevice();
        assertEquals("1.0.0", device.getFirmwareVersion());
        // the watch's own serial, with no batch number sent yet
        assertEquals(watch.getSerialNumber(), device.getSn());
        assertEquals(watch.getSerialNumber(), DeviceDao.getInstance().getDefaultDevice().getSn());
    }

    /** On a small screen the rows below the battery ring scroll: the about row comes into view whole. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void theAboutRowScrollsIntoView() throws Exception {
        HeartRateScreensTest.linkBand("u-scroll");
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        View about = activity.findViewById(R.id.aboutItem);
        ScrollView rows = (ScrollView) about.getParent().getParent();
        rows.scrollTo(0, rows.getChildAt(0).getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        assertTrue(about.getGlobalVisibleRect(shown));
        assertEquals(activity.findViewById(R.id.unbindItem).getHeight(), shown.height());
    }

    /**
     * From the device screen's Bluetooth row: the scan screen lists the watch that the Bluetooth
     * stack reports, the user picks it, and the device screen shows its battery once it is bound.
     */
    private static DeviceActivity bindFromScan(String userId, String name, String address) throws Exception {
        ApplicationEx app = HeartRateScreensTest.bandInReach(userId);
        final DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        activity.findViewById(R.id.bluetoothItem).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BlueToothScanActivity.class.getName(), started.getComponent().getClassName());
        BlueToothScanActivity scan = Robolectric.buildActivity(BlueToothScanActivity.class, started).setup().get();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice found = adapter.getRemoteDevice(address);
        shadowOf(found).setName(name);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(found, -50, new byte[0]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        ListView list = (ListView) scan.findViewById(com.fenvetix.platform.R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);

        waitFor(new com.fenvetix.stubserver.StubServerRule.Condition() {
            public boolean holds() {
                for (Intent intent : new ArrayList<Intent>(shadowOf(ApplicationEx.getInstance()).getBroadcastIntents())) {
                    if (intent.getAction() != null && intent.getAction().startsWith("com.fenvetix.cardwath.apduexecutor.action.FETCH_SE_")) {
                        return activity.progressLayout.getVisibility() == View.VISIBLE;
                    }
                }
                return false;
            }
        });
        assertEquals(activity.getText(2131165583), activity.statusText.getText());
        return activity;
    }

    static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((TextView) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
