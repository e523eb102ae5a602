/*
 * Gives pages key–value storage backed by LklPreferences. "setValue" and "getValue" are typed and
 * per account: the key is prefixed with the current user's mobile number and an underscore, and
 * the second argument names a ValueType. "set" and "get" store and read plain strings under the
 * key exactly as given. execute first checks argument counts, answering an error object with a
 * "reason", then dispatches, and finally returns what the base class's execute returns.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveInfoPlugin extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		// With no logged-in user the prefix stays empty, so typed keys start with the underscore.
		String mobileNum = "";
		User user = ApplicationEx.getInstance().getSession().getUser();
		if (user != null)
			mobileNum = user.getMobile();

		JSONObject err = null;
		if (args == null) {
			err = new JSONObject();
			err.put("reason", "参数为空");
		} else {
			// Unknown actions need zero arguments, pass this check and match no branch below.
			int requireCount = 0;
			if (action.equalsIgnoreCase("getValue")
					|| action.equalsIgnoreCase("get")
					|| action.equalsIgnoreCase("set"))
				requireCount = 2;
			else if (action.equalsIgnoreCase("setValue"))
				requireCount = 3;
			// For example, setValue with ["limit","INT"] has length 2, below 3, so it gets the
			// length error.
			if (args.length() < requireCount) {
				err = new JSONObject();
				err.put("reason", "参数长度错误");
			}
		}

		if (err != null) {
			callbackContext
					.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, err));
			// True so that Cordova counts the call as handled after the error reply.
			return true;
		}

		LklPreferences preferences = LklPreferences.getInstance();
		if (action.equalsIgnoreCase("getValue"))
			getValue(mobileNum, args, preferences, callbackContext);
		else if (action.equalsIgnoreCase("setValue"))
			setValue(mobileNum, args, preferences, callbackContext);
        else if (action.equalsIgnoreCase("get"))
            get(args, preferences, callbackContext);
        else if (action.equalsIgnoreCase("set"))
            set(args, preferences, callbackContext);

		return super.execute(action, args, callbackContext);
	}

	/**
	 * For example, for a user with mobile M and arguments ["limit","int",5], the int 5 is stored
	 * under "M_limit". An unmatched type stores nothing but still answers success.
	 */
	private static boolean setValue(String accountNum, JSONArray params,
			LklPreferences preferences, CallbackContext callbackContext) {

		String key = accountNum + "_" + params.optString(0);
		String valueType = params.optString(1);

		if (valueType.equalsIgnoreCase(ValueType.INT.name()))
			preferences.setInt(key, params.optInt(2));
		else if (valueType.equalsIgnoreCase(ValueType.BOOLEAN.name()))
			preferences.setBoolean(key, params.optBoolean(2));
		else if (valueType.equalsIgnoreCase(ValueType.FLOAT.name()))
			preferences.setFloat(key, (float) params.optDouble(2));
		else if (valueType.equalsIgnoreCase(ValueType.LONG.name()))
			preferences.setLong(key, params.optLong(2));
		else if (valueType.equalsIgnoreCase(ValueType.STRING.name()))
			preferences.setString(key, params.optString(2));

		callbackContext.success();

		return true;
	}

	/**
	 * Reads with the same "mobile_name" key rule as setValue; an unmatched type sends no reply and
	 * returns false.
	 */
	private static boolean getValue(String accountNum, JSONArray params,
			LklPreferences preferences, CallbackContext callbackContext) {

		String valueType = params.optString(1);
		String key = accountNum + "_" + params.optString(0);

		PluginResult valueResult = null;
		if (valueType.equalsIgnoreCase(ValueType.INT.name()))
			valueResult = new PluginResult(PluginResult.Status.OK, preferences.getInt(key));
		else if (valueType.equalsIgnoreCase(ValueType.BOOLEAN.name()))
			valueResult = new PluginResult(PluginResult.Status.OK, preferences.getBoolean(key));
		else if (valueType.equalsIgnoreCase(ValueType.FLOAT.name()))
			valueResult = new PluginResult(PluginResult.Status.OK, preferences.getFloat(key));
		else if (valueType.equalsIgnoreCase(ValueType.LONG.name()))
			valueResult = new PluginResult(PluginResult.Status.OK, preferences.getLong(key, 0));
		else if (valueType.equalsIgnoreCase(ValueType.STRING.name()))
			valueResult = new PluginResult(PluginResult.Status.OK, preferences.getString(key));

		if (valueResult == null)
			return false;

		callbackContext.sendPluginResult(valueResult);
		return true;
	}

    /**
     * The key has no account prefix, so the value is shared by all users.
     */
    private static boolean set(JSONArray args, LklPreferences preferences, CallbackContext callbackContext) {

        preferences.setString(args.optString(0), args.optString(1));
        callbackContext.success();

        return true;
    }

    /**
     * The second argument is the default returned when the key is absent; optString yields "" for
     * a missing argument.
     */
    private static boolean get(JSONArray args, LklPreferences preferences, CallbackContext callbackContext) {

        String key = args.optString(0);
        String defaultValue = args.optString(1);
        PluginResult valueResult = new PluginResult(PluginResult.Status.OK, preferences.getString(key, defaultValue));
        callbackContext.sendPluginResult(valueResult);

        return true;
    }

	/** The value types a page names in setValue/getValue (compared without case). */
	enum ValueType {
		INT, BOOLEAN, FLOAT, LONG, STRING
	}
}
