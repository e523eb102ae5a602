// Part of the server stand-in (see StubServer): the paths of the app's server (msvr://, local://,
// fundSvr://, cts:// and plain paths) that CommonRequestFactory, request.login, request.menu,
// request.health, the cashier and the cardwatch request factories (sport ranking, integral,
// messages, address, circles) send. Each answer is computed from ServerState. Sign-in is a plain
// stand-in: a mobile registers with the SMS code this server handed out and then logs in.
package com.fenvetix.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AppService {

    /** Points a daily sign-in earns. */
    private static final int SIGN_POINTS = 10;

    private final ServerState state;

    AppService(ServerState state) {
        this.state = state;
    }

    JSONObject handle(String path, JSONObject params) throws JSONException {
        synchronized (state) {
            String name = path.startsWith("/") ? path.substring(1) : path;
            JSONObject user = sessionUser(params);
            switch (name) {
                // ---- sign-in (plain stand-in) ----
                case "common/getSMSCode.do":
                    return getSmsCode(params);
                case "common/verifySMSCode.do":
                    return verifySmsCode(params);
                case "login.do":
                    return login(params);
                case "fileUpgrade/init":
                    // the bundle upgrade (core's InitDownloadUrl, no session): the packages
                    // published here (StubServer.publishPackage); the app downloads those whose
                    // MKey differs from its own
                    return StubServer.ok(new JSONObject().put("UpgradeMap", new JSONObject(state.packages)));
                default:
                    break;
            }
            if (user == null) {
                return StubServer.answer("A00045", "session is not valid, please log in", null);
            }
            switch (name) {
                case "deviceAuth.do":
                    return deviceAuth(user, params);
                case "common/logout.do":
                    user.put("Token", "");
                    user.put("AccessToken", "");
                    return StubServer.ok(null);
                case "common/upLoadUserBase.do":
                case "updateUserAvatar.do":
                    return updateUser(user, params);
                case "common/queryUserAvatar.do":
                    return avatarOf(state.userById(params.optString("CustomerId")));
                case "common/queryAvatar.do":
                    return avatarOf(state.users.get(params.optString("Mobile")));
                case "common/upPushToken.do":
                    user.put("PushToken", params.optString("PushToken"));
                    user.put("PushType", params.optString("ObjectId"));
                    return StubServer.ok(null);
                case "wallet/queryWallet.do":
                    return wallet(user);
                // ---- points ----
                case "common/sign.do":
                    return sign(user);
                case "common/qrySignInfo.do":
                    return signInfo(user);
                case "qryPointsActivityList.do":
                    return pointsActivities(user, params);
                case "qryPointsLog.do":
                    return pointsLog(user, params);
                case "pointsChange.do":
                    return pointsChange(user, params);
                // ---- messages ----
                case "queryAppInstantMsg.do":
                    return messages(user, params, "MsgList", null);
                case "common/queryAppMsg.do":
                    return messages(user, params, "AppMsgList", null);
                case "listMySportCircleMessage.do":
                    return messages(user, params, "SportCircleMessageList", "circle");
                case "delAppInstantMsg.do":
                    return deleteMessage(user, params);
                case "queryHasNewMsg.do":
                    return hasNewMessage(user);
                // ---- sport, health, heart rate ----
                case "uploadSportsV2.do":
                    return upload(user, params, "SportsList", state.sports);
                case "uploadHealth.do":
                case "uploadHealthNew.do":
                    return upload(user, params, "HealthList", state.health);
                case "uploadHeartRate.do":
                    return upload(user, params, "HeartRateList", state.heartRates);
                case "getTimeStamp.do":
                case "getCreatedTimeStamp.do":
                    return timeStamp(user, params);
                case "querySportsHealth.do":
                case "querySportsHealthNew.do":
                    return querySportsHealth(user, params);
                case "queryHeartRate.do":
                    return queryHeartRate(user, params);
                case "queryHeartRateDetail.do":
                    return heartRateDetail(user, params);
                // ---- sport ranking ----
                case "joinSportRank.do":
                    state.rankMembers.add(user.optString("UserId"));
                    return StubServer.ok(new JSONObject().put("State", "1"));
                case "queryJoinState.do":
                    return StubServer.ok(new JSONObject().put("State",
                            state.rankMembers.contains(user.optString("UserId")) ? "1" : "0"));
                case "queryHtSportRankList.do":
                case "querySportRank.do":
                    return ranking(user, params);
                case "addPraise.do":
                    return praise(user, params);
                default:
                    break;
            }
            JSONObject circleAnswer = new CircleService(state, this).handle(name, user, params);
            if (circleAnswer != null) {
                return circleAnswer;
            }
            JSONObject cashierAnswer = new CashierService(state).handle(name, user, params);
            if (cashierAnswer != null) {
                return cashierAnswer;
            }
            return StubServer.answer("SYS404", "no such service: " + name, null);
        }
    }

    // ---------------------------------------------------------------- sign-in

    /** The user whose session (or access token) the request carries. */
    private JSONObject sessionUser(JSONObject params) {
        String id = params.optString("_SessionId");
        String token = params.optString("_SessionToken");
        String accessToken = params.optString("_AccessToken");
        for (JSONObject user : state.users.values()) {
            if (!token.isEmpty() && id.equals(user.optString("UserId")) && token.equals(user.optString("Token"))) {
                return user;
            }
            if (!accessToken.isEmpty() && accessToken.equals(user.optString("AccessToken"))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject getSmsCode(JSONObject params) {
        String mobile = params.optString("Mobile");
        if (mobile.isEmpty()) {
            return StubServer.answer("SMS001", "mobile is empty", null);
        }
        String code = state.newSmsCode(mobile);
        // the stand-in's SMS channel
        System.out.println("stub server: SMS code for " + mobile + " is " + code);
        return StubServer.ok(null);
    }

    private boolean codeMatches(String mobile, String code) {
        String sent = state.smsCodes.get(mobile);
        return sent != null && sent.equals(code);
    }

    private JSONObject verifySmsCode(JSONObject params) {
        String mobile = params.optString("Mobile");
        if (!codeMatches(mobile, params.optString("SMSCode"))) {
            return StubServer.answer("SMS002", "SMS code is wrong", null);
        }
        state.verifiedMobiles.add(mobile);
        return StubServer.ok(null);
    }

    /**
     * A known mobile logs in with its password; a mobile that verified an SMS code and is not known
     * yet registers with the password it sends (its device is then bound).
     */
    private JSONObject login(JSONObject params) throws JSONException {
        String mobile = params.optString("Mobile");
        String password = params.optString("Password");
        String deviceId = params.optString("DeviceId");
        JSONObject user = state.users.get(mobile);
        if (user == null) {
            if (!state.verifiedMobiles.remove(mobile) || password.isEmpty()) {
                return StubServer.answer("USR001", "mobile is not registered", null);
            }
            user = new JSONObject();
            user.put("UserId", state.newId());
            user.put("Mobile", mobile);
            // where the user's picture would be, as covers: this server serves none there
            user.put("Avatar", "avatar/" + user.optString("UserId"));
            user.put("LoginName", mobile);
            user.put("Password", password);
            user.put("WalletFlag", "1");
            user.put("Devices", new JSONArray().put(deviceId));
            user.put("Points", 0);
            user.put("Wallet", new JSONObject().put("bankCardCount", 0).put("giftNum", 0));
            state.users.put(mobile, user);
        } else if (!user.optString("Password").equals(password)) {
            return StubServer.answer("USR002", "mobile or password is wrong", null);
        }
        user.put("Token", state.newToken());
        user.put("AccessToken", state.newToken());
        user.put("InstallationId", params.optString("InstallationId"));
        return StubServer.ok(userView(user, deviceId));
    }

    private JSONObject deviceAuth(JSONObject user, JSONObject params) throws JSONException {
        if (!codeMatches(user.optString("Mobile"), params.optString("SMSCode"))) {
            return StubServer.answer("SMS002", "SMS code is wrong", null);
        }
        String deviceId = params.optString("DeviceId");
        if (!contains(user.optJSONArray("Devices"), deviceId)) {
            user.getJSONArray("Devices").put(deviceId);
        }
        return StubServer.ok(userView(user, deviceId));
    }

    /**
     * The user as User(JSONObject) reads it, without devices; its password (the cipher the app
     * sent) stays, as HomeService logs into the credit service with it.
     */
    private JSONObject userView(JSONObject user, String deviceId) throws JSONException {
        JSONObject view = new JSONObject(user.toString());
        view.remove("Devices");
        view.put("DeviceFlag", contains(user.optJSONArray("Devices"), deviceId) ? "1" : "0");
        return view;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject updateUser(JSONObject user, JSONObject params) throws JSONException {
        String[][] fields = {{"Sex", "Sex"}, {"Height", "Height"}, {"Weight", "Weight"},
                {"BirthDay", "BirthDay"}, {"DistrictName", "District"}, {"UserAlisName", "UserAlisName"},
                {"Signature", "Signature"}, {"FileContent", "Avatar"}, {"Avatar", "Avatar"}};
        for (String[] field : fields) {
            if (params.has(field[0])) {
                user.put(field[1], params.optString(field[0]));
            }
        }
        return StubServer.ok(userView(user, ""));
    }

    private JSONObject avatarOf(JSONObject user) throws JSONException {
        if (user == null) {
            return StubServer.answer("USR003", "no such user", null);
        }
        return StubServer.ok(new JSONObject().put("UserId", user.optString("UserId"))
                .put("Avatar", user.optString("Avatar")).put("UserAlisName", user.optString("UserAlisName")));
    }

    /** The user's wallet with its total: the balance and the current and regular fund totals. */
    private JSONObject wallet(JSONObject user) throws JSONException {
        JSONObject wallet = new JSONObject(user.getJSONObject("Wallet").toString());
        double current = wallet.optDouble("currentTotal", 0);
        double regular = wallet.optDouble("regularTotal", 0);
        wallet.put("currentTotal", String.format(Locale.US, "%.2f", current));
        wallet.put("regularTotal", String.format(Locale.US, "%.2f", regular));
        wallet.put("allTotal", String.format(Locale.US, "%.2f", wallet.optDouble("walletBalance", 0) + current + regular));
        return StubServer.ok(wallet);
    }

    // ---------------------------------------------------------------- points

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private void addPoints(JSONObject user, int value, String description) throws JSONException {
        user.put("Points", user.optInt("Points") + value);
        state.pointsLog.add(new JSONObject().put("UserId", user.optString("UserId"))
                .put("description", description).put("createtime", now()).put("pointsvalue", String.valueOf(value))
                .put("ActionType", value >= 0 ? "01" : "02"));
    }

    private JSONObject sign(JSONObject user) throws JSONException {
        if (today().equals(user.optString("LastSignDate"))) {
            return StubServer.answer("SYS002", "already signed in today", null);
        }
        user.put("LastSignDate", today());
        user.put("SignDays", user.optInt("SignDays") + 1);
        addPoints(user, SIGN_POINTS, "sign in");
        return signInfo(user);
    }

    private JSONObject signInfo(JSONObject user) throws JSONException {
        return StubServer.ok(new JSONObject().put("SignFlag", today().equals(user.optString("LastSignDate")) ? "1" : "0")
                .put("isSignToday", today().equals(user.optString("LastSignDate")))
                .put("SignDays", user.optInt("SignDays")).put("Points", user.optInt("Points")));
    }

    /**
     * The exchanges points buy: one for each circle the user is in (its cover) and the wallet's
     * gifts; what each costs grows with what the user already exchanged.
     */
    private List<JSONObject> pointsRules(JSONObject user) throws JSONException {
        List<JSONObject> rules = new ArrayList<JSONObject>();
        int exchanged = 0;
        for (JSONObject entry : state.pointsLog) {
            if (entry.optString("UserId").equals(user.optString("UserId")) && entry.optInt("pointsvalue") < 0) {
                exchanged++;
            }
        }
        for (JSONObject circle : state.circles.values()) {
            if (CircleService.isMember(circle, user.optString("UserId"))) {
                rules.add(new JSONObject().put("ruleid", "circle-" + circle.optString("CircleId"))
                        .put("title", circle.optString("CircleName")).put("descript", circle.optString("Introduction"))
                        .put("content", circle.optString("Introduction")).put("imgurl", circle.optString("CoverimgPath"))
                        .put("type", "1").put("pointscount", String.valueOf(SIGN_POINTS * (exchanged + 1)))
                        .put("begintime", circle.optString("CreateTime")).put("endtime", ""));
            }
        }
        return rules;
    }

    private JSONObject pointsActivities(JSONObject user, JSONObject params) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("list", page(pointsRules(user), params, 1));
        data.put("usePointsValue", String.valueOf(user.optInt("Points")));
        return StubServer.ok(data);
    }

    private JSONObject pointsLog(JSONObject user, JSONObject params) throws JSONException {
        String actionType = params.optString("ActionType");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject entry : state.pointsLog) {
            if (entry.optString("UserId").equals(user.optString("UserId"))
                    && (actionType.isEmpty() || "00".equals(actionType) || actionType.equals(entry.optString("ActionType")))) {
                list.add(0, entry);
            }
        }
        return StubServer.ok(new JSONObject().put("list", page(list, params, 1)));
    }

    private JSONObject pointsChange(JSONObject user, JSONObject params) throws JSONException {
        for (JSONObject rule : pointsRules(user)) {
            if (rule.optString("ruleid").equals(params.optString("RuleId"))) {
                int cost = rule.optInt("pointscount");
                boolean enough = user.optInt("Points") >= cost;
                if (enough) {
                    addPoints(user, -cost, rule.optString("title"));
                }
                return StubServer.ok(new JSONObject().put("ChangeFlag", enough));
            }
        }
        return StubServer.answer("PNT001", "no such exchange", null);
    }

    // ---------------------------------------------------------------- messages

    /** Stores a message for a user (comments, replies, praises, invitations). */
    void addMessage(String toUserId, JSONObject from, String kind, String title, String content,
                    JSONObject extra) throws JSONException {
        JSONObject message = extra == null ? new JSONObject() : extra;
        message.put("MsgId", state.newId());
        message.put("ToUserId", toUserId);
        message.put("UserId", from.optString("UserId"));
        message.put("UserAlisName", from.optString("UserAlisName"));
        message.put("Avatar", from.optString("Avatar"));
        message.put("Kind", kind);
        // the message list tells 1 praise, 3 reply and 4 any other from one another
        String type = message.optString("MsgType");
        message.put("Source", "praise".equals(type) ? "1" : "reply".equals(type) ? "3" : "4");
        message.put("Title", title);
        message.put("Content", content);
        // read or not; the circle news carry their event in State
        message.put("ReadState", "0");
        message.put("CreateTime", now());
        state.messages.add(message);
    }

    private JSONObject messages(JSONObject user, JSONObject params, String key, String kind) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject message : state.messages) {
            if (message.optString("ToUserId").equals(user.optString("UserId"))
                    && (kind == null || kind.equals(message.optString("Kind")))) {
                list.add(0, message);
            }
        }
        JSONArray page = page(list, params, 1);
        JSONObject data = new JSONObject().put(key, page).put("TotalCount", list.size());
        // a listed message counts as read
        for (int i = 0; i < page.length(); i++) {
            page.getJSONObject(i).put("ReadState", "1");
        }
        return StubServer.ok(data);
    }

    private JSONObject deleteMessage(JSONObject user, JSONObject params) {
        for (Iterator<JSONObject> it = state.messages.iterator(); it.hasNext();) {
            JSONObject message = it.next();
            if (message.optString("MsgId").equals(params.optString("MsgId"))
                    && message.optString("ToUserId").equals(user.optString("UserId"))) {
                it.remove();
                return StubServer.ok(null);
            }
        }
        return StubServer.answer("MSG001", "no such message", null);
    }

    private JSONObject hasNewMessage(JSONObject user) throws JSONException {
        int unread = 0;
        for (JSONObject message : state.messages) {
            if (message.optString("ToUserId").equals(user.optString("UserId")) && "0".equals(message.optString("ReadState"))) {
                unread++;
            }
        }
        return StubServer.ok(new JSONObject().put("HasNewMsg", unread > 0 ? "1" : "0").put("Count", unread));
    }

    // ---------------------------------------------------------------- sport, health, heart rate

    private JSONObject upload(JSONObject user, JSONObject params, String key, List<JSONObject> store) throws JSONException {
        JSONArray items = params.optJSONArray(key);
        if (items == null) {
            String text = params.optString(key);
            items = text.startsWith("[") ? new JSONArray(text) : new JSONArray();
        }
        long stamp = state.newStamp();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            item.put("UserId", user.optString("UserId"));
            item.put("TimeStamp", String.valueOf(stamp));
            // an item of the same terminal and time replaces the earlier upload
            for (Iterator<JSONObject> it = store.iterator(); it.hasNext();) {
                JSONObject old = it.next();
                if (sameSlot(old, item)) {
                    it.remove();
                }
            }
            store.add(item);
        }
        return StubServer.ok(new JSONObject().put("TimeStamp", String.valueOf(stamp)).put("CreatedTimeStamp", String.valueOf(stamp))
                .put("Count", items.length()));
    }

    private static boolean sameSlot(JSONObject a, JSONObject b) {
        return a.optString("UserId").equals(b.optString("UserId"))
                && a.optString("TerminalId").equals(b.optString("TerminalId"))
                && a.optString("Date").equals(b.optString("Date"))
                && a.optString("Time").equals(b.optString("Time"))
                && a.optString("StartTime").equals(b.optString("StartTime"));
    }

    /** The first and last upload stamps of the user's (and terminal's) sport, health and heart-rate data, each kind apart. */
    private JSONObject timeStamp(JSONObject user, JSONObject params) throws JSONException {
        String terminalId = params.optString("TerminalId");
        JSONObject data = new JSONObject();
        String[] kinds = {"Sports", "Health", "HeartRate"};
        List[] stores = {state.sports, state.health, state.heartRates};
        for (int k = 0; k < kinds.length; k++) {
            long first = 0;
            long last = 0;
            for (Object stored : stores[k]) {
                JSONObject item = (JSONObject) stored;
                if (item.optString("UserId").equals(user.optString("UserId"))
                        && (terminalId.isEmpty() || terminalId.equals(item.optString("TerminalId")))) {
                    long stamp = item.optLong("TimeStamp");
                    first = first == 0 ? stamp : Math.min(first, stamp);
                    last = Math.max(last, stamp);
                }
            }
            data.put(kinds[k], new JSONObject().put("FirstTimeStamp", first == 0 ? "" : String.valueOf(first))
                    .put("LastTimeStamp", last == 0 ? "" : String.valueOf(last)));
        }
        return StubServer.ok(data);
    }

    private List<JSONObject> select(List<JSONObject> store, String userId, JSONObject params) {
        String terminalId = params.optString("TerminalId");
        long start = parseLong(params.optString("StartTimeStamp"), Long.MIN_VALUE);
        long end = parseLong(params.optString("EndTimeStamp"), Long.MAX_VALUE);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject item : store) {
            long stamp = item.optLong("TimeStamp");
            if (item.optString("UserId").equals(userId)
                    && (terminalId.isEmpty() || terminalId.equals(item.optString("TerminalId")))
                    && stamp >= start && stamp <= end) {
                list.add(item);
            }
        }
        return list;
    }

    private static long parseLong(String text, long otherwise) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Type 1 sport, 2 sleep (health), paged by 48 as the app asks. */
    private JSONObject querySportsHealth(JSONObject user, JSONObject params) throws JSONException {
        boolean sleep = "2".equals(params.optString("Type"));
        String userId = params.optString("UserId", user.optString("UserId"));
        if (userId.isEmpty()) {
            userId = user.optString("UserId");
        }
        List<JSONObject> list = select(sleep ? state.health : state.sports, userId, params);
        JSONArray page = page(list, params, 1);
        JSONObject data = new JSONObject();
        data.put(sleep ? "HealthList" : "SportsList", page);
        data.put("PageTotal", pageTotal(list.size(), params));
        data.put("CurPageFirstTimeStamp", page.length() == 0 ? "" : page.getJSONObject(0).optString("TimeStamp"));
        return StubServer.ok(data);
    }

    private JSONObject queryHeartRate(JSONObject user, JSONObject params) throws JSONException {
        String userId = params.optString("UserId", user.optString("UserId"));
        List<JSONObject> list = select(state.heartRates, userId.isEmpty() ? user.optString("UserId") : userId, params);
        JSONArray page = new JSONArray();
        for (Object o : toList(page(list, params, 1))) {
            JSONObject summary = new JSONObject(o.toString());
            summary.remove("Data");
            summary.remove("CompressData");
            page.put(summary);
        }
        return StubServer.ok(new JSONObject().put("HeartRateList", page).put("PageTotal", pageTotal(list.size(), params)));
    }

    private JSONObject heartRateDetail(JSONObject user, JSONObject params) throws JSONException {
        for (JSONObject item : state.heartRates) {
            if (item.optString("UserId").equals(user.optString("UserId")) && item.optString("DocId").equals(params.optString("DocId"))) {
                // the record as uploaded, with the flag that says how its samples came: gzip in
                // CompressData ("1") or plain in Data ("0")
                return StubServer.ok(new JSONObject(item.toString()).put("Compressed", item.has("CompressData") ? "1" : "0"));
            }
        }
        return StubServer.answer("HRT001", "no such heart rate record", null);
    }

    // ---------------------------------------------------------------- ranking

    /** Steps of a user on a date: walk and run counts of the uploads of that date. */
    int steps(String userId, String date) {
        int steps = 0;
        for (JSONObject sport : state.sports) {
            if (sport.optString("UserId").equals(userId) && sport.optString("Date").equals(date)) {
                steps += sport.optInt("WalkCount") + sport.optInt("RunCount");
            }
        }
        return steps;
    }

    /** The latest date any of the users uploaded sport data for. */
    String latestDate(List<String> userIds) {
        String latest = "";
        for (JSONObject sport : state.sports) {
            String date = sport.optString("Date");
            if (userIds.contains(sport.optString("UserId")) && date.compareTo(latest) > 0) {
                latest = date;
            }
        }
        return latest.isEmpty() ? today() : latest;
    }

    private int praiseCount(String userId, String date) {
        int count = 0;
        for (JSONObject praise : state.praises) {
            if (praise.optString("ToUserId").equals(userId) && praise.optString("Date").equals(date)) {
                count++;
            }
        }
        return count;
    }

    boolean praised(String fromUserId, String userId, String date) {
        for (JSONObject praise : state.praises) {
            if (praise.optString("UserId").equals(fromUserId) && praise.optString("ToUserId").equals(userId)
                    && praise.optString("Date").equals(date)) {
                return true;
            }
        }
        return false;
    }

    /** The ranking rows of the users on the date, most steps first. */
    List<JSONObject> rankRows(List<String> userIds, String date, String viewerId) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (String userId : userIds) {
            JSONObject user = state.userById(userId);
            if (user == null) {
                continue;
            }
            rows.add(new JSONObject().put("UserId", userId).put("UserAlisName", user.optString("UserAlisName"))
                    .put("Avatar", user.optString("Avatar")).put("Signature", user.optString("Signature"))
                    .put("DistrictName", user.optString("District")).put("Date", date)
                    .put("WalkCount", steps(userId, date)).put("PraiseCount", praiseCount(userId, date))
                    .put("PraiseFlag", praised(viewerId, userId, date) ? "1" : "0"));
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optInt("WalkCount") - a.optInt("WalkCount");
            }
        });
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("Rank", i + 1);
            rows.get(i).put("RankMsg", String.valueOf(i + 1));
        }
        return rows;
    }

    private JSONObject ranking(JSONObject user, JSONObject params) throws JSONException {
        String userId = user.optString("UserId");
        String circleId = params.optString("CircleId");
        List<String> userIds = new ArrayList<String>();
        JSONObject data = new JSONObject();
        if (!circleId.isEmpty()) {
            JSONObject circle = state.circles.get(circleId);
            if (circle == null) {
                return StubServer.answer("CIR001", "no such circle", null);
            }
            userIds.addAll(CircleService.memberIds(circle));
            data.put("TargetStepNum", circle.optInt("TargetStepNum"));
            data.put("TargetStepState", circle.optInt("TargetStepState"));
        } else {
            userIds.addAll(state.rankMembers);
        }
        String date = latestDate(userIds);
        List<JSONObject> rows = rankRows(userIds, date, userId);
        data.put("Date", date);
        data.put("RankState", userIds.contains(userId) ? "1" : "0");
        data.put("OwnWalkCount", steps(userId, date));
        data.put("OwnPraiseCount", praiseCount(userId, date));
        data.put("OwnAvatar", user.optString("Avatar"));
        // the cover the user uploaded; without one, where it would be (as getCircleUserHomeInfo)
        data.put("CoverUrl", user.optString("CoverUrl").isEmpty() ? "cover/" + userId : user.optString("CoverUrl"));
        for (JSONObject row : rows) {
            if (row.optString("UserId").equals(userId)) {
                data.put("OwnRank", row.optString("Rank"));
                data.put("OwnRankMsg", row.optString("RankMsg"));
            }
        }
        boolean paging = !"0".equals(params.optString("Paging"));
        data.put("SportRankList", paging ? page(rows, params, 1) : new JSONArray(rows));
        data.put("PageTotal", String.valueOf(paging ? pageTotal(rows.size(), params) : 1));
        return StubServer.ok(data);
    }

    /** Praises the friend's sport of the date, once; Type is the ranking the praise comes from (1 all, 2 friends and circles). */
    private JSONObject praise(JSONObject user, JSONObject params) throws JSONException {
        String toUserId = params.optString("ToUserId");
        String date = params.optString("Date");
        JSONObject target = state.userById(toUserId);
        if (target == null) {
            return StubServer.answer("USR003", "no such user", null);
        }
        for (Iterator<JSONObject> it = state.praises.iterator(); it.hasNext();) {
            JSONObject praise = it.next();
            if (praise.optString("UserId").equals(user.optString("UserId"))
                    && praise.optString("ToUserId").equals(toUserId) && praise.optString("Date").equals(date)) {
                it.remove();
            }
        }
        state.praises.add(new JSONObject().put("UserId", user.optString("UserId")).put("ToUserId", toUserId).put("Date", date));
        addMessage(toUserId, user, "praise", "praise", date, new JSONObject().put("MsgType", "praise"));
        return StubServer.ok(new JSONObject().put("PraiseCount", praiseCount(toUserId, date)));
    }

    // ---------------------------------------------------------------- paging

    private static int pageSize(JSONObject params) {
        int size = (int) parseLong(params.optString("PageSize"), 20);
        return size <= 0 ? 20 : size;
    }

    /**
     * One page of the list. base is the number of the first page: 1 for the pages the app counts
     * from one, 0 for the lists it counts from zero.
     */
    static JSONArray page(List<JSONObject> list, JSONObject params, int base) {
        int size = pageSize(params);
        int number = (int) parseLong(params.optString("PageNo"), base) - base;
        JSONArray page = new JSONArray();
        for (int i = Math.max(number, 0) * size; i < list.size() && page.length() < size; i++) {
            page.put(list.get(i));
        }
        return page;
    }

    static int pageTotal(int count, JSONObject params) {
        int size = pageSize(params);
        return (count + size - 1) / size;
    }

    private static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.opt(i));
        }
        return list;
    }
}
