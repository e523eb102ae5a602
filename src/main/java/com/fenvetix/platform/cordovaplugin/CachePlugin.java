/*
 * Gives JavaScript a string key/value store backed by CacheDao through "put" and "get" actions. By
 * default, keys are prefixed with the mobile of the user signed in when initialize ran, so stored
 * values are kept apart per user. The prefix is computed once, at initialize. Both actions read
 * the same three positional arguments: key, value or default, and a prefix flag.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import com.fenvetix.core.dao.CacheDao;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;

import org.json.JSONException;

public class CachePlugin extends CordovaPlugin {
    private String userPrefix;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        User user = ApplicationEx.getInstance().getSession().getUser();
        // With no session user the prefix is "", so prefixed and unprefixed keys are then the
        // same.
        userPrefix = (null != user) ? user.getMobile() : "";
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        boolean result;
        switch (action) {
            case "put":
                result = putCache(args, callbackContext);
                break;
            case "get":
                result = getCache(args, callbackContext);
                break;
            default:
                // This class overrides no other execute overload, so actions other than put and
                // get end up unhandled.
                result = super.execute(action, args, callbackContext);
                break;
        }

        return result;
    }

    /**
     * @param args          0:key 储存的KEY
     *                      1:value 储存的值
     *                      2:是否加用户前缀（缺省为加）
     */
    private boolean putCache(CordovaArgs args, CallbackContext callbackContext) {
        // A missing or null third argument means "add prefix". With ["k","v"] the key is prefixed;
        // with ["k","v",false] it is not.
        boolean addPrefix = (args.isNull(2)) || args.optBoolean(2);

        // A null key becomes "" and skips prefixing entirely. Otherwise prefix "u1" with key
        // "token" stores under "u1token", since there is no separator.
        String key = args.isNull(0) ? "" : prefixKey(addPrefix, args.optString(0));
        String value = args.isNull(1) ? "" : args.optString(1);

        CacheDao.getInstance().put(key, value);

        callbackContext.success();
        return true;
    }

    /**
     * @param args          0:key 获取的key
     *                      1:defaultValue 默认值
     *                      2:是否加用户前缀（缺省为加）
     */
    private boolean getCache(CordovaArgs args, CallbackContext callbackContext) {
        boolean addPrefix = (args.isNull(2)) || args.optBoolean(2);

        String key = args.isNull(0) ? "" : prefixKey(addPrefix, args.optString(0));
        String defaultValue = args.isNull(1) ? "" : args.optString(1);

        // When no default is passed, "" is what the store is asked to fall back to.
        String value = CacheDao.getInstance().getOrDefault(key, defaultValue);
        callbackContext.success(value);
        return true;
    }

    private String prefixKey(boolean addPrefix, String key) {
        // Plain concatenation: prefix "ab" with key "c" gives the same key as prefix "a" with key
        // "bc".
        return addPrefix ? userPrefix.concat(key) : key;
    }
}
