package com.fenvetix.cardwatch.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.BlueToothScanner;
import com.fenvetix.platform.device.NoWatchRule;
import com.fenvetix.stubserver.StubServerRule;
import com.landicorp.lklB3.LakalaBand;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The EMV demo screen: its search lists the devices found, and a device's action writes its
 * outcome to the console.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class DemoFragmentTest {

    @Rule
    public NoWatchRule noWatch = new NoWatchRule();

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void listsTheDevicesFoundAndLogsACardSpaceQueryOnTheConsole() throws Exception {
        HeartRateScreensTest.linkBand("u-demo");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DemoFragment fragment = new DemoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        activity.findViewById(R.id.demo_fragment_id_3).performClick();
        BluetoothDevice watch = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(watch).setName(LakalaBand.advertisedName("00:11:22:33:44:55"));
        BlueToothScanner.getInstance().onLeScan(watch, -50, new byte[0]);
        BlueToothScanner.getInstance().stopSearch();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        TextView address = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_address);
        assertEquals("00:11:22:33:44:55", address.getText().toString());

        fragment.showOperationDialog(0);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(7);
        TextView console = (TextView) activity.findViewById(R.id.demo_fragment_id_2);
        for (int i = 0; i < 300 && !console.getText().toString().contains("URL :"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        System.out.println("console: " + console.getText());
        assertTrue(console.getText().toString().contains("URL :"));
    }
}
