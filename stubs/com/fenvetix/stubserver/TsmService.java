// Part of the server stand-in (see StubServer): a plain stand-in for the TSM that TSMApi talks to
// (tsm://, with or without &tsmMethod=service). It sends no APDUs of its own: each session ends at
// once (progress 100, an empty APDU list), and it remembers the applets each secure element asked
// it to serve, which the card list (getInfoList) then shows as downloaded and the city product
// list (LNT00001, checked by LNT00002) offers.
package com.fenvetix.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TsmService {

    private final ServerState state;
    /** seId -> aid -> the applet as the card list shows it */
    private final Map<String, Map<String, JSONObject>> applets = new LinkedHashMap<String, Map<String, JSONObject>>();
    /** seId -> the user bound to it */
    private final Map<String, String> bindings = new LinkedHashMap<String, String>();

    TsmService(ServerState state) {
        this.state = state;
    }

    JSONObject handle(JSONObject params) throws JSONException {
        synchronized (state) {
            if (params.has("getInfoListRequest")) {
                return infoList(params.getJSONObject("getInfoListRequest"));
            }
            if (params.has("userBindingRequest")) {
                JSONObject request = params.getJSONObject("userBindingRequest");
                bindings.put(request.optString("seID"), request.optString("userID"));
                return apduSession(request.optString("seID"));
            }
            if (params.has("execAPDUsCmdRequest")) {
                JSONObject request = params.getJSONObject("execAPDUsCmdRequest");
                JSONArray commands = request.optJSONArray("commandList");
                for (int i = 0; commands != null && i < commands.length(); i++) {
                    JSONObject command = commands.getJSONObject(i).optJSONObject("command");
                    if (command != null) {
                        serve(request.optString("seID"), command.optString("appAID"), command.optString("commandID"));
                    }
                }
                return apduSession(request.optString("seID"));
            }
            String commandId = params.optString("commandID");
            String seId = params.optString("seId");
            if ("TSM00002".equals(commandId)) {
                // channel binding of the UnionPay token
                bindings.put(seId, params.optString("userID"));
                return StubServer.ok(new JSONObject().put("progressPercent", 100).put("nextStepNo", "")
                        .put("cApduList", new JSONArray()).put("isFinish", 1));
            }
            if ("TSM00012".equals(commandId)) {
                JSONObject applet = appletsOf(seId).get(params.optString("aid"));
                return StubServer.ok(applet == null ? new JSONObject().put("appAid", params.optString("aid")).put("appStatus", 0)
                        : applet);
            }
            if ("LNT00001".equals(commandId)) {
                // the products of the cities this TSM serves: the applets secure elements took
                JSONArray products = new JSONArray();
                for (JSONObject applet : products().values()) {
                    products.put(new JSONObject().put("productCode", applet.optString("appAid"))
                            .put("productCityName", applet.optString("appName")));
                }
                return StubServer.ok(new JSONObject().put("productInfoList", products));
            }
            if ("LNT00002".equals(commandId)) {
                return StubServer.ok(new JSONObject().put("returnCode",
                        products().containsKey(params.optString("productCode")) ? "1" : "0"));
            }
            if (params.has("aid") && !seId.isEmpty()) {
                // a service or APDU round of LKLAPDUExecutor: the stand-in finishes the session
                serve(seId, params.optString("aid"), commandId);
                String session = params.optString("reqSession");
                return StubServer.ok(new JSONObject().put("rspSession", session.isEmpty() ? state.newToken() : session)
                        .put("progress", 100).put("isFinish", 1));
            }
            return StubServer.answer("TSM404", "unknown TSM command " + commandId, null);
        }
    }

    private Map<String, JSONObject> appletsOf(String seId) {
        Map<String, JSONObject> map = applets.get(seId);
        if (map == null) {
            map = new LinkedHashMap<String, JSONObject>();
            applets.put(seId, map);
        }
        return map;
    }

    /** aid -> applet, over every secure element */
    private Map<String, JSONObject> products() {
        Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
        for (Map<String, JSONObject> map : applets.values()) {
            products.putAll(map);
        }
        return products;
    }

    private void serve(String seId, String aid, String commandId) throws JSONException {
        if (aid.isEmpty()) {
            return;
        }
        JSONObject applet = appletsOf(seId).get(aid);
        if (applet == null) {
            // the card tab's classes: 1 a bank card (UnionPay's RID A000000333), 2 a transit card;
            // the card's picture is where the TSM would keep it, as avatars: the stand-in serves none
            applet = new JSONObject().put("appAid", aid).put("appName", aid).put("appDownloadCount", 0)
                    .put("appClassify", aid.toUpperCase().startsWith("A000000333") ? "1" : "2")
                    .put("fullCardUrl", "card/" + aid);
            appletsOf(seId).put(aid, applet);
        }
        applet.put("appStatus", 1);
        applet.put("lastCommandID", commandId);
        applet.put("appDownloadCount", applet.optInt("appDownloadCount") + 1);
    }

    private JSONObject apduSession(String seId) throws JSONException {
        return StubServer.ok(new JSONObject().put("progressPercent", 100).put("sessionID", state.newToken())
                .put("apduList", new JSONObject().put("apdu", new JSONArray())));
    }

    /** The applets of the secure element, paged as the card shop asks. */
    private JSONObject infoList(JSONObject request) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>(appletsOf(request.optString("seID")).values());
        int size = Math.max(request.optInt("pageSize", 20), 1);
        int number = Math.max(request.optInt("pageNumber", 1), 1);
        JSONArray page = new JSONArray();
        for (int i = (number - 1) * size; i < list.size() && page.length() < size; i++) {
            page.put(list.get(i));
        }
        boolean more = number * size < list.size();
        // transit cards are applets this TSM downloads (isSupportDownload "1"); bank cards too are
        // applets on the secure element, not UnionPay tokens (unionpayStatus 0)
        return StubServer.ok(new JSONObject().put("appInfoList", new JSONObject().put("appInfo", page))
                .put("isSupportDownload", "1").put("unionpayStatus", 0)
                .put("pageNumber", more ? number + 1 : 0)
                .put("totalPage", Math.max((list.size() + size - 1) / size, 1)));
    }
}
