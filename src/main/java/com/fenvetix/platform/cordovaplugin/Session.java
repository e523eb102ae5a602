/*
 * Answers page questions about the signed-in user and lets pages update that user. "getSeries" and
 * "getSession" read the in-memory session user, and "getUser" reads the user from UserDao.
 * "setUser" merges JSON into the session user and saves it. Other actions go to the base class.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.UserDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        if (action.equalsIgnoreCase("getSeries")) {
            return getSeries(callbackContext);
        } else if (action.equalsIgnoreCase("getSession")) {
            return getSession(callbackContext);
        } else if (action.equalsIgnoreCase("getUser")) {
            return getUser(callbackContext);
        } else if (action.equalsIgnoreCase("setUser")) {
            // setUser never replies on the callback; its return value only tells Cordova whether a
            // JSON object was given.
            return setUser(data.optJSONObject(0));
        } else {
            return super.execute(action, data, callbackContext);
        }
    }

    /**
     * Returns only the mobile number, under the key "loginName".
     */
    private static boolean getSeries(CallbackContext callbackContext) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("loginName", ApplicationEx.getInstance().getSession().getUser().getMobile());
        callbackContext.success(obj);
        return true;
    }

    /**
     * Renames fields for the page: terminal id becomes "vtsn" and the no-password amount becomes
     * "smallAmount".
     */
    private static boolean getSession(CallbackContext callbackContext) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("smallAmount", ApplicationEx.getInstance().getSession().getUser().getNoPwdAmount());
        obj.put("vtsn", ApplicationEx.getInstance().getSession().getUser().getTerminalId());
        obj.put("mobile", ApplicationEx.getInstance().getSession().getUser().getMobile());
        obj.put("userName", ApplicationEx.getInstance().getSession().getUser().getCustomerName());
        obj.put("userId", ApplicationEx.getInstance().getSession().getUser().getUserId());
        obj.put("accessToken", ApplicationEx.getInstance().getSession().getUser().getAccessToken());
        callbackContext.success(obj);
        return true;
    }

    /**
     * Boolean flags become the strings "1" or "0", NoPwdAmount is turned into a string by
     * concatenation, and CreditCustomerName is taken from getExtraId.
     */
    private static boolean getUser(CallbackContext callbackContext) throws JSONException {
        JSONObject obj = new JSONObject();
        User user = UserDao.getInstance().getUser();
        obj.put("Mobile", user.getMobile());
        obj.put("UserId", user.getUserId());
        obj.put("AuthFlag", user.isAuthFlag() ? "1" : "0");
        obj.put("CustomerLevel", user.getCustomerLevel());
        obj.put("CustomerName", user.getCustomerName());
        obj.put("UserAlisName", user.getUserAlias());
        obj.put("CustomerType", user.getCustomerType());
        obj.put("TrsPasswordFlag", user.isTrsPasswordFlag() ? "1" : "0");
        obj.put("LineNo", user.getLineNo());
        obj.put("TerminalId", user.getTerminalId());
        obj.put("QuestionFlag", user.isQuestionFlag() ? "1" : "0");
        obj.put("QuestionId", user.getQuestionId());
        obj.put("QuestionContent", user.getQuestionContent());
        obj.put("QuestionType", user.getQuestionType());
        obj.put("NoPwdFlag", user.isNoPwdFlag() ? "1" : "0");
        obj.put("NoPwdAmount", user.getNoPwdAmount() + "");
        obj.put("WalletFlag", user.isWalletFlag() ? "1" : "0");
        obj.put("RiskLevel", user.getRiskLevel());
        obj.put("DeviceFlag", user.isDeviceFlag() ? "1" : "0");
        obj.put("Identifier", user.getIdentifier());
        obj.put("GesturePwd", user.getGesturePwd());
        obj.put("CreditCustomerName", user.getExtraId());
        callbackContext.success(obj);
        return true;
    }

    /**
     * Null input returns false with no reply; updateFromJson runs before save so the stored record
     * includes the merged fields.
     */
    private static boolean setUser(JSONObject json) {

        if (json == null)
            return false;

        User user = ApplicationEx.getInstance().getSession().getUser();
        user.updateFromJson(json);
        user.save();

        return true;
    }
}
