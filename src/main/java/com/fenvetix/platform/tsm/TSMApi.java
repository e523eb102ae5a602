/*
 * Builds POST requests to the TSM server for the session user but does not send them. Each factory
 * fills a JSON body with a command ID and the user's access token, configures a BusinessRequest
 * and attaches the caller's event listener. The service builders post a flat body to the TSM URL
 * with tsmMethod=service appended. The info list, user binding and APDU command builders instead
 * wrap their fields under a named request key and post to the plain TSM URL. A failure while
 * filling the JSON is printed, and the request is still returned with whatever fields were put
 * before it.
 */
package com.fenvetix.platform.tsm;

import android.content.Context;
import android.text.TextUtils;

import com.fenvetix.core.http.DefaultHttpResponseHandler;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.CommonRequestParams;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TSMApi {

    /**
     * Requests one page of the TSM information list under command 100005. The wrapper is put into
     * root only after all its fields, so a JSONException while filling it leaves the root body
     * empty. Only JSONException is caught here; other exceptions reach the caller.
     */
    public static BusinessRequest buildGetInfoListRequest(Context context,
                                                          String seId,
                                                          int pageSize,
                                                          int pageNumber,
                                                          int listOrder,
                                                          int propertyMark,
                                                          int isDownloaded,
                                                          String bracelet,
                                                          IHttpRequestEvents httpRequestEvents) {

        JSONObject root = new JSONObject();

        try {
            JSONObject getInfoListRequest = new JSONObject();

            getInfoListRequest.put("commandID", "100005");
            getInfoListRequest.put("commonType", CommonRequestParams.getCommonType());
            getInfoListRequest.put("seID", seId);
            getInfoListRequest.put("imsi", DeviceUtil.getImsi(context));

            getInfoListRequest.put("pageSize", pageSize);                    //页大小
            getInfoListRequest.put("pageNumber", pageNumber);                //第几页
            getInfoListRequest.put("listOrder", listOrder);                  //查询排序方式
            getInfoListRequest.put("propertyMark", propertyMark);            //小卡标志
            getInfoListRequest.put("isDownloaded", isDownloaded);
            getInfoListRequest.put("bracelet", bracelet);                    //手环
            // The phone number comes from the session user, not from a parameter.
            getInfoListRequest.put("phoneNo",
                                   ApplicationEx.getInstance().getSession().getUser().getMobile());
            root.put("_AccessToken",
                     ApplicationEx.getInstance().getSession().getUser().getAccessToken());
            root.put("getInfoListRequest", getInfoListRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This is the only builder that uses the one-argument constructor, leaves the toast and
        // progress settings at their defaults, and calls setUseSession(false).
        BusinessRequest request = new BusinessRequest(context);
        request.setUrl(Config.getTsmUrl());
        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.getRequestParams().putJson(root);
        request.setUseSession(false);

        request.setRequestEvents(httpRequestEvents);

        return request;
    }

    /**
     * Binds the user to the secure element under a command ID chosen by the caller. The body is
     * wrapped in userBindingRequest and posted to the plain TSM URL.
     */
    public static BusinessRequest buildUserBindingRequest(Context context,
                                                          String commandId,
                                                          String seId,
                                                          String snid,
                                                          String userId,
                                                          IHttpRequestEvents httpRequestEvents) {

        JSONObject root = new JSONObject();

        try {
            JSONObject userBindingRequest = new JSONObject();
            userBindingRequest.put("snID", snid);
            // org.json's put with a null value removes the key, so channelId never appears in this
            // body.
            userBindingRequest.put("channelId", null);
            userBindingRequest.put("seID", seId);
            userBindingRequest.put("userID", userId);
            userBindingRequest.put("commandID", commandId);
            userBindingRequest.put("imsi", DeviceUtil.getImsi(context));
            // The timestamp is sent as a string of epoch milliseconds, whereas
            // buildExecApduRequest sends it as a number.
            userBindingRequest.put("timeStamp", "" + new Date().getTime());
            userBindingRequest.put("commonType", CommonRequestParams.getCommonType());

            root.put("userBindingRequest", userBindingRequest);
            root.put("_AccessToken",
                    ApplicationEx.getInstance().getSession().getUser().getAccessToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        BusinessRequest request = new BusinessRequest(context,
                new DefaultHttpResponseHandler(), false);
        // Toast is on and progress is off, as in every builder that uses
        // DefaultHttpResponseHandler except buildTsm00012Request.
        request.setShowToast(true);

        request.setShowProgress(false);
        request.setUrl(Config.getTsmUrl());
        request.getRequestParams().putJson(root);
        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.setRequestEvents(httpRequestEvents);

        return request;
    }

    /**
     * 请求得到一个APDU命令
     */
    public static BusinessRequest buildServiceRequest(Context context,
                                                      String commandId,
                                                      String seId,
                                                      String aid,
                                                      String reqSession,
                                                      String mobile,
                                                      JSONArray rApduList,
                                                      JSONObject postInfo,
                                                      IHttpRequestEvents httpRequestEvents) {
        // Sends the secure element id, applet AID, request session, mobile and prior APDU
        // responses as one flat body. Any argument that is null is dropped from the body by put.
        JSONObject json = new JSONObject();
        try {
            json.put("commandID", commandId);
            json.put("seId", seId);
            json.put("aid", aid);
            json.put("reqSession", reqSession);
            json.put("mobile", mobile);
            // hModel is left out when no device is set.
            json.put("hModel", null != DeviceManger.getInstance().getDevice()
                    ? DeviceManger.getInstance().getDevice().getTypeCode() : null);
            json.put("imsi", DeviceUtil.getImsi(context));
            json.put("rApduList", rApduList);

            // Merging comes after the fixed fields, so postInfo can replace commandID, seId and
            // the rest. deviceInfo and _AccessToken are put afterwards, so postInfo cannot replace
            // them.
            if (null != postInfo) {
                json = mergeJson(json, postInfo);
            }

            Device device = DeviceManger.getInstance().getDevice();
            // deviceInfo joins type code, device id and system info with '#': for example "T1",
            // "D9" and "S" give "T1#D9#S". With no device it stays "" and is still sent.
            String deviceInfo = "";
            if (null != device){
                deviceInfo = device.getTypeCode().concat("#").concat(DeviceUtil.getDeviceId(context))
                        .concat("#").concat(DeviceUtil.getSystemInfo());

            }
            json.put("deviceInfo", deviceInfo);
            json.put("_AccessToken",
                    ApplicationEx.getInstance().getSession().getUser().getAccessToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        BusinessRequest request = new BusinessRequest(context,
                new DefaultHttpResponseHandler(), false);
        request.setShowToast(true);

        request.setShowProgress(false);
        // The '&' appends tsmMethod=service to the configured TSM URL, so that URL is expected to
        // carry a query string already.
        request.setUrl(Config.getTsmUrl() + "&tsmMethod=service");
        request.getRequestParams().putJson(json);
        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.setRequestEvents(httpRequestEvents);

        return request;
    }

    /**
     * Uses the same flat body and URL as buildServiceRequest, plus the last APDU sent and its
     * status word under lastApdu and lastApduSW.
     */
    public static BusinessRequest buildApduRequest(Context context,
                                                   String commandId,
                                                   String seId,
                                                   String aid,
                                                   String reqSession,
                                                   String mobile,
                                                   JSONArray rApduList,
                                                   String lastApdu,
                                                   String lastApduSw,
                                                   JSONObject postInfo,
                                                   IHttpRequestEvents httpRequestEvents) {
        JSONObject json = new JSONObject();
        try {
            json.put("commandID", commandId);
            json.put("seId", seId);
            json.put("aid", aid);
            json.put("reqSession", reqSession);
            json.put("mobile", mobile);
            // rApduList, lastApdu and lastApduSw are dropped from the body when null, because put
            // removes keys with null values.
            json.put("rApduList", rApduList);
            json.put("lastApdu", lastApdu);
            json.put("lastApduSW", lastApduSw);

            json.put("mobile", mobile);

            json.put("imsi", DeviceUtil.getImsi(context));
            // As in buildServiceRequest, hModel is left out when no device is set.
            json.put("hModel", null != DeviceManger.getInstance().getDevice()
                    ? DeviceManger.getInstance().getDevice().getTypeCode() : null);

            // As in buildServiceRequest, postInfo overrides every field put above but not
            // deviceInfo or _AccessToken.
            if (null != postInfo) {
                json = mergeJson(json, postInfo);
            }

            Device device = DeviceManger.getInstance().getDevice();
            String deviceInfo = "";
            if (null != device){
                deviceInfo = device.getTypeCode().concat("#").concat(DeviceUtil.getDeviceId(context))
                        .concat("#").concat(DeviceUtil.getSystemInfo());

            }
            json.put("deviceInfo", deviceInfo);

            json.put("_AccessToken",
                    ApplicationEx.getInstance().getSession().getUser().getAccessToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        BusinessRequest request = new BusinessRequest(context,
                new DefaultHttpResponseHandler(), false);
        request.setShowToast(true);

        request.setShowProgress(false);

        request.setUrl(Config.getTsmUrl() + "&tsmMethod=service");
        request.getRequestParams().putJson(json);

        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.setRequestEvents(httpRequestEvents);

        return request;
    }

    /**
     * 构造TSM执行APDU指令的command请求
     */
    public static BusinessRequest buildExecApduRequest(Context context,
                                                       String seId,
                                                       String commandId,
                                                       String appAID,
                                                       String mac,
                                                       JSONObject cardPOR,
                                                       IHttpRequestEvents httpRequestEvents) {
        // Wraps a single command in execAPDUsCmdRequest. commandList holds one {command:
        // {commandID, appAID}} entry, and the same commandID is repeated at the wrapper level.
        JSONObject root = new JSONObject();
        try {
            JSONObject command = new JSONObject();
            command.put("commandID", commandId);
            command.put("appAID", appAID);

            JSONObject commandOut = new JSONObject();
            commandOut.put("command", command);

            JSONArray commandList = new JSONArray();
            commandList.put(commandOut);

            JSONObject execAPDUsCmdRequest = new JSONObject();

            execAPDUsCmdRequest.put("commandList", commandList);
            execAPDUsCmdRequest.put("commandID",commandId);
            execAPDUsCmdRequest.put("commonType", CommonRequestParams.getCommonType());
            // Epoch milliseconds, sent as a JSON number rather than a string.
            execAPDUsCmdRequest.put("timeStamp", System.currentTimeMillis());
            execAPDUsCmdRequest.put("seID", seId);
            // The mac argument is sent as sessionID, and only when it is non-empty; cardPOR
            // likewise appears only when it is given.
            if (!TextUtils.isEmpty(mac)){
                execAPDUsCmdRequest.put("sessionID", mac);
            }
            if (null != cardPOR ){
                execAPDUsCmdRequest.put("cardPOR", cardPOR);
            }
            // The token sits at the root beside the wrapper, as in the other wrapped builders.
            root.put("execAPDUsCmdRequest", execAPDUsCmdRequest);
            root.put("_AccessToken",
                    ApplicationEx.getInstance().getSession().getUser().getAccessToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        BusinessRequest request = new BusinessRequest(context,
                new DefaultHttpResponseHandler(), false);
        request.setShowToast(true);

        request.setShowProgress(false);
        request.setUrl(Config.getTsmUrl());
        request.getRequestParams().putJson(root);
        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.setRequestEvents(httpRequestEvents);

        return request;
    }

    /**
     * 渠道绑定
     */
    public static BusinessRequest buildChannelBindingRequest(Context context,
                                                             String seId,
                                                             String channelId,
                                                             String snId,
                                                             String userId,
                                                             JSONObject postInfo,
                                                             IHttpRequestEvents httpRequestEvents) {

        // Channel binding always uses command TSM00002, with a flat body posted to the service
        // URL.
        JSONObject root = new JSONObject();
        try {
            root.put("commandID", "TSM00002");
            root.put("seId", seId);
            // Here channelId comes from the caller and is kept whenever it is non-null.
            root.put("channelId", channelId);
            root.put("snID", snId);
            root.put("userID", userId);
            root.put("commonType", CommonRequestParams.getCommonType());
            root.put("_AccessToken",
                     ApplicationEx.getInstance().getSession().getUser().getAccessToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        BusinessRequest request = new BusinessRequest(context,
                                                      new DefaultHttpResponseHandler(),
                                                      false);
        request.setShowToast(true);

        request.setShowProgress(false);
        request.setUrl(Config.getTsmUrl() + "&tsmMethod=service");
        request.getRequestParams().putJson(root);
        // postInfo goes to the request parameters rather than being merged into root as in the
        // other service builders, and root is passed to putJson again after it. How repeated
        // putJson calls combine depends on putJson.
        if (null != postInfo) {
            request.getRequestParams().putJson(postInfo);
        }
        request.getRequestParams().putJson(root);
        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.setRequestEvents(httpRequestEvents);

        return request;
    }

    /**
     * Copies every key of jsonObject into json1 in place, replacing existing values, and returns
     * json1 itself; a null or empty second object leaves json1 unchanged. For example, {aid:"A"}
     * merged with {aid:"B", x:1} becomes {aid:"B", x:1}. A key whose put fails is printed and
     * skipped, and the remaining keys are still copied.
     */
    private static JSONObject mergeJson(JSONObject json1, JSONObject jsonObject) {

        if (jsonObject !=  null && jsonObject.length()!= 0 ) {
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                try {
                    json1.put(key, jsonObject.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json1;
    }

    /**
     * 构造TSM的command请求
     */
    public static BusinessRequest buildTsm00012Request(Context context,
                                                       String seId,
                                                       String aid,
                                                       IHttpRequestEvents httpRequestEvents) {
        // Sends command TSM00012 with only the secure element id, the AID and the token. It is the
        // only builder that explicitly turns the toast off.
        String commandId = "TSM00012";

        JSONObject root = new JSONObject();
        try {
            root.put("commandID", commandId);
            root.put("seId", seId);
            root.put("aid", aid);

            root.put("_AccessToken",
                    ApplicationEx.getInstance().getSession().getUser().getAccessToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        BusinessRequest request = new BusinessRequest(context,
                new DefaultHttpResponseHandler(), false);
        request.setShowToast(false);

        request.setShowProgress(false);
        request.setUrl(Config.getTsmUrl() + "&tsmMethod=service");
        request.getRequestParams().putJson(root);
        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.setRequestEvents(httpRequestEvents);

        return request;
    }


    /**
     * Sends command LNT00001 with nothing but the command id and the access token.
     */
    public static BusinessRequest buildLnt00001Request(Context context,
                                                       IHttpRequestEvents httpRequestEvents) {
        String commandId = "LNT00001";

        JSONObject root = new JSONObject();
        try {
            root.put("commandID", commandId);

            root.put("_AccessToken",
                    ApplicationEx.getInstance().getSession().getUser().getAccessToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        BusinessRequest request = new BusinessRequest(context,
                new DefaultHttpResponseHandler(), false);
        request.setShowToast(true);

        request.setShowProgress(false);
        request.setUrl(Config.getTsmUrl() + "&tsmMethod=service");
        request.getRequestParams().putJson(root);
        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.setRequestEvents(httpRequestEvents);

        return request;
    }


    /**
     * Sends command LNT00002 for one product code and is otherwise set up like
     * buildLnt00001Request.
     */
    public static BusinessRequest buildProductRequest(Context context,
                                                      String productCode,
                                                      IHttpRequestEvents httpRequestEvents) {
        String commandId = "LNT00002";

        JSONObject root = new JSONObject();
        try {
            root.put("commandID", commandId);
            root.put("productCode", productCode);
            root.put("_AccessToken",
                    ApplicationEx.getInstance().getSession().getUser().getAccessToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        BusinessRequest request = new BusinessRequest(context,
                new DefaultHttpResponseHandler(), false);
        request.setShowToast(true);

        request.setShowProgress(false);
        request.setUrl(Config.getTsmUrl() + "&tsmMethod=service");
        request.getRequestParams().putJson(root);
        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.setRequestEvents(httpRequestEvents);

        return request;
    }
}
