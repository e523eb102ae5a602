package com.fenvetix.platform.cordovaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The watch plugin, called from the page through the host's bridge: getStatus answers from
 * DeviceManger even with no watch, every other action is refused until a watch is connected.
 */
@RunWith(RobolectricTestRunner.class)
public class CardWatchPluginTest {

    @Test
    public void getStatusAnswersWithoutAWatch() throws Exception {
        WebBridge page = new WebBridge();
        WebBridge.Result status = page.result(page.exec("CardWatchPlugin", "getStatus"));
        assertTrue(status.ok);
        assertEquals(0, new JSONObject(status.payload).getInt("isConnected"));
    }

    @Test
    public void otherActionsAreRefusedWhileNoWatchIsConnected() {
        WebBridge page = new WebBridge();
        WebBridge.Result refused = page.result(page.exec("CardWatchPlugin", "isOpenPalmRemind"));
        assertFalse(refused.ok);
        assertEquals("设备未连接", refused.text());
    }
}
