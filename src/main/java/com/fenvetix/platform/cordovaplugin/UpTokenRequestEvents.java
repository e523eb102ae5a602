/*
 * Handles the HTTP response of a token request for a Cordova call. When the response data carries
 * both ProfileVer and FileContent, the plugin's writeCardProfileData takes over with the same
 * params and callback. Otherwise, and on any HTTP failure, the callback succeeds with the original
 * params, so this class never sends an error to the script.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;

import org.json.JSONObject;

class UpTokenRequestEvents extends IHttpRequestEvents {
    final CallbackContext callbackContext;
    final JSONObject params;
    final CardWatchPlugin plugin;

    UpTokenRequestEvents(CardWatchPlugin plugin, JSONObject jsonObject, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.params = jsonObject;
        this.callbackContext = callbackContext;

    }

    @Override
    public final void onSuccess(HttpRequest httpRequest) {
        super.onSuccess(httpRequest);
        JSONObject data = (JSONObject) httpRequest.getResponse().getData();
        // Both values must pass StringUtil.isNotEmpty. optString returns an empty string for an
        // absent key, so a response carrying only ProfileVer takes the else branch and returns
        // params.
        if (StringUtil.isNotEmpty(data.optString("ProfileVer")) && StringUtil.isNotEmpty(data.optString("FileContent"))) {
            this.plugin.writeCardProfileData(data.optString("ProfileVer"), data.optString("FileContent"), this.params, this.callbackContext);
        } else {
            this.callbackContext.success(this.params);
        }
    }

    @Override
    public final void onFailure(HttpRequest httpRequest, BaseException baseException) {
        super.onFailure(httpRequest, baseException);
        // An HTTP failure is answered as success with the unchanged params, so the script
        // continues as if no profile data was offered.
        this.callbackContext.success(this.params);
    }
}
