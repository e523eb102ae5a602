/*
 * Builds encrypted POST requests to the credit service. Each builder sets an endpoint under
 * Config.getCreditUrl(), a new CreditResponseHandler2 and a progress display, fills a JSON body
 * with its own fields, and then calls encryptAndFill. encryptAndFill adds the shared device, token
 * and channel fields and encrypts the whole JSON under a fresh random key. It sends the data as
 * _reqData and the wrapped key as _reqKey, and hands the same key to the handler so the reply can
 * be decrypted. The request's response must be a CreditResponseHandler2, as the cast in
 * encryptAndFill expects.
 */
package com.fenvetix.platform.request.zhengxin;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.library.net.HttpRequestParams;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.zhengxin.lklencrypt.CommonEncrypt;
import com.fenvetix.library.encryption.Digest;

import java.util.Calendar;
import java.util.Date;

/**
 * 征信request工厂类
 */
public class CreditRequestFactory2 {

    /**
     * Key under which LklPreferences holds a user's credit token; the login name fills %s, so
     * login name u1 gives u1_creditToken.
     */
    public static String tokenKeyFormat = "%s_creditToken";
    
    /**
     * 根据外部token获取征信token
     */
    public static BusinessRequest buildZxTokenRequest(Context context, String mobilePhone, String outToken) {
        // Each builder creates its own handler, so the decrypt key set on it in encryptAndFill
        // belongs to this request alone.
        BusinessRequest request = new BusinessRequest(context, new CreditResponseHandler2(), false);
        request.setUrl(Config.getCreditUrl() + "getZxTokenByOutToken.do?_t=json");
        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.setShowProgress(true);
        JSONObject requestObj = new JSONObject();
        requestObj.put("mobilePhone", mobilePhone);
        requestObj.put("outToken", outToken);
        // The source value differs by endpoint: three builders send 100019, the personal-score
        // builder sends 20001, and the user-info query, SMS and update builders send none.
        requestObj.put("source", "100019");
        encryptAndFill(request, requestObj);
        return request;
    }
    
    /**
     * 查询用户Email信息.
     */
    public static BusinessRequest buildQryEmailRequest(Context context) {
        BusinessRequest request = new BusinessRequest(context, new CreditResponseHandler2(), false);
        request.setUrl(Config.getCreditUrl() + "qryEmail.do?_t=json");
        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.setShowProgress(true);
        JSONObject requestObj = new JSONObject();
        requestObj.put("source", "100019");
        encryptAndFill(request, requestObj);
        return request;
    }
    
    /**
     * 作用:判断Email是否存在.
     */
    public static BusinessRequest buildIsExistEmailRequest(Context context, String email) {
        BusinessRequest request = new BusinessRequest(context, new CreditResponseHandler2(), false);
        request.setUrl(Config.getCreditUrl() + "isExistEmail.do?_t=json");
        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.setShowProgress(true);
        JSONObject requestObj = new JSONObject();
        requestObj.put("email", email);
        requestObj.put("source", "100019");
        encryptAndFill(request, requestObj);
        return request;
    }
    
    /**
     * 查询用户信息
     */
    public static BusinessRequest buildQueryUserInfoRequest(Context context) {
        BusinessRequest request = new BusinessRequest(context, new CreditResponseHandler2(), false);
        request.setUrl(Config.getCreditUrl() + "queryUserInfo.do?_t=json");
        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.setShowProgress(true);
        // No endpoint fields are added here; the body carries just the common fields that
        // encryptAndFill adds.
        JSONObject requestObj = new JSONObject();
        encryptAndFill(request, requestObj);
        return request;
    }
    
    
    /**
     * 发送短信验证码
     */
    public static BusinessRequest buildSendUpdateSmsRequest(Context context, String mobilePhone) {
        BusinessRequest request = new BusinessRequest(context, new CreditResponseHandler2(), false);
        request.setUrl(Config.getCreditUrl() + "sendUpdateUserInfoSmsCode.do?_t=json");
        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.setShowProgress(true);
        JSONObject requestObj = new JSONObject();
        requestObj.put("mobilePhone", mobilePhone);
        encryptAndFill(request, requestObj);
        return request;
    }
    
    /**
     * 更新用户信息
     */
    public static BusinessRequest buildUpdateUserInfoRequest(Context context, String mobilePhone,
            String identifier, String verifyCode, String customerName) {
        BusinessRequest request = new BusinessRequest(context, new CreditResponseHandler2(), false);
        request.setUrl(Config.getCreditUrl() + "updateUserInfo.do?_t=json");
        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.setShowProgress(true);
        JSONObject requestObj = new JSONObject();
        requestObj.put("mobilePhone", mobilePhone);
        // identifierType is always the fixed code 00, sent alongside the identifier.
        requestObj.put("identifierType", "00");
        requestObj.put("identifier", identifier);
        requestObj.put("verifyCode", verifyCode);
        requestObj.put("customerName", customerName);
        encryptAndFill(request, requestObj);
        return request;
    }
    
