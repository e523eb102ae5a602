package com.fenvetix.platform.cordovaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.NoWatchRule;
import com.fenvetix.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The bank card pages on a linked band: the trade records of a card come from the band's trade log,
 * and its account info reads empty while no card is in the band's reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class PBOCPluginTest {

    @Rule
    public NoWatchRule noWatch = new NoWatchRule();
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void tradeRecordsAndAccountInfoComeFromTheBand() throws Exception {
        HeartRateScreensTest.linkBand("u-pboc");
        WebBridge page = new WebBridge();
        WebBridge.Result records = page.result(page.exec("PBOCPlugin", "getTransactionRecord", "A000000333010101"));
        assertTrue(records.payload, records.ok);
        assertEquals("[]", records.payload);

        WebBridge.Result account = page.result(page.exec("CardWatchPlugin", "getCardInfo", "A000000333010101"));
        assertTrue(account.payload, account.ok);
        assertEquals("{}", account.payload);
    }
}
