package com.fenvetix.platform.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.platform.R;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.BlueToothScanner;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.stubserver.StubServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The Bluetooth scan screen searches at once when Bluetooth is on and lists the watches found
 * (names starting with the maker's) when the search ends.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueToothScanActivityTest {
    /** The screens' statistics go out in batches; one may fall due here, and is answered. */
    @Rule
    public StubServerRule server = new StubServerRule();

    @After
    public void forgetTheSearch() throws Exception {
        Field f = DeviceManger.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void listsTheWatchesFoundWhenTheSearchEnds() throws Exception {
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BlueToothScanActivity activity = Robolectric.buildActivity(BlueToothScanActivity.class).setup().get();

        BluetoothDevice watch = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(watch).setName("LAKALAB1-W1");
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(other).setName("Headset");
        BlueToothScanner.getInstance().onLeScan(watch, -50, new byte[0]);
        BlueToothScanner.getInstance().onLeScan(other, -50, new byte[0]);
        BlueToothScanner.getInstance().stopSearch();

        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.deviceName);
        assertEquals("LAKALAB1-W1", name.getText().toString());
    }
}
