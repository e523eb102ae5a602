package com.fenvetix.platform.request.login;

import android.content.Context;

import com.fenvetix.core.http.HttpRequest.RequestMethod;
import com.fenvetix.library.net.HttpRequestParams;
import com.fenvetix.platform.http.BusinessRequest;

/**
 * Builds the sign-in requests: the login itself and the check of a new device by SMS code. Each
 * request still has to be executed by the caller.
 */
public class LoginRequestFactory {

    /**
     * 登录
     *
     * @param password       the password as LoginActivity encrypted it (CommonEncrypt)
     * @param installationId the push installation of this device
     */
    public static BusinessRequest createLoginRequest(Context context, String mobile, String password, String deviceId, String installationId) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "login.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        params.put("Mobile", mobile);
        params.put("Password", password);
        params.put("DeviceId", deviceId);
        params.put("InstallationId", installationId);
        return request;
    }

    /**
     * 设备校验: binds this device to the user once the SMS code was verified.
     */
    public static BusinessRequest createDeviceAuthRequest(Context context, String deviceId, String smsCode, String deviceModel) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "deviceAuth.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        params.put("DeviceId", deviceId);
        params.put("SMSCode", smsCode);
        params.put("DeviceModel", deviceModel);
        return request;
    }
}
