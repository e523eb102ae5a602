package com.fenvetix.platform.cordovaplugin;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import com.fenvetix.ui.dialog.ProgressBarDialog;

import org.json.JSONException;

/**
 * A progress-bar dialog over the web page. "show" (message, title, subtitle) answers its callback
 * once the dialog is gone; "dismiss", "setPercent" (0..1), "setTitle" and "setCount" (count, total)
 * act on the shown dialog and answer at once. Each runs on the UI thread.
 */
public class ProgressBarDlgPlugin extends CordovaPlugin {

    ProgressBarDialog progressBarDialog;

    FragmentManager fragmentManager;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        fragmentManager = ((FragmentActivity) cordova.getActivity()).getSupportFragmentManager();
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        Runnable task;
        switch (action) {
            case "show":
                task = new ProgressBarDlgPlugin$1(this, args.optString(0), args.optString(1), args.optString(2),
                        callbackContext);
                break;
            case "dismiss":
                task = new ProgressBarDlgPlugin$2(this);
                break;
            case "setPercent":
                task = new ProgressBarDlgPlugin$3(this, args.optDouble(0));
                break;
            case "setTitle":
                task = new ProgressBarDlgPlugin$4(this, args.optString(0));
                break;
            case "setCount":
                task = new ProgressBarDlgPlugin$5(this, args.optDouble(0), args.optDouble(1));
                break;
            default:
                return super.execute(action, args, callbackContext);
        }
        cordova.getActivity().runOnUiThread(task);
        if (!"show".equals(action)) {
            callbackContext.success();
        }
        return true;
    }
}
