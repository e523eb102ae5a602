package com.fenvetix.platform.cordovaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvetix.platform.bean.User;
import com.fenvetix.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A page's error event goes, through AnalyticsPlugin and the event trace, to the server. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aPagesErrorEventReachesTheServer() throws Exception {
        final User user = server.register("13800000671");
        WebBridge page = new WebBridge();
        assertTrue(page.result(page.exec("AnalyticsPlugin", "errorEvent", "apduTransmit", "6A82", "card", "ANDROID-6A82")).ok);
        StubServerRule.waitFor(() -> server.record(user.getUserId(), "uploadEventList.do") != null);
        assertEquals("ANDROID-6A82", server.record(user.getUserId(), "uploadEventList.do")
                .getJSONArray("EventList").getJSONObject(0).getString("Description"));
    }
}
