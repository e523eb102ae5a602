// Part of the server stand-in (see StubServer): the cashier. getTokenId.do hands a merchant's
// payment token to the signed-in user; /gateway.do (CashierTransitActivity) opens the payment that
// token stands for, once. Also keeps what the app reports (card lists, default card, events,
// locations) under the user, so its queries answer from it.
package com.fenvetix.stubserver;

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
                if ("updloadSportUserCoverImg.do".equals(name)) {
                    user.put("CoverUrl", "cover/" + userId + "/" + params.optString("FileContent"));
                    return StubServer.ok(new JSONObject().put("CoverUrl", user.optString("CoverUrl")));
                }
                return StubServer.ok(null);
            }
            case "querySportCoverImg.do":
                return StubServer.ok(new JSONObject().put("CoverUrl", user.optString("CoverUrl")));
            default:
                return null;
        }
    }
}
