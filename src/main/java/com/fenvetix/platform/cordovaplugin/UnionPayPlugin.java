package com.fenvetix.platform.cordovaplugin;

import android.app.Activity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.unionpay.UnionPayTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova bridge to the UnionPay task singleton. Every action except setListener/cleanListener
 * answers through its own callback context; the download and delete actions report only through
 * the shared listener.
 */
public class UnionPayPlugin extends CordovaPlugin {

    // Receives the events of app downloads and deletions; kept open between calls.
    CallbackContext listenerCallback;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Checked before every action, so no action reaches UnionPayTask while the device is
     * disconnected.
     */
    private static boolean isDeviceConnected() {
        return DeviceManger.getInstance().isConnected();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean handled = true;
        // A disconnected device fails the call but still returns true, so the action counts as
        // handled and the default branch is never tried.
        if (!isDeviceConnected()) {
            callbackContext.error("设备未连接");
        } else {
            switch (action) {
                case "initService":
                    handled = initService(callbackContext);
                    break;
                case "getSupportCardList":
                    handled = getSupportCardList(callbackContext);
                    break;
                case "checkBinCode":
                    handled = checkBinCode(args, callbackContext);
                    break;
                case "openUniteCardApplyPage":
                    handled = openUniteCardApplyPage(args, callbackContext);
                    break;
                // Download and delete get no callback context; their progress, result and errors
                // reach JavaScript only through listenerCallback, so nothing is reported unless
                // setListener was called first.
                case "uniteAppDownload":
                    handled = downloadUniteApp(args);
                    break;
                case "getUniteAppList":
                    handled = getUniteAppList(callbackContext);
                    break;
                case "uniteAppDelete":
                    handled = deleteUniteApp(args);
                    break;
                case "setDefaultUniteCard":
                    handled = setDefaultUniteCard(args, callbackContext);
                    break;
                case "getDefaultUniteCard":
                    handled = getDefaultUniteCard(callbackContext);
                    break;
                case "getActiveCode":
                    handled = getActiveCode(args, callbackContext);
                    break;
                case "uniteCardActive":
                    handled = activateUniteCard(args, callbackContext);
                    break;
                // Listener actions return true without calling the callback now; the context is
                // kept for later events.
                case "setListener":
                    registerListener(callbackContext);
                    break;
                case "cleanListener":
                    unregisterListener(callbackContext);
                    break;
                // Unknown actions fall through to the base plugin, whose result decides whether
                // Cordova reports the action as not found.
                default:
                    handled = super.execute(action, args, callbackContext);
                    break;
            }
        }
        return handled;
    }

    /**
     * Only one listener is held at a time. The previous one gets a NO_RESULT before it is
     * replaced, and later events go to the newest caller only.
     */
    private void registerListener(CallbackContext callback) {
        if (listenerCallback != null) {
            listenerCallback.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
        }
        listenerCallback = callback;
    }

    /**
     * Ends the old listener and also answers the caller with NO_RESULT, so cleanListener always
     * completes even when no listener was set.
     */
    private void unregisterListener(CallbackContext callback) {
        if (listenerCallback != null) {
            listenerCallback.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
            listenerCallback = null;
        }
        callback.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
    }

    private boolean initService(final CallbackContext callbackContext) {
        UnionPayTask.getInstance().initService(cordova.getActivity(), new UnionPayPlugin$1(this, callbackContext));
        return true;
    }

    private boolean getSupportCardList(final CallbackContext callbackContext) {
        UnionPayTask.getInstance().getSupportCardList(new UnionPayPlugin$2(this, callbackContext));
        return true;
    }

    private boolean checkBinCode(JSONArray args, final CallbackContext callbackContext) {
        // optString gives an empty string for a missing argument, so the task receives "" instead
        // of null.
        String panCode = args.optString(0);
        UnionPayTask.getInstance().checkBinCode(panCode, new UnionPayPlugin$3(this, callbackContext));

        return true;
    }

    /**
     * Arguments are read by position 0 to 4. productCode is read but not passed on.
     */
    private boolean openUniteCardApplyPage(JSONArray args, final CallbackContext callbackContext) {
        String panCode = args.optString(0);
        String moblie = args.optString(1);
        String cardUserName = args.optString(2);
        String idNumber = args.optString(3);
        String productCode = args.optString(4);

        Activity activity = cordova.getActivity();

        UnionPayTask.getInstance().openUniteCardApplyPage(panCode, moblie, cardUserName, idNumber, activity, new UnionPayPlugin$4(this, callbackContext));
        return true;
    }

    private boolean downloadUniteApp(JSONArray args) {
        String appId = args.optString(0);
        UnionPayTask.getInstance().downloadUniteApp(appId, new UnionPayPlugin$5(this));
        return true;
    }

    private boolean getUniteAppList(final CallbackContext callbackContext) {
        UnionPayTask.getInstance().getUniteAppList(new UnionPayPlugin$6(this, callbackContext));
        return true;
    }

    private boolean deleteUniteApp(JSONArray args) {
        String appId = args.optString(0);

        UnionPayTask.getInstance().deleteUniteApp(appId, new UnionPayPlugin$7(this));
        return true;
    }

    private boolean setDefaultUniteCard(JSONArray args, final CallbackContext callbackContext) {
        String panCode = args.optString(0);

        UnionPayTask.getInstance().setDefaultUniteCard(panCode, new UnionPayPlugin$8(this, callbackContext));
        return true;
    }

    private boolean getDefaultUniteCard(final CallbackContext callbackContext) {
        UnionPayTask.getInstance().getDefaultUniteCard(new UnionPayPlugin$9(this, callbackContext));
        return true;
    }

    private boolean getActiveCode(JSONArray args, final CallbackContext callbackContext) {
        String pan = args.optString(0);
        String cardSeq = args.optString(1);

        UnionPayTask.getInstance().getActiveCode(pan, cardSeq, new UnionPayPlugin$10(this, callbackContext));

        return true;
    }

    private boolean activateUniteCard(JSONArray args, final CallbackContext callbackContext) {
        String panCode = args.optString(0);
        String code = args.optString(1);

        UnionPayTask.getInstance().activateUniteCard(panCode, code, new UnionPayPlugin$11(this, callbackContext));

        return true;
    }


}
