package com.fenvetix.cardwatch.activity.home;

import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.stubserver.StubServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home starts its service, which fetches the card words the card tab shows and checks the
 * user's credit, then stops itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class HomeServiceTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theHomeStartsItAndItStoresTheCardWords() throws Exception {
        ApplicationEx app = ApplicationEx.getInstance();
        User user = server.register("13800000651");
        app.getSession().setLoggedIn(true);
        JSONArray cards = new JSONArray().put(new JSONObject().put("Aid", "A1")).put(new JSONObject().put("Aid", "A2"));
        server.call(CommonRequestFactory.uploadCardList(app, "B3000651", "SE651", user.getUserId(), cards));
        LklPreferences.getInstance().setString("transword", "");

        Robolectric.buildActivity(HomeActivity.class, new Intent("com.fenvetix.cardwatch.action.main")).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HomeService.class.getName(), started.getComponent().getClassName());

        final HomeService service = Robolectric.buildService(HomeService.class, started).create().startCommand(0, 1).get();
        waitFor(new StubServerRule.Condition() {
            public boolean holds() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
        assertEquals("2", LklPreferences.getInstance().getString("transword"));
        assertEquals("2", LklPreferences.getInstance().getString("bankword"));
    }

    @Test
    public void aRejectedCreditLoginStillStopsIt() throws Exception {
        User user = server.register("13800000652");
        user.setPassword("not-the-password");
        ApplicationEx.getInstance().getSession().setLoggedIn(true);

        final HomeService service = Robolectric.buildService(HomeService.class).create().startCommand(0, 1).get();
        waitFor(new StubServerRule.Condition() {
            public boolean holds() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
    }
}
