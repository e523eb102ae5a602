package com.fenvetix.platform.cordovaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest;
import com.fenvetix.platform.bean.CardApp;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.CardAppDao;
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
 * linked new band answers with the settings it came with, and gives back the sitting-remind options
 * the page set on it.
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
    public void aCardAppSavedAgainKeepsItsNewFci() {
        CardApp app = new CardApp();
        app.setOwner("u-cardapp");
        app.setSeId("se1");
        app.setAid("A000000333010101");
        app.setFciAll("6F10");
        CardAppDao.getInstance().saveCardApp(app);
        app.setFciAll("6F20");
        CardAppDao.getInstance().saveCardApp(app);
        assertEquals("6F20", CardAppDao.getInstance().findCardApp("u-cardapp", "se1", "A000000333010101").getContent());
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

    @Test
    public void theBandGivesBackTheSittingRemindOptionsThePageSet() throws Exception {
        HeartRateScreensTest.linkBand("u-plugin2");
        WebBridge page = new WebBridge();
        // start, end, on/off, interval, noon break start and end, as the page sends them
        int[][] sets = {{830, 1730, 1, 30, 1200, 1330}, {900, 2100, 0, 60, 1130, 1400}};
        String[] keys = {"start", "end", "flag", "interval", "dstart", "dend"};
        for (int[] set : sets) {
            assertTrue(page.result(page.exec("CardWatchPlugin", "setSittingRemindOptions",
                    set[0], set[1], set[2], set[3], set[4], set[5])).ok);
            JSONObject got = new JSONObject(page.result(page.exec("CardWatchPlugin", "getSittingRemindOptions")).payload);
            for (int i = 0; i < keys.length; i++) {
                assertEquals(keys[i], "" + set[i], got.optString(keys[i]));
            }
        }
    }
}
