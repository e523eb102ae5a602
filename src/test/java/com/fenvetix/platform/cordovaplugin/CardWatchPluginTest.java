package com.fenvetix.platform.cordovaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.NoWatchRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The watch plugin, called from the page through the host's bridge: getStatus answers from
 * DeviceManger even with no watch, every other action is refused until a watch is connected; a
 * linked new band answers with the settings it came with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class CardWatchPluginTest {

    @Rule
    public NoWatchRule noWatch = new NoWatchRule();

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

    @Test
    public void aNewBandAnswersItsSportSettings() throws Exception {
        HeartRateScreensTest.linkBand("u-plugin1");
        WebBridge page = new WebBridge();
        WebBridge.Result sports = page.result(page.exec("CardWatchPlugin", "getSportsData"));
        assertTrue(sports.payload, sports.ok);
        JSONObject settings = new JSONObject(sports.payload);
        assertEquals(60, settings.getInt("sedentaryReminder"));
        assertFalse(settings.getBoolean("openSedentaryReminder"));
    }
}
