package com.fenvetix.platform.cordovaplugin;

import android.support.v4.app.FragmentActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import com.fenvetix.platform.activity.login.UserLoginManager;

import org.json.JSONArray;

/**
 * 登录插件: a page logs the user in ("login", args [mobile, password]) through UserLoginManager,
 * staying on the page; the callback answers whether the login succeeded.
 */
public class LoginPlugin extends CordovaPlugin {

    /**
     * Told by UserLoginManager when a login request ends.
     */
    public interface LoginCallback {
        void onSuccess();

        void onFailure();
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {
        if (!"login".equals(action)) {
            return false;
        }
        UserLoginManager.getInstance().login((FragmentActivity) cordova.getActivity(), false,
                args.optString(0), args.optString(1), new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        callbackContext.success();
                    }

                    @Override
                    public void onFailure() {
                        callbackContext.error("");
                    }
                });
        return true;
    }
}
