package com.fenvetix.cardwatch.activity.home.main;

import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.CardAndTokenInitActivityTest;
import com.fenvetix.cardwatch.activity.cardpackage.common.NewCardViewController;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.PasswordScreensTest;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.MyCard;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.device.NoWatchRule;
import com.fenvetix.platform.tsm.TSMApi;
import com.fenvetix.stubserver.StubServerRule;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home's card tab lists the cards that the TSM placed on the linked band's secure element:
 * the transit cards once the tab has read the TSM's list, and the bank cards beside them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class, qualifiers = "h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewCardFragmentTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    @Rule
    public NoWatchRule noWatch = new NoWatchRule();

    @Test
    public void listsTheTransitAndBankCardsOnTheLinkedBand() throws Exception {
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        app.getSession().setUser(new User(new JSONObject("{\"Mobile\":\"13800000021\",\"UserId\":\"u21\"}")));
        app.getSession().setLoggedIn(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        CardAndTokenInitActivityTest.bindBandOnItsOwnThread(app);
        Device band = new Device();
        band.setName("LAKALAB3-4455");
        band.setAddress("00:11:22:33:44:55");
        DeviceManger.getInstance().connectDevice(app, band, new ExecutingHandler());
        waitFor(() -> DeviceManger.getInstance().getDevice() != null
                && StringUtil.isNotEmpty(DeviceManger.getInstance().getDevice().getSeid()));
        String seid = DeviceManger.getInstance().getDevice().getSeid();
        for (String aid : new String[]{"A000000632010105", "A000000632010106", "A000000333010101"}) {
            server.call(TSMApi.buildExecApduRequest(app, seid, "DOWNLOAD", aid, null, null, null));
        }

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class,
                new Intent("com.fenvetix.cardwatch.action.main").putExtra("tab", 1)).setup().get();
        // the first showing lists the bank card beside the transit cards
        RecyclerView transit = (RecyclerView) activity.findViewById(R.id.traffic_recycler_view);
        waitFor(() -> transit.getChildCount() == 2);
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.bank_recycler_view)).getChildCount() == 1);
        assertEquals(2, transit.getChildCount());
        PasswordScreensTest.png(activity, "card-tab");
    }

    @Test
    public void aCardListWithoutAPageCountEndsTheLoad() throws Exception {
        final List[] loaded = new List[1];
        NewCardViewController controller = NewCardViewController.getInstance(RuntimeEnvironment.getApplication());
        controller.setCardListCallBack(new NewCardViewController.CardListCallBack() {
            public void showStatus(int step) {}
            public void showMessage(int titleResId, int messageResId, boolean showCancel) {}
            public void onCardsLoaded2(List cardList, List unionCardList) { loaded[0] = cardList; }
            public void onRequestStarted() {}
            public void onCardListRefresh() {}
            public void onCardSelected() {}
            public void onRequestFailed() {}
        });
        // the answer for an account without cards, which leaves out totalPage
        Method handle = NewCardViewController.class.getDeclaredMethod("handleCardPage", JSONObject.class);
        handle.setAccessible(true);
        handle.invoke(controller, new JSONObject("{\"appInfoList\":{\"appInfo\":[]}}"));
        assertNotNull(loaded[0]);
    }

    @Test
    public void aFailedFetchWhileSettingTheDefaultEndsTheWait() throws Exception {
        final int[] status = {-1};
        NewCardViewController controller = NewCardViewController.getInstance(RuntimeEnvironment.getApplication());
        controller.setCardListCallBack(new NewCardViewController.CardListCallBack() {
            public void showStatus(int step) { status[0] = step; }
            public void showMessage(int titleResId, int messageResId, boolean showCancel) {}
            public void onCardsLoaded2(List cardList, List unionCardList) {}
            public void onRequestStarted() {}
            public void onCardListRefresh() {}
            public void onCardSelected() {}
            public void onRequestFailed() {}
        });
        // the band had no default card, and reading the listed card's data for its ATS fails
        String common = "com.fenvetix.cardwatch.activity.cardpackage.common.";
        Constructor<?> read = Class.forName(common + "SetAsDefaultReadCurrentHandler")
                .getDeclaredConstructor(NewCardViewController.class, MyCard.class);
        Constructor<?> fetch = Class.forName(common + "SetAsDefaultFetchApduHandler")
                .getDeclaredConstructor(read.getDeclaringClass());
        read.setAccessible(true);
        fetch.setAccessible(true);
        ((ExecutingHandler) fetch.newInstance(read.newInstance(controller, new MyCard()))).onFailure(new Exception("link lost"));
        assertEquals(1, status[0]);
    }
}
