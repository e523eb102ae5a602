/*
 * Bridges page share requests to native sharing and reports the outcome through the stored Cordova
 * callback. The "share" action captures the screen and opens SNSActivity with the page's platform
 * parameters. Its result comes back later as a sticky SNSSuccessEvent or SNSFailureEvent, which
 * reaches the plugin only while it is registered, between onResume and onPause. "share2SNS" hands
 * the parameters to the ShareManager singleton and answers from that manager's callback. Both
 * actions overwrite the one callbackContext field, so a newer request replaces the callback the
 * event handlers answer.
 */
package com.fenvetix.platform.cordovaplugin;

import android.content.Intent;
import android.os.Environment;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import com.fenvetix.library.util.ImageUtil;
import com.fenvetix.platform.wxapi.SNSActivity;
import com.fenvetix.platform.wxapi.ShareManager;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社交化分享插件
 */
public class SNSPlugin extends CordovaPlugin {

    private CallbackContext callbackContext;

    /**
     * Unknown actions leave result true, so Cordova counts them as handled although no reply is
     * sent.
     */
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {

        boolean result = true;

        if (action.equals("share"))
            result = share(args, callbackContext);
        else if (action.equals("share2SNS"))
            result = share2SNS(args, callbackContext);

        return result;

    }

    private boolean share(CordovaArgs args, CallbackContext callbackContext) {

        boolean result = false;
        // Stored before validation so that sendError below has a context to answer.
        this.callbackContext = callbackContext;
        if (args.isNull(0)) {
            // A missing first argument answers {"platform":-1,"status":1}, and the false return
            // also tells Cordova the action failed.
            sendError(-1, 1);
        } else {
            result = true;

            final JSONObject snsParams = args.optJSONObject(0);
            // Screen capture and starting an activity are UI work, so they are posted to the UI
            // thread; snsParams is final so the Runnable can capture it.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new ImageUtil().captureScreen(cordova.getActivity());
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kaolaLogo.png";
                        Intent intent = new Intent(cordova.getActivity(), SNSActivity.class);
                        // The parameters reach SNSActivity as serialized JSON text under the
                        // "snsPlatform" extra.
                        intent.putExtra("snsPlatform", snsParams.toString());
                        cordova.getActivity().startActivity(intent);
                    } catch (Exception exc) {
                    }
                }
            });
        }
        return result;
    }

    private boolean share2SNS(CordovaArgs args, CallbackContext callbackContext) {

        this.callbackContext = callbackContext;
        final JSONObject params = args.optJSONObject(0);
        ShareManager.getInstance().init(cordova.getActivity());
        // The manager is initialised with the current activity before every share; inside the
        // callback, callbackContext is this method's parameter, not the field.
        ShareManager.getInstance().share(params, new ShareManager.ShareCallback() {

            @Override
            public void onShareSuccess(int platform) {
                JSONObject json = new JSONObject();
                try {
                    json.put("platform", platform);
                    // Success answers with the bare platform integer.
                    callbackContext.success(platform);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
            }

            @Override
            public void onShareFailure(String message) {
                JSONObject json = new JSONObject();
                try {
                    json.put("errorMsg", message);
                    // Failure answers a JSON object holding the message under "errorMsg".
                    callbackContext.error(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
            }

        });

        return true;
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);

        // the share's result is posted sticky by SNSActivity while this page is paused
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * While unregistered, results are not delivered; a sticky event posted meanwhile waits for
     * registerSticky on the next resume.
     */
    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);

        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus picks this handler by parameter type and calls it on the main thread; removing the
     * sticky event stops it being delivered again at the next resume.
     */
    public void onEventMainThread(SNSSuccessEvent event) {

        if (event != null) {
            sendSuccess(event.platform, event.status);
            EventBus.getDefault().removeStickyEvent(event);
        }

    }

    public void onEventMainThread(SNSFailureEvent event) {

        if (event != null) {
            sendError(event.platform, event.status);
            EventBus.getDefault().removeStickyEvent(event);
        }

    }

    /**
     * For example, state 2 ends the page callback with {"platform":p,"status":2}, while state 0
     * sends an OK result and leaves room for later results on the same callback.
     */
    private void sendSuccess(int platform, int state) {

        // Null until share or share2SNS has run, in which case the result is dropped.
        if (callbackContext != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("platform", platform);
                result.put("status", state);
                // status 为 0 时保留回调
                if (state == 0) {
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                    pluginResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult);
                } else {
                    callbackContext.success(result);
                }

            } catch (JSONException e) {

            }
        }

    }

    /**
     * Always ends the callback, e.g. sendError(-1, 1) sends {"platform":-1,"status":1} as an
     * error.
     */
    private void sendError(int platform, int code) {

        if (callbackContext != null) {
            try {
                JSONObject error = new JSONObject();
                error.put("platform", platform);
                error.put("status", code);
                callbackContext.error(error);
            } catch (JSONException e) {
            }
        }

    }

    /**
     * 分享成功
     */
    public static class SNSSuccessEvent {

        /**
         * Filled in by whoever posts the event and copied as-is into the reply.
         */
        public int platform;
        public int status;

    }

    /**
     * 分享失败
     */
    public static class SNSFailureEvent {

        public int platform;
        public int status;

    }

}
