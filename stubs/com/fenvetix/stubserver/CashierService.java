// Part of the server stand-in (see StubServer): the cashier. getTokenId.do hands a merchant's
// payment token to the signed-in user; /gateway.do (CashierTransitActivity) opens the payment that
// token stands for, once. Payments and the consume history the watch uploads make the transaction
// records (queryTransInfoList.do, delTransInfo.do). Also keeps what the app reports (card lists,
// default card, events, locations, push tokens) under the user, and answers the content, update
// and firmware queries from what this server holds: it publishes no content, only the app releases
// given to StubServer.publishRelease, and offers the firmware that a run or test placed in its store.
package com.fenvetix.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CashierService {

    private final ServerState state;

    CashierService(ServerState state) {
        this.state = state;
    }

    /** The answer for a cashier or report path, or null when the path is none of them. */
    JSONObject handle(String name, JSONObject user, JSONObject params) throws JSONException {
        String userId = user.optString("UserId");
        switch (name) {
            case "getTokenId.do": {
                String merchantNo = params.optString("MerchantNo").trim();
                if (merchantNo.isEmpty()) {
                    return StubServer.answer("PAY001", "merchant is empty", null);
                }
                String tokenId = state.newToken();
                state.merchantTokens.put(tokenId, new JSONObject().put("MerchantNo", merchantNo)
                        .put("UserId", userId).put("Installed", params.optString("Installed")).put("Used", false));
                return StubServer.ok(new JSONObject().put("TokenId", tokenId).put("MerchantNo", merchantNo));
            }
            case "gateway.do": {
                JSONObject token = state.merchantTokens.get(params.optString("AuthToken"));
                if (token == null || token.optBoolean("Used")) {
                    return StubServer.answer("PAY002", "payment token is not valid", null);
                }
                token.put("Used", true);
                addTransaction(user, "pay", token.optString("MerchantNo"), params.optString("Service"));
                JSONObject order = new JSONObject();
                order.put("Entry", params.optString("Service"));
                order.put("TransName", token.optString("MerchantNo"));
                order.put("OpenFlag", "1".equals(params.optString("Installed")) ? "1" : "0");
                order.put("MerchantNo", token.optString("MerchantNo"));
                if (!token.optString("UserId").equals(userId)) {
                    // paid by another user than the one the merchant's token was made for
                    order.put("ExteranalInvoke", "1");
                }
                return StubServer.ok(order);
            }
            case "uploadCardList.do":
            case "uploadDefaultCard.do":
            case "uploadBusiLocation.do":
            case "uploadEventList.do":
            case "uploadShtAirNo.do":
            case "uploadConsumeHistory.do":
            case "uploadStepNum.do":
            case "updloadSportUserCoverImg.do": {
                JSONObject record = new JSONObject(params.toString());
                for (String key : new String[]{"_SessionId", "_SessionToken", "_AccessToken"}) {
                    record.remove(key);
                }
                state.records.put(userId + "/" + name, record);
                if ("uploadConsumeHistory.do".equals(name)) {
                    JSONArray bills = record.optJSONArray("List");
                    for (int i = 0; bills != null && i < bills.length(); i++) {
                        JSONObject bill = bills.optJSONObject(i);
                        if (bill != null) {
                            addTransaction(user, "consume", bill.optString("Aid"), bill.optString("Data"));
                        }
                    }
                }
                if ("updloadSportUserCoverImg.do".equals(name)) {
                    user.put("CoverUrl", "cover/" + userId + "/" + params.optString("FileContent"));
                    state.putFile(user.optString("CoverUrl"), params.optString("FileContentBytes").getBytes(StandardCharsets.ISO_8859_1));
                    return StubServer.ok(new JSONObject().put("CoverUrl", user.optString("CoverUrl")));
                }
                return StubServer.ok(null);
            }
            case "queryTransInfoList.do":
                return transactions(userId, params);
            case "delTransInfo.do":
                for (Iterator<JSONObject> it = state.transactions.iterator(); it.hasNext();) {
                    JSONObject transaction = it.next();
                    if (transaction.optString("UserId").equals(userId)
                            && transaction.optString("TransJnlNo").equals(params.optString("TransJnlNo"))) {
                        it.remove();
                        return StubServer.ok(null);
                    }
                }
                return StubServer.answer("TRN001", "no such transaction", null);
            case "getCardWord.do": {
                JSONObject cards = state.records.get(userId + "/uploadCardList.do");
                int count = cards == null || cards.optJSONArray("CardList") == null ? 0 : cards.optJSONArray("CardList").length();
                return StubServer.ok(new JSONObject().put("bankingDes", String.valueOf(count)).put("transportDes", String.valueOf(count)));
            }
            case "checkUpdate.do":
                // the release published last, if any
                return StubServer.ok(state.release != null ? state.release
                        : new JSONObject().put("VersionCode", 0).put("Description", "").put("DownloadUrl", ""));
            case "queryFirmware.do": {
                // the firmware placed for the watch's model (StubServer.publishFirmware), offered
                // while the watch runs another version; else the watch's own versions are the latest
                JSONObject firmware = state.records.get("firmware/" + params.optString("Model"));
                if (firmware != null && !firmware.optString("FirmwareVersion").equals(params.optString("DeviceVer"))) {
                    return StubServer.ok(new JSONObject(firmware.toString()).put("PackageUrl", ""));
                }
                return StubServer.ok(new JSONObject().put("FirmwareVersion", params.optString("DeviceVer"))
                        .put("ProfileVer", params.optString("ProfileVer")).put("FirmwareUrl", "").put("PackageUrl", ""));
            }
            case "queryHomeMsg.do": {
                // the home's notices: the user's unread messages, each with its source
                JSONArray notices = new JSONArray();
                for (JSONObject message : state.messages) {
                    if (message.optString("ToUserId").equals(userId) && "0".equals(message.optString("ReadState"))) {
                        notices.put(new JSONObject().put("Content", message.optString("Content"))
                                .put("Source", Integer.parseInt(message.optString("Source"))));
                    }
                }
                return StubServer.ok(new JSONObject().put("MsgList", notices));
            }
            case "common/queryContent.do":
                // no content is published here
                return StubServer.ok(new JSONObject().put("list", new JSONArray())
                        .put("updateTime", params.optString("timestamp")));
            case "common/getPushNotice.do":
                for (JSONObject message : state.messages) {
                    if (message.optString("MsgId").equals(params.optString("id")) && message.optString("ToUserId").equals(userId)) {
                        // type 1: the app shows the notice's page, Para being its content
                        return StubServer.ok(new JSONObject().put("Type", "1").put("Para", message.optString("Content")));
                    }
                }
                return StubServer.answer("MSG001", "no such message", null);
            case "queryUpToken.do":
                return StubServer.answer("UPT001", "no token profile for this device", null);
            case "querySportCoverImg.do":
                return StubServer.ok(new JSONObject().put("CoverImgUrl", user.optString("CoverUrl")));
            default:
                return null;
        }
    }

    private void addTransaction(JSONObject user, String type, String name, String remark) throws JSONException {
        state.transactions.add(new JSONObject().put("TransJnlNo", state.newId()).put("UserId", user.optString("UserId"))
                .put("TransType", type).put("TransName", name).put("MerchantName", name).put("Remark", remark)
                .put("TransDate", System.currentTimeMillis()).put("TransState", "0").put("PayerMobile", user.optString("Mobile")));
    }

    /** The user's transactions, newest first, from StartPage (the count already loaded). */
    private JSONObject transactions(String userId, JSONObject params) throws JSONException {
        String type = params.optString("TransType");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject transaction : state.transactions) {
            if (transaction.optString("UserId").equals(userId) && (type.isEmpty() || type.equals(transaction.optString("TransType")))) {
                list.add(0, transaction);
            }
        }
        int start = Math.max(params.optInt("StartPage", 0), 0);
        int size = params.optInt("PageSize", 20) <= 0 ? 20 : params.optInt("PageSize", 20);
        // the page in month groups, as the record screen reads them: TransMonth "M/yyyy" and the
        // month's TransInfo (the stand-in keeps no amounts, so no Income or Expenses)
        JSONArray months = new JSONArray();
        JSONObject month = null;
        Calendar calendar = Calendar.getInstance();
        for (int i = start; i < list.size() && i < start + size; i++) {
            calendar.setTimeInMillis(list.get(i).optLong("TransDate"));
            String name = (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
            if (month == null || !name.equals(month.optString("TransMonth"))) {
                month = new JSONObject().put("TransMonth", name).put("TransInfo", new JSONArray());
                months.put(month);
            }
            month.getJSONArray("TransInfo").put(list.get(i));
        }
        JSONObject paging = new JSONObject().put("StartPage", start).put("PageSize", size)
                .put("TotalPage", (list.size() + size - 1) / size).put("TotalCount", list.size());
        return StubServer.ok(new JSONObject().put("PageResult", new JSONArray().put(paging)).put("TransInfoList", months));
    }
}
