package com.fenvetix.platform.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvetix.platform.watch.bean.LKLICCardInfo;
import com.fenvetix.platform.watch.listener.WatchControllerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager is the adapters' listener: what an adapter fires reaches every listener collected by
 * getInstance, with its values unchanged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WatchControllerManagerTest {

    @Test
    public void adapterEventsReachEveryListener() {
        final List<String> first = new ArrayList<String>();
        final List<String> second = new ArrayList<String>();
        final LKLICCardInfo[] card = new LKLICCardInfo[1];
        WatchControllerManager manager = WatchControllerManager.getInstance(new WatchControllerListener() {
            @Override
            public void onEmvFinished(boolean success, LKLICCardInfo cardInfo) {
                first.add("finished " + success);
                card[0] = cardInfo;
            }

            @Override
            public void onError(int code, String message) {
                first.add("error " + code + " " + message);
            }
        });
        WatchControllerManager.getInstance(new WatchControllerListener() {
            @Override
            public void onCardReady() {
                second.add("ready");
            }
        });

        LKLICCardInfo info = new LKLICCardInfo();
        WatchControllerListener asAdapterSeesIt = manager;
        asAdapterSeesIt.onEmvFinished(true, info);
        asAdapterSeesIt.onError(7, "card removed");
        asAdapterSeesIt.onCardReady();

        assertEquals(2, first.size());
        assertEquals("finished true", first.get(0));
        assertEquals("error 7 card removed", first.get(1));
        assertSame(info, card[0]);
        assertTrue(second.contains("ready"));
    }

    @Test
    public void withoutAdapterCommandsDoNothingAndQueriesAnswerEmpty() {
        WatchControllerManager manager = WatchControllerManager.getInstance((WatchControllerListener) null);
        manager.disconnect();
        assertEquals(false, manager.isConnected());
        assertEquals(null, manager.processData(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00}));
        assertEquals(0, manager.getDataArray().length);
    }
}
