package com.fenvetix.stubserver;

import static com.fenvetix.stubserver.StubServerRule.as;
import static com.fenvetix.stubserver.StubServerRule.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRank;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRankinfo;
import com.fenvetix.cardwatch.activity.myhome.myhomerequest.AddressFactory;
import com.fenvetix.cardwatch.activity.myhome.myhomerequest.MyHomeMessageFactory;
import com.fenvetix.cardwatch.activity.myhome.myhomerequest.SportRankingFactory;
import com.fenvetix.core.http.HttpRequest.RequestMethod;
import com.fenvetix.platform.bean.DataBean;
import com.fenvetix.platform.bean.HeartRateListBean;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.EventTraceManager;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.request.health.HeartRateRequestFactory;
import com.fenvetix.platform.request.health.SportRequestFactory;
import com.fenvetix.platform.request.login.LoginRequestFactory;
import com.fenvetix.platform.request.menu.WalletRequestFactory;
import com.fenvetix.platform.request.zhengxin.CreditHelper;
import com.fenvetix.platform.tsm.TSMApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each path group of the server stand-in, driven through the app's own request builders with the
 * session they read from ApplicationEx: sign-in, sport and heart rate, ranking, messages, address,
 * uploads, the cashier, the TSM and the encrypted credit service (circles: StubServerCircleTest).
 */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = ApplicationEx.getInstance();

    @Test
    public void registerThenLogInAndANewDeviceNeedsItsSmsCode() throws Exception {
        assertEquals("USR001", code(server.call(LoginRequestFactory.createLoginRequest(context, "13800000001", "x", "d", "i"))));
        User user = server.register("13800000001");
        assertTrue(user.isDeviceFlag());
        assertTrue(server.call(WalletRequestFactory.createWalletRequest(context, user.getMobile())).success);
        assertEquals(null, server.login("13800000001", "wrong", "device-1"));

        User onOtherDevice = server.login("13800000001", "pw", "device-2");
        assertEquals(user.getUserId(), onOtherDevice.getUserId());
        assertFalse(onOtherDevice.isDeviceFlag());
        // the old session ended with the new login: the flow stops there
        as(user);
        BusinessRequest stale = CommonRequestFactory.querySignInfo(context);
        assertEquals("A00045", code(server.call(stale)));
        assertFalse(stale.getCanContinue());

        as(onOtherDevice);
        assertTrue(server.call(LoginRequestFactory.createDeviceAuthRequest(context, "device-2", server.smsCode("13800000001"), "m")).success);
        assertTrue(new User(server.data()).isDeviceFlag());
    }

    @Test
    public void uploadedSportComesBackAndRanks() throws Exception {
        User ann = server.register("13800000002");
        assertTrue(server.call(SportRankingFactory.buildJoinSportRankRequest(context)).success);
        assertTrue(server.walk(ann, "2026-12-12", 3000).success);
        User bob = server.register("13800000003");
        server.call(SportRankingFactory.buildJoinSportRankRequest(context));
        server.walk(bob, "2026-12-12", 6000);

        as(ann);
        server.call(SportRankingFactory.buildJoinStateRequest(context));
        assertEquals("1", server.data().optString("State"));
        server.call(SportRequestFactory.querySportsHealth(context, ann.getUserId(), "B1-0001", "1", "", "", 1));
        JSONArray mine = server.data().getJSONArray("SportsList");
        assertEquals(1, mine.length());
        assertEquals(3000, mine.getJSONObject(0).getInt("WalkCount"));

        server.call(SportRankingFactory.buildAddPraiseRequest(context, bob.getUserId(), "2026-12-12", "1"));
        server.call(SportRankingFactory.buildSportRankListRequest(context, "1", "20", "1", "", "1"));
        assertEquals("2", server.data().optString("OwnRank"));
        List<SportRankinfo> rows = SportRank.parse(server.data(), "1", false).getRankList();
        assertEquals(2, rows.size());
        assertEquals(bob.getUserId(), rows.get(0).getUserId());
        assertEquals(6000, rows.get(0).getWalkCount());
        assertEquals(1, rows.get(0).getPraiseCount());
    }

    @Test
    public void uploadedHeartRateListsAndShowsItsSamples() throws Exception {
        User ann = server.register("13800000012");
        DataBean sample = new DataBean();
        sample.setCount(72);
        HeartRateListBean record = new HeartRateListBean();
        record.setSource("B3-0001");
        record.setDate("2026-12-12");
        record.setRemark("doc-1");
        record.setCount(1);
        record.setItems(new ArrayList<Object>(Arrays.asList(sample)));
        assertTrue(server.call(HeartRateRequestFactory.uploadHeartRate(context, ann.getUserId(),
                new ArrayList<HeartRateListBean>(Arrays.asList(record)))).success);

        server.call(HeartRateRequestFactory.queryHeartRate(context, ann.getUserId(), "B3-0001", "", "", 1, 20));
        assertEquals("doc-1", server.data().getJSONArray("HeartRateList").getJSONObject(0).getString("DocId"));
        server.call(HeartRateRequestFactory.queryHeartRateDetail(context, "doc-1"));
        assertEquals(72, server.data().getJSONObject("HeartRate").getJSONArray("Data").getJSONObject(0).getInt("Rate"));
    }

    @Test
    public void messagesListAndDeleteOnlyTheirOwn() throws Exception {
        User bob = server.register("13800000008");
        User ann = server.register("13800000007");
        server.call(SportRankingFactory.buildAddPraiseRequest(context, bob.getUserId(), "2026-12-11", "1"));
        as(bob);
        server.call(MyHomeMessageFactory.buildAppInstantMsgRequest(context, "1", "20"));
        String msgId = server.data().getJSONArray("MsgList").getJSONObject(0).getString("MsgId");
        as(ann);
        assertEquals("MSG001", code(server.call(MyHomeMessageFactory.buildDelAppInstantMsgRequest(context, msgId))));
        as(bob);
        assertTrue(server.call(MyHomeMessageFactory.buildDelAppInstantMsgRequest(context, msgId)).success);
        server.call(MyHomeMessageFactory.buildAppInstantMsgRequest(context, "1", "20"));
        assertEquals(0, server.data().getJSONArray("MsgList").length());
    }

    @Test
    public void districtShowsOnTheUserHome() throws Exception {
        User ann = server.register("13800000013");
        assertTrue(server.call(AddressFactory.buildDistrictUpdateRequest(null, "Shenzhen")).success);
        server.call(MyHomeMessageFactory.buildCircleUserHomeInfoRequest(context, ann.getUserId(), "1", "1", "20"));
        assertEquals("Shenzhen", server.data().getString("DistrictName"));
    }

    @Test
    public void uploadedCardsAndTraceEventsAreKept() throws Exception {
        User ann = server.register("13800000014");
        JSONArray cards = new JSONArray().put(new JSONObject().put("Aid", "A0000003330101"));
        assertTrue(server.call(CommonRequestFactory.uploadCardList(context, "SN1", "SE1", ann.getUserId(), cards)).success);
        server.call(CommonRequestFactory.getCardWord(context));
        assertEquals("1", server.data().getString("bankingDes"));

        JSONArray events = new JSONArray().put(EventTraceManager.createEvent(null, "apduTransmit", "ANDROID-6A82", "B1", 5L, "EventTrace"));
        EventTraceManager.getInstance().reportEvents(context, events);
        String key = ann.getUserId() + "/uploadEventList.do";
        for (int i = 0; i < 200 && !server.getServer().getState().records.containsKey(key); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        JSONObject event = server.getServer().getState().records.get(key).getJSONArray("EventList").getJSONObject(0);
        assertEquals("ANDROID-6A82", event.getString("Description"));
    }

    @Test
    public void cashierOpensAMerchantTokenOnce() throws Exception {
        server.register("13800000009");
        server.call(CommonRequestFactory.getTokenId(context, "shop"));
        String token = server.data().getString("TokenId");
        // the request CashierTransitActivity.buildRequest makes of the merchant's link
        BusinessRequest pay = BusinessRequest.createSilent(context, "/gateway.do", RequestMethod.GET);
        pay.getRequestParams().put("Service", "pay");
        pay.getRequestParams().put("AuthToken", token);
        assertTrue(server.call(pay).success);
        assertEquals("shop", server.data().getString("TransName"));
        BusinessRequest again = BusinessRequest.createSilent(context, "/gateway.do", RequestMethod.GET);
        again.getRequestParams().put("AuthToken", token);
        assertEquals("PAY002", code(server.call(again)));
    }

    @Test
    public void tsmFinishesSessionsAndListsTheServedApplets() throws Exception {
        server.register("13800000010");
        assertTrue(server.call(TSMApi.buildExecApduRequest(context, "SE1", "download", "A0000003330101", null, null, null)).success);
        assertEquals(100, server.data().getInt("progressPercent"));
        assertEquals(0, server.data().getJSONObject("apduList").getJSONArray("apdu").length());

        assertTrue(server.call(TSMApi.buildGetInfoListRequest(context, "SE1", 10, 1, 0, 0, 1, "1", null)).success);
        JSONArray apps = server.data().getJSONObject("appInfoList").getJSONArray("appInfo");
        assertEquals("A0000003330101", apps.getJSONObject(0).getString("appAid"));
    }

    /** What a CreditHelper listener was told. */
    private static class Told implements CreditHelper.LoginListener {
        String success;
        String failure;

        @Override
        public void onSuccess(String response) {
            success = response;
        }

        @Override
        public void onFailure(String message) {
            failure = message == null ? "" : message;
        }

        Told await() throws Exception {
            for (int i = 0; i < 1000 && success == null && failure == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Test
    public void creditLogInAndUserInfoTravelEncrypted() throws Exception {
        User ann = server.register("13800000011");
        Told wrong = new Told();
        CreditHelper.loginCredit(context, ann.getMobile(), "nope", wrong);
        assertNotNull(wrong.await().failure);

        Told login = new Told();
        CreditHelper.loginCredit(context, ann.getMobile(), ann.getAccessToken(), login);
        assertEquals("00", new JSONObject(login.await().success).getString("result"));
        Told info = new Told();
        CreditHelper.queryCustomerInfo(context, info);
        assertEquals(ann.getMobile(), new JSONObject(info.await().success).getString("mobilePhone"));
    }
}
