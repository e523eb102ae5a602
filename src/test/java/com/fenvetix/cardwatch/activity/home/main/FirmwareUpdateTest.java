package com.fenvetix.cardwatch.activity.home.main;

import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.FirmwareUpdateManager;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.NoWatchRule;
import com.fenvetix.stubserver.StubServerRule;
import com.landicorp.bluetooth.comm.GattCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The device screen's firmware update of the linked B3 band stand-in: the server stand-in offers
 * what is placed in its store, or nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class FirmwareUpdateTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    @Rule
    public NoWatchRule noWatch = new NoWatchRule();

    private DeviceActivity activity;

    @Before
    public void linkTheBand() throws Exception {
        HeartRateScreensTest.linkBand("u-firmware");
        StubServerRule.as(server.register("13800000901"));
        FirmwareUpdateManager.getInstance().reset();
        activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
    }

    @Test
    public void withNoFirmwareOfferedTheScreenSaysSo() throws Exception {
        activity.findViewById(R.id.updateItem).performClick();
        waitFor(new StubServerRule.Condition() {
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // the server answered that the watch's own version is the latest: no offer, no prompt
        assertEquals(DeviceManger.getInstance().getDevice().getFirmwareVersion(),
                FirmwareUpdateManager.getInstance().getFirmwareVersion());
        assertFalse(FirmwareUpdateManager.getInstance().hasUpdate());
        assertEquals(activity.getString(2131165597), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("base_dialog"));
    }

    /** Put off by the user, an offered firmware leaves its tip dot on the update row beside the label; the rows below stay. */
    @Test
    public void anOfferedFirmwareMarksTheUpdateRow() throws Exception {
        server.getServer().publishFirmware(DeviceManger.getInstance().getDevice().getTypeCode(), "9.9.9", new byte[300]);
        answerUpdateOffer(2131165364);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup update = (ViewGroup) activity.findViewById(R.id.updateItem);
        View label = update.getChildAt(1);
        View tip = update.getChildAt(4);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(label.getWidth() > tip.getWidth() * 10);
        assertEquals(update.getHeight(), activity.findViewById(R.id.unbindItem).getHeight());
        assertEquals(update.getHeight(), activity.findViewById(R.id.aboutItem).getHeight());
    }

    /**
     * The offered firmware is downloaded and sent to the band over BLE; no band answers at the GATT
     * level here (each connection ends as Android ends one to a band out of reach), so the update
     * ends in the screen's failure message once the link's connection attempts are spent.
     */
    @Test
    public void anOfferedFirmwareIsDownloadedAndTheBandsSilenceEndsTheUpdate() throws Exception {
        server.getServer().publishFirmware(DeviceManger.getInstance().getDevice().getTypeCode(), "9.9.9", new byte[3000]);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        final ShadowBluetoothDevice band = shadowOf(BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(DeviceManger.getInstance().getDevice().getAddress()));
        band.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(final BluetoothGatt gatt) {
                new Thread() {
                    @Override
                    public void run() {
                        ShadowBluetoothGatt shadow = shadowOf(gatt);
                        shadow.getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                    }
                }.start();
            }
        });

        answerUpdateOffer(2131165589);

        long end = System.currentTimeMillis() + 40000;
        while (activity.updating || !activity.getString(2131165595).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))) {
            assertTrue("the update did not end", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
            Thread.sleep(5);
        }
        // the downloaded image went to Android's BLE stack through the vendor link's GATT callback,
        // which tried as often as the link's parameters allow
        List<BluetoothGatt> connections = band.getBluetoothGatts();
        assertEquals(5, connections.size());
        assertTrue(shadowOf(connections.get(0)).getGattCallback() instanceof GattCallback);
        assertFalse(activity.progressDialog.isVisible());
    }

    /** A failure that carries no message ends the update with the screen's failure message. */
    @Test
    public void aFailureWithoutAMessageEndsTheUpdate() {
        activity.updating = true;
        new B3UpdateHandler(activity).onFailure(new IllegalStateException());
        assertFalse(activity.updating);
        assertEquals(activity.getString(R.string.device_activity_text_5), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the update row and, once the offer's dialog shows, the button with the given label. */
    private void answerUpdateOffer(int button) throws Exception {
        activity.findViewById(R.id.updateItem).performClick();
        waitFor(new StubServerRule.Condition() {
            public boolean holds() {
                return activity.getSupportFragmentManager().findFragmentByTag("base_dialog") != null;
            }
        });
        activity.getSupportFragmentManager().executePendingTransactions();
        DeviceActivityTest.findButton(activity.getSupportFragmentManager().findFragmentByTag("base_dialog").getView(),
                activity.getString(button)).performClick();
    }
}