    /**
     * 获取个人评分信息
     */
    public static BusinessRequest buildPersonalScoreRequest(Context context, String mobile, String customerId) {
        BusinessRequest request = new BusinessRequest(context, new CreditResponseHandler2(), false);
        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.setShowProgress(true);
        request.setUrl(Config.getCreditUrl() + "qryPersonalScore.do?_t=json");
        JSONObject requestObj = new JSONObject();
        requestObj.put("source", "20001");
        requestObj.put("mobile", mobile);
        requestObj.put("customerId", customerId);
        encryptAndFill(request, requestObj);
        return request;
    }
    
    
    
    /** 解密会话密钥 */
    public static String sessionKey;
    
    /**
     * 统一加密并填充参数
     */
    public static void encryptAndFill(BusinessRequest request, JSONObject requestObj) {
        // Params are fetched first but written last, after encryption; this method adds just
        // _reqData and _reqKey to them.
        HttpRequestParams params = request.getRequestParams();
        
        // Common fields go in before serializing, so they are encrypted together with the endpoint
        // fields.
        addCommonParams(requestObj);
        
        // A new key is made on every call and the static field is overwritten each time, so the
        // key for a given request lives on only in its handler through setDecryptKey.
        sessionKey = CommonEncrypt.generateKey();// 生成随机密钥
        
        String encryptedData = null;
        // If toJSONString or encrypt throws, the trace is printed and encryptedData stays null
        // when it is put as _reqData.
        try {
            String reqData = requestObj.toJSONString();
            LogUtil.log();
            encryptedData = CommonEncrypt.encrypt(sessionKey, reqData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The handler needs this same key to decrypt _resData in the reply; with any other handler
        // type the cast throws and the exception is only printed.
        try {
            ((CreditResponseHandler2) request.getResponse()).setDecryptKey(sessionKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        params.put("_reqData", encryptedData);
        // The session key travels with the data, wrapped by CommonEncrypt.encryptKey.
        params.put("_reqKey", CommonEncrypt.encryptKey(sessionKey));
    }
    
    /**
     * Adds the twelve underscore fields that every request from this factory carries inside its
     * encrypted body.
     */
    private static void addCommonParams(JSONObject requestObj) {
        
        ApplicationEx app = ApplicationEx.getInstance();
        String deviceId = DeviceUtil.getDeviceId(app);
        // One Calendar snapshot feeds all six time conversions in the format below, so %tY, %tm,
        // %td, %tH, %tM and %tS print a four-digit year and two-digit month, day, hour, minute and
        // second of the same instant, between the device id and the unique id.
        Calendar calendar = Calendar.getInstance();
        
        // 生成_guid 设备号+yyyyMMddHHmmss+随机串
        String _guid = String.format("%s%tY%tm%td%tH%tM%tS%s", deviceId, calendar, calendar, calendar, calendar, calendar, calendar, StringUtil.generateUniqueId());
        
        // _appBundleVersion is always sent as an empty string.
        String _appBundleVersion = "";
        // The token is read under tokenKeyFormat filled with the session user's login name, so a
        // session user must be present whenever a request is built.
        String _accessToken = LklPreferences.getInstance().getString(String.format(tokenKeyFormat, ApplicationEx.getInstance().getSession().getUser().getLoginName()));
        String _platform = "android";
        String _deviceModel = Build.MODEL;
        String _appVersion = AppUtil.getVersionName(app);
        String _osVersion = DeviceUtil.getOsVersion();
        String _deviceId = deviceId;
        String _channelId = "100019";
        // Milliseconds since the epoch, written as a decimal string.
        String _timeStamp = new Date().getTime() + "";
        String _bundleVersion = "1";
        String _marketChannel = "99";
        
        // Only the digest of the guid string is sent, not the concatenated text itself.
        requestObj.put("_guid", Digest.digest(_guid));
        requestObj.put("_appBundleVersion", _appBundleVersion);
        requestObj.put("_accessToken", _accessToken);
        requestObj.put("_platform", _platform);
        requestObj.put("_deviceModel", _deviceModel);
        requestObj.put("_appVersion", _appVersion);
        requestObj.put("_osVersion", _osVersion);
        requestObj.put("_deviceId", _deviceId);
        requestObj.put("_channelId", _channelId);
        requestObj.put("_timeStamp", _timeStamp);
        requestObj.put("_bundleVersion", _bundleVersion);
        requestObj.put("_marketChannel", _marketChannel);
    }
}
