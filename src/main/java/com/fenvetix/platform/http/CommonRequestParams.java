package com.fenvetix.platform.http;

import com.fenvetix.library.net.HttpRequestParams;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;

/**
 * The parameters of every BusinessRequest: the platform and bundle version go with each request,
 * and the session of the signed-in user (its user id and token) when the request uses the session.
 */
public class CommonRequestParams extends HttpRequestParams {
    private static final String PLATFORM = "android";
    /**
     * Version of the web bundle the client runs; the same "1" that the credit requests send.
     */
    private static String bundleVersion = "1";

    public CommonRequestParams() {
        put("_Platform", PLATFORM);
        put("_BundleVersion", bundleVersion);
    }

    /**
     * The type of client, sent as "commonType" in the TSM requests.
     */
    public static String getCommonType() {
        return PLATFORM;
    }

    public static String getBundleVersion() {
        return bundleVersion;
    }

    /**
     * The bundle version shown in the about screen.
     */
    public static String getBuVer() {
        return bundleVersion;
    }

    public final void addSessionId() {
        User user = ApplicationEx.getInstance().getSession().getUser();
        put("_SessionId", user == null ? "" : user.getUserId());
    }

    public final void addSessionToken() {
        User user = ApplicationEx.getInstance().getSession().getUser();
        put("_SessionToken", user == null ? "" : user.getToken());
    }
}
