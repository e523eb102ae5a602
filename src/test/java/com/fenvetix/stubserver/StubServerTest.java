package com.fenvetix.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRank;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRankinfo;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.HttpRequest.RequestMethod;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.net.HttpRequestParams;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.CommonEncrypt;
import com.fenvetix.platform.request.zhengxin.CreditResponseHandler2;
import com.fenvetix.platform.request.zhengxin.lklencrypt.RSAEncrypt;

import android.util.Base64;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The server stand-in driven by the app's core HttpRequest with the paths and parameters that the
 * request factories send (BusinessRequest does not compile yet, so its session parameters are put
 * here as it puts them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StubServerTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private HttpRequest lastRequest;

    /** A POST as BusinessRequest sends it: the platform fields, the session, then the params. */
    private StubServerRule.Outcome call(User user, String path, Object... keyValues) throws Exception {
        HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication());
        request.setUrl(server.url("server_url", path));
        request.setRequestMethod(RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        params.put("_Platform", "android");
        params.put("_BundleVersion", "1");
        params.put("_SessionId", user == null ? "" : user.getUserId());
        params.put("_SessionToken", user == null ? "" : user.getToken());
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        lastRequest = request;
        return StubServerRule.run(request);
    }

    private JSONObject data() {
        return (JSONObject) lastRequest.getResponse().getData();
    }

    private String code(StubServerRule.Outcome outcome) {
        return ((TradeException) outcome.failure).getCode();
    }

    /** Registers the mobile with the SMS code the server hands out (LoginActivity's password form). */
    private User register(String mobile, String password) throws Exception {
        assertTrue(call(null, "common/getSMSCode.do", "Mobile", mobile, "BusinessType", "0", "BusinessCode", "228101").success);
        String smsCode = server.getServer().getState().lastSmsCode(mobile);
        assertTrue(call(null, "common/verifySMSCode.do", "Mobile", mobile, "SMSCode", smsCode,
                "BusinessType", "0", "BusinessCode", "228101").success);
        return login(mobile, password, "device-1");
    }

    private User login(String mobile, String password, String deviceId) throws Exception {
        StubServerRule.Outcome outcome = call(null, "login.do", "Mobile", mobile,
                "Password", CommonEncrypt.encrypt(password), "DeviceId", deviceId, "InstallationId", "inst");
        return outcome.success ? new User(data()) : null;
    }

    @Test
    public void registerThenLogInAndANewDeviceNeedsItsSmsCode() throws Exception {
        assertTrue(call(null, "login.do", "Mobile", "13800000001", "Password", "x", "DeviceId", "d").failure != null);
        assertEquals("USR001", code(call(null, "login.do", "Mobile", "13800000001", "Password", "x", "DeviceId", "d")));

        User user = register("13800000001", "secret1");
        assertNotNull(user.getUserId());
        assertTrue(user.isDeviceFlag());
        assertEquals("13800000001", user.getMobile());

        assertEquals("USR002", code(call(null, "login.do", "Mobile", "13800000001",
                "Password", CommonEncrypt.encrypt("wrong"), "DeviceId", "device-1")));

        User onOtherDevice = login("13800000001", "secret1", "device-2");
        assertEquals(user.getUserId(), onOtherDevice.getUserId());
        assertFalse(onOtherDevice.isDeviceFlag());
        // the old session ended with the new login
        assertEquals("A00045", code(call(user, "queryJoinState.do")));

        call(onOtherDevice, "common/getSMSCode.do", "Mobile", "13800000001", "BusinessType", "0", "BusinessCode", "228102");
        String smsCode = server.getServer().getState().lastSmsCode("13800000001");
        assertTrue(call(onOtherDevice, "deviceAuth.do", "DeviceId", "device-2", "SMSCode", smsCode, "DeviceModel", "m").success);
        assertTrue(new User(data()).isDeviceFlag());
    }

    private static JSONArray sports(String userId, String date, int walk, int run) throws Exception {
        // the items SportRequestFactory.uploadSports sends
        return new JSONArray().put(new JSONObject().put("UserId", userId).put("TerminalId", "B1-0001")
                .put("Date", date).put("Time", "08:00").put("WalkCount", walk).put("RunCount", run)
                .put("WalkDistance", 10).put("RunDistance", 0).put("Distance", 10).put("Calorie", 5)
                .put("Carolie", 5).put("WalkTime", 10).put("RunTime", 0));
    }

    @Test
    public void uploadedSportComesBackAndRanks() throws Exception {
        User ann = register("13800000002", "pw");
        User bob = register("13800000003", "pw");
        assertTrue(call(ann, "joinSportRank.do").success);
        assertTrue(call(bob, "joinSportRank.do").success);
        call(ann, "queryJoinState.do");
        assertEquals("1", data().optString("State"));

        assertTrue(call(ann, "uploadSportsV2.do", "SportsList", sports(ann.getUserId(), "2026-12-12", 3000, 500),
                "Source", "1", "Mobile", ann.getMobile()).success);
        assertTrue(call(bob, "uploadSportsV2.do", "SportsList", sports(bob.getUserId(), "2026-12-12", 6000, 0),
                "Source", "1", "Mobile", bob.getMobile()).success);

        call(ann, "querySportsHealth.do", "UserId", ann.getUserId(), "TerminalId", "B1-0001", "Type", "1",
                "StartTimeStamp", "", "EndTimeStamp", "", "PageNo", 1, "PageSize", 48);
        JSONArray mine = data().getJSONArray("SportsList");
        assertEquals(1, mine.length());
        assertEquals(3000, mine.getJSONObject(0).getInt("WalkCount"));

        call(ann, "addPraise.do", "ToUserId", bob.getUserId(), "Date", "2026-12-12", "Type", "1");
        call(ann, "queryHtSportRankList.do", "PageNo", "1", "PageSize", "20", "Type", "1", "CircleId", "", "Paging", "1");
        SportRank rank = SportRank.parse(data(), "2", false);
        assertEquals("2", data().optString("OwnRank"));
        assertEquals(3500, data().optInt("OwnWalkCount"));
        List<SportRankinfo> rows = rank.getRankList();
        assertEquals(2, rows.size());
        assertEquals(bob.getUserId(), rows.get(0).getUserId());
        assertEquals(6000, rows.get(0).getWalkCount());
        assertEquals(1, rows.get(0).getPraiseCount());
    }

    @Test
    public void createdCircleListsTakesMembersAndComments() throws Exception {
        User ann = register("13800000004", "pw");
        User bob = register("13800000005", "pw");
        assertTrue(call(ann, "saveSportCircleInfoV2.do", "CircleName", "Runners", "Introduction", "mornings",
                "AuditState", "0", "TargetStepNum", "8000", "TargetStepState", "1", "PublicState", "1").success);
        String circleId = data().getString("CircleId");

        call(ann, "listMySportCircleInfo.do", "PageNo", "0", "PageSize", "10");
        JSONArray circles = data().getJSONArray("SportCircleInfoList");
        assertEquals(1, circles.length());
        assertEquals("Runners", circles.getJSONObject(0).getString("CircleName"));
        assertEquals("1", circles.getJSONObject(0).getString("IsAdmin"));

        call(bob, "listSportCircleInfo.do", "CircleListQryStr", "Run", "IsRecommend", "0", "PageNo", "0", "PageSize", "10");
        assertEquals(circleId, data().getJSONArray("SportCircleInfoList").getJSONObject(0).getString("CircleId"));
        assertTrue(call(bob, "joinSportCircle.do", "Mobile", bob.getMobile(), "UserId", bob.getUserId(), "CircleId", circleId).success);
        call(ann, "queryCircleMembersV2.do", "CircleId", circleId, "Position", "0", "Size", "20");
        assertEquals(2, data().getJSONArray("MemberList").length());

        assertTrue(call(bob, "addSportCircleCommemt.do", "CircleId", circleId, "CommentCotent", "see you at 7").success);
        call(ann, "listCommemtAndReply.do", "CircleId", circleId, "Position", "0", "Size", "20", "AvatarImageSizeType", "1");
        assertEquals("see you at 7", data().getJSONArray("CommentList").getJSONObject(0).getString("CommentCotent"));
        call(ann, "listMySportCircleMessage.do", "PageSize", "20", "PageNo", "1");
        JSONObject message = data().getJSONArray("SportCircleMessageList").getJSONObject(0);
        assertEquals(circleId, message.getString("CircleId"));
        assertEquals(bob.getUserId(), message.getString("UserId"));

        // the owner can not quit; a member can, and the list shrinks
        assertEquals("CIR002", code(call(ann, "quitSportCircle.do", "CircleId", circleId)));
        assertTrue(call(bob, "quitSportCircle.do", "CircleId", circleId).success);
        call(bob, "listMySportCircleInfo.do", "PageNo", "0", "PageSize", "10");
        assertEquals(0, data().getJSONArray("SportCircleInfoList").length());
    }

    @Test
    public void signInEarnsPointsThatAnExchangeSpends() throws Exception {
        User ann = register("13800000006", "pw");
        call(ann, "saveSportCircleInfoV2.do", "CircleName", "Walkers", "Introduction", "", "PublicState", "1");
        assertTrue(call(ann, "common/sign.do").success);
        assertEquals("SGN001", code(call(ann, "common/sign.do")));

        call(ann, "qryPointsActivityList.do", "PageNo", "1", "PageSize", "20");
        assertEquals("10", data().getString("usePointsValue"));
        String ruleId = data().getJSONArray("list").getJSONObject(0).getString("ruleid");
        call(ann, "pointsChange.do", "RuleId", ruleId);
        assertTrue(data().getBoolean("ChangeFlag"));
        // the next exchange costs more than is left
        call(ann, "pointsChange.do", "RuleId", ruleId);
        assertFalse(data().getBoolean("ChangeFlag"));

        call(ann, "qryPointsLog.do", "ActionType", "", "PageNo", "1", "PageSize", "20");
        JSONArray log = data().getJSONArray("list");
        assertEquals(2, log.length());
        assertEquals("-10", log.getJSONObject(0).getString("pointsvalue"));
    }

    @Test
    public void instantMessagesListAndDelete() throws Exception {
        User ann = register("13800000007", "pw");
        User bob = register("13800000008", "pw");
        call(ann, "addPraise.do", "ToUserId", bob.getUserId(), "Date", "2026-12-11", "Type", "1");
        call(bob, "queryAppInstantMsg.do", "PageNo", "1", "PageSize", "20");
        JSONArray list = data().getJSONArray("MsgList");
        assertEquals(1, list.length());
        String msgId = list.getJSONObject(0).getString("MsgId");
        assertEquals("MSG001", code(call(ann, "delAppInstantMsg.do", "MsgId", msgId)));
        assertTrue(call(bob, "delAppInstantMsg.do", "MsgId", msgId).success);
        call(bob, "queryAppInstantMsg.do", "PageNo", "1", "PageSize", "20");
        assertEquals(0, data().getJSONArray("MsgList").length());
    }

    @Test
    public void cashierOpensAMerchantTokenOnce() throws Exception {
        User ann = register("13800000009", "pw");
        call(ann, "getTokenId.do", "MerchantNo", "shop");
        String token = data().getString("TokenId");

        HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication());
        request.setUrl(server.url("server_url", "/gateway.do"));
        request.getRequestParams().put("_SessionId", ann.getUserId());
        request.getRequestParams().put("_SessionToken", ann.getToken());
        request.getRequestParams().put("Service", "pay");
        request.getRequestParams().put("AuthToken", token);
        lastRequest = request;
        assertTrue(StubServerRule.run(request).success);
        assertEquals("pay", data().getString("Entry"));
        assertEquals("shop", data().getString("TransName"));
        assertEquals("PAY002", code(call(ann, "gateway.do", "Service", "pay", "AuthToken", token)));

        // the payment is a transaction record, as JiaoYiRecordActivity pages them
        call(ann, "queryTransInfoList.do", "StartCount", "0", "StartPage", "0", "PageSize", "10");
        assertEquals(1, data().getJSONArray("PageResult").getJSONObject(0).getInt("TotalCount"));
        String journalNo = data().getJSONArray("TransInfoList").getJSONObject(0).getString("TransJnlNo");
        assertTrue(call(ann, "delTransInfo.do", "TransJnlNo", journalNo, "TransTime", "").success);
        call(ann, "queryTransInfoList.do", "StartCount", "0", "StartPage", "0", "PageSize", "10");
        assertEquals(0, data().getJSONArray("TransInfoList").length());
    }

    @Test
    public void tsmFinishesSessionsAndListsTheServedApplets() throws Exception {
        User ann = register("13800000010", "pw");
        JSONObject exec = new JSONObject().put("execAPDUsCmdRequest", new JSONObject().put("seID", "SE1")
                .put("commandList", new JSONArray().put(new JSONObject().put("command",
                        new JSONObject().put("commandID", "download").put("appAID", "A0000003330101")))))
                .put("_AccessToken", ann.getAccessToken());
        HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication());
        request.setUrl(server.url("tsm_url", ""));
        request.setRequestMethod(RequestMethod.POST);
        request.getRequestParams().putJson(exec);
        lastRequest = request;
        assertTrue(StubServerRule.run(request).success);
        assertEquals(100, data().getInt("progressPercent"));
        assertEquals(0, data().getJSONObject("apduList").getJSONArray("apdu").length());

        request = new HttpRequest(RuntimeEnvironment.getApplication());
        request.setUrl(server.url("tsm_url", ""));
        request.setRequestMethod(RequestMethod.POST);
        request.getRequestParams().putJson(new JSONObject().put("getInfoListRequest", new JSONObject()
                .put("commandID", "100005").put("seID", "SE1").put("pageSize", 10).put("pageNumber", 1)));
        lastRequest = request;
        assertTrue(StubServerRule.run(request).success);
        JSONArray apps = data().getJSONObject("appInfoList").getJSONArray("appInfo");
        assertEquals("A0000003330101", apps.getJSONObject(0).getString("appAid"));
    }

    /** A credit request encrypted as CreditRequestFactory2.encryptAndFill does it. */
    private StubServerRule.Outcome credit(String path, JSONObject body) throws Exception {
        String sessionKey = com.fenvetix.platform.request.zhengxin.lklencrypt.CommonEncrypt.generateKey();
        CreditResponseHandler2 handler = new CreditResponseHandler2();
        handler.setDecryptKey(sessionKey);
        HttpRequest request = new HttpRequest(handler, RuntimeEnvironment.getApplication());
        request.setUrl(server.url("credit_url", path));
        request.setRequestMethod(RequestMethod.POST);
        request.getRequestParams().put("_reqData",
                com.fenvetix.platform.request.zhengxin.lklencrypt.CommonEncrypt.encrypt(sessionKey, body.toString()));
        byte[] key = RSAEncrypt.encrypt(sessionKey.getBytes(), RSAEncrypt.parsePublicKey(server.getServer().getCreditPublicKey()));
        request.getRequestParams().put("_reqKey", Base64.encodeToString(key, Base64.NO_WRAP));
        lastRequest = request;
        return StubServerRule.run(request);
    }

    @Test
    public void creditRequestsAreDecryptedAndAnsweredEncrypted() throws Exception {
        User ann = register("13800000011", "pw");
        assertTrue(credit("getZxTokenByOutToken.do?_t=json", new JSONObject().put("mobilePhone", ann.getMobile())
                .put("outToken", ann.getAccessToken()).put("source", "100019")).success);
        JSONObject token = new JSONObject((String) lastRequest.getResponse().getData());
        assertEquals("00", token.getString("result"));

        credit("queryUserInfo.do?_t=json", new JSONObject().put("_accessToken", token.getString("accessToken")));
        JSONObject info = new JSONObject((String) lastRequest.getResponse().getData());
        assertEquals(ann.getMobile(), info.getString("mobilePhone"));
        assertEquals("1", info.getString("userFlag"));

        credit("getZxTokenByOutToken.do?_t=json", new JSONObject().put("mobilePhone", ann.getMobile()).put("outToken", "nope"));
        assertEquals("01", new JSONObject((String) lastRequest.getResponse().getData()).getString("result"));
    }
}
