package com.fenvetix.cardwatch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.cardwatch.activity.cardpackage.CardConfig;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.MyCard;
import com.fenvetix.cardwatch.activity.myhome.InstallTokenInstructionsActivity;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.CardPackageDao;
import com.fenvetix.platform.tsm.TSMApi;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.stubserver.StubServerRule;
import com.landicorp.android.landibandb3sdk.services.LDDeviceOperatorServices;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The card-init job: the screen connects the B3 band stand-in, asks the server stand-in for the
 * binding, then loads the watch's card list and hands the result back to its caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class CardAndTokenInitActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    @Rule public com.fenvetix.platform.device.NoWatchRule noWatch = new com.fenvetix.platform.device.NoWatchRule();

    @Test
    public void connectsTheWatchThenLoadsAndCachesItsCardList() throws Exception {
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        app.getSession().setUser(new User(new JSONObject("{\"Mobile\":\"13800000001\",\"UserId\":\"u1\"}")));
        app.getSession().setLoggedIn(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        bindBandOnItsOwnThread(app);
        Device device = new Device();
        device.setName("LAKALAB3-4455");
        device.setAddress("00:11:22:33:44:55");
        final boolean[] connected = new boolean[1];
        DeviceManger.getInstance().connectDevice(app, device, new ExecutingHandler() {
            @Override
            public void onSuccess(Device d, Object o) {
                connected[0] = true;
            }
        });
        for (int i = 0; i < 1000 && !connected[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(connected[0]);
        // the link is reported up before the connect task goes on to read the secure element's id
        StubServerRule.waitFor(() -> StringUtil.isNotEmpty(DeviceManger.getInstance().getDevice().getSeid()));
        // the TSM served a transit card and a bank card to the watch's secure element
        String seid = DeviceManger.getInstance().getDevice().getSeid();
        server.call(TSMApi.buildExecApduRequest(app, seid, "DOWNLOAD", "A000000632010105", null, null, null));
        server.call(TSMApi.buildExecApduRequest(app, seid, "DOWNLOAD", "A000000333010101", null, null, null));

        Intent intent = new Intent(app, CardAndTokenInitActivity.class).putExtra("from", 0).putExtra("connectAndInit", 100);
        CardAndTokenInitActivity activity = Robolectric.buildActivity(CardAndTokenInitActivity.class, intent).setup().get();
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(HomeActivity.cardInitPending);
        // both cards, each in its list, and the page the server sent kept where the card tab reads it
        assertEquals(1, CardConfig.cardItems.size());
        assertEquals("A000000632010105", ((MyCard) CardConfig.cardItems.get(0)).getId());
        assertEquals(1, CardConfig.cardIds.size());
        assertEquals("A000000333010101", ((MyCard) CardConfig.cardIds.get(0)).getId());
        assertNotNull(CardPackageDao.getInstance().getCardList("13800000001", seid));
    }

    @Test
    public void withoutTheUnionPayServiceTheTokenCheckOffersItsInstall() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(new User(new JSONObject("{\"UserId\":\"u1\"}")));
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        Intent intent = new Intent(ApplicationEx.getInstance(), CardAndTokenInitActivity.class)
                .putExtra("from", 1).putExtra("connectAndInit", 200);
        CardAndTokenInitActivity activity = Robolectric.buildActivity(CardAndTokenInitActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView status = (TextView) activity.findViewById(R.id.status_text);
        TextView action = (TextView) activity.findViewById(R.id.action_text);
        assertEquals(activity.getString(R.string.card_token_info_manager_text_1), status.getText().toString());
        assertEquals(activity.getString(R.string.card_and_token_init_activity_text_1), action.getText().toString());
        action.performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(InstallTokenInstructionsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theUnionPayServiceInstalledDuringAConnectDoesNotCrashTheScreen() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(new User(new JSONObject("{\"UserId\":\"u1\"}")));
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        Intent intent = new Intent(ApplicationEx.getInstance(), CardAndTokenInitActivity.class)
                .putExtra("from", 2).putExtra("connectAndInit", 100);
        CardAndTokenInitActivity activity = Robolectric.buildActivity(CardAndTokenInitActivity.class, intent).setup().get();
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.unionpay.tsmbleuniteservice")));
        // the token check is started 5 s after the install; this flow has no token manager
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(activity.isFinishing());
    }

    /** The band's service answers on a thread of its own, as it does from its own process. */
    public static void bindBandOnItsOwnThread(ApplicationEx app) throws Exception {
        LDDeviceOperatorServices band = Robolectric.buildService(LDDeviceOperatorServices.class).create().get();
        Field handler = LDDeviceOperatorServices.class.getDeclaredField("handler");
        Field messenger = LDDeviceOperatorServices.class.getDeclaredField("messenger");
        handler.setAccessible(true);
        messenger.setAccessible(true);
        final Handler service = (Handler) handler.get(band);
        HandlerThread thread = new HandlerThread("band");
        thread.start();
        messenger.set(band, new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                service.handleMessage(message);
            }
        }));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LDDeviceOperatorServices.class), band.onBind(new Intent()));
    }
}
