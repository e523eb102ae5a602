/*
 * Drives the security keyboard for pages. It keeps one hidden SecurityEditText per name ("login"
 * or "pin") in editTexts and allows one open session at a time, marked by callbackContext and
 * currentName. "show" builds or reuses the field, adds it to the activity and opens its keyboard,
 * and each text change sends an "input" result. closeKeyboard, reached through "hide" or the
 * registered broadcast, sends a final "close" result with cipher text, digest and verify value,
 * then clears the session. Results use keep-callback so the page's callback stays open, and view
 * work is posted to the UI thread.
 */
package com.fenvetix.platform.cordovaplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.securitykeyboard.SecurityEditText;
import com.fenvetix.platform.common.securitykeyboard.SecurityKeyboardUtil;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * 安全键盘输入插件
 */
public class SecurityEditPlugin extends CordovaPlugin implements TextWatcher {

	/**
	 * Maps names passed to show onto their SecurityEditText views, which are also attached to the
	 * activity's content.
	 */
	HashMap editTexts;

	/**
	 * Name of the field whose keyboard is open, or null when none is.
	 */
	String currentName;
	/**
	 * Non-null only while a keyboard session is open; a second show during that time gets an
	 * error.
	 */
	private CallbackContext callbackContext;

    /**
     * pin 键盘加密时使用的参数
     */
    private String pinKey;

	/**
	 * The receiver registered here is unregistered in onDestroy, so the two must stay paired.
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {

		createEditTexts();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sa.isecurity.plugin.sakbd");
		receiver = new SecurityKeyboardBroadcastReceiver();
		cordova.getActivity().registerReceiver(receiver, filter);

		super.initialize(cordova, webView);
	}

	@Override
	public void onDestroy() {

		removeEditTexts();
		cordova.getActivity().unregisterReceiver(receiver);

		super.onDestroy();
	}

	/**
	 * Page reset detaches the old fields and starts an empty map, so the next show builds new
	 * ones.
	 */
	@Override
	public void onReset() {

		removeEditTexts();
		createEditTexts();

		super.onReset();
	}

	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) {

		boolean result = true;

		// show and hide return true even when show itself answers an error.
		if (action.equals("show"))
			show(args, callbackContext);
		else if (action.equals("hide"))
			hide(callbackContext);
		else {
			callbackContext.error("");
			result = false;
		}

		return result;
	}

	private void createEditTexts() {

		editTexts = new HashMap();

	}

	private void removeEditTexts() {

		final Set keys = editTexts.keySet();

		cordova.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (Object key : keys) {
					View view = (View) editTexts.get(key);
					if (view != null && view.getParent() instanceof ViewGroup)
						((ViewGroup) view.getParent()).removeView(view);
				}
			}
		});

		editTexts.clear();
	}

	private void show(CordovaArgs args, CallbackContext callbackContext) {

		// optString gives "" when an argument is missing.
		final String name = args.optString(0);
        pinKey = args.optString(1);
        if("pin".equals(name) && (pinKey == null || "".equals(pinKey)))
            pinKey = ApplicationEx.getInstance().getSession().getUser().getTerminalId();

        SecurityEditText editText = (SecurityEditText) editTexts.get(name);
        if (editText == null) {

            // The label is "SE-" plus the field's hashCode in upper-case hex, space-padded to
            // width 8, e.g. 0x1A2B gives "SE-    1A2B".
            editText = new SecurityEditText(cordova.getActivity());
            if ("login".equals(name))
                SecurityKeyboardUtil.setupLoginKeyboard(editText, String.format("SE-%8X",
                        editText.hashCode()));
            else if ("pin".equals(name))
                SecurityKeyboardUtil.setupPinKeyboard(editText, String.format("SE-%8X",
                        editText.hashCode()));
            else {
                // Names other than "login" and "pin" get an error, and nothing is cached.
                callbackContext.error("");
                return;
            }

            // A 10×10 invisible field takes keyboard input without showing text, and this plugin
            // receives its changes through onTextChanged.
            editText.setHeight(10);
            editText.setWidth(10);
            editText.setVisibility(View.INVISIBLE);
            editText.addTextChangedListener(this);

            final SecurityEditText securityEditText = editText;
            cordova.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // -1 is MATCH_PARENT for both width and height.
                    cordova.getActivity().addContentView(securityEditText,
                            new ViewGroup.LayoutParams(-1, -1));

                }
            });

            // Cached at once, so a later show with the same name reuses the field even before the
            // posted add has run.
            editTexts.put(name, editText);
        }


        // If a session is open, this call only errors and the open session continues, although a
        // new field may just have been built.
        if (this.callbackContext != null) {
            callbackContext.error("");
        } else {
            this.callbackContext = callbackContext;
            currentName = name;
            cordova.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((SecurityEditText) editTexts.get(currentName)).showKeyboard();
                }
            });
        }
    }

	/**
	 * The page's show callback gets the "close" result, and hide's own callback gets plain
	 * success.
	 */
	private void hide(CallbackContext callbackContext) {

		closeKeyboard();
		callbackContext.success();

	}

    private SecurityKeyboardBroadcastReceiver receiver;

    /**
     * Any broadcast with the filtered action closes the keyboard just as hide does.
     */
    private class SecurityKeyboardBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            closeKeyboard();

        }
    }

    /**
     * With no open field the reply holds defaults: length 0, empty cipher text and md5, verify 0.
     * "login" cipher text uses no key, while "pin" uses pinKey.
     */
    final void closeKeyboard() {

        String cipherText = "";
        short length = 0;
        String md5 = "";
        int verify = 0;

        // When no session is open, currentName is null, the lookup misses and defaults are used.
        SecurityEditText editText = (SecurityEditText) editTexts.get(currentName);
        if (editText != null) {

            if ("login".equals(currentName))
                cipherText = editText.getCipherText();
            else if ("pin".equals(currentName))
                cipherText = editText.getCipherText(pinKey);

            length = editText.getInputLength();
            md5 = editText.getMd5();
            verify = editText.getVerifyResult();

            final SecurityEditText textField = editText;
            cordova.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    textField.hideKeyboard();
                }
            });

        }

        // Sent with keep-callback set, even though the session ends here.
        if (callbackContext != null) {

            JSONObject result = new JSONObject();

            try {
                result.put("length", length);
                result.put("cipherText", cipherText);
                result.put("md5", md5);
                result.put("type", "close");
                result.put("verify", verify);
            } catch (Exception e) {
            }

            PluginResult pluginResult = new PluginResult(
                    PluginResult.Status.OK, result);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);

        }

        // Cleared after the reply, whether or not a callback existed, so the next show can open a
        // session.
        callbackContext = null;
        currentName = null;
        pinKey = "";
    }

	@Override
	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {

	}

	/**
	 * All fields share this listener, and it reports only the length to the open session. For
	 * example, a third character sends {"length":3,"cipherText":"","type":"input","md5":""}.
	 */
	@Override
	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {

		if (callbackContext != null) {

			JSONObject result = new JSONObject();

			try {
				result.put("length", charsequence.length());
				result.put("cipherText", "");
				result.put("type", "input");
				result.put("md5", "");
			} catch (Exception e) {
			}

			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);

		}

	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

}
