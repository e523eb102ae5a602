/*
 * Connects JavaScript calls from a Cordova web view to UnionPayTask card and app operations.
 * execute first checks the device connection, then sends each action name to a private method.
 * That method reads its string arguments from the JSONArray and gives UnionPayTask a handler tied
 * to the call's CallbackContext. Most handlers answer that call with the JSON result or with error
 * text in the form 【code】message. App download and delete report instead through the shared
 * listenerCallback, which setListener installs and cleanListener clears, so those events reach
 * JavaScript only while a listener is registered.
 */
package com.fenvetix.platform.cordovaplugin;

import android.app.Activity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.unionpay.UnionPayTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only state shared between calls is listenerCallback. Every other request keeps its
 * CallbackContext inside its own handler object, so overlapping requests each answer their own
 * caller.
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
     * Checked before every action, including setListener and cleanListener, so even listener
     * bookkeeping fails while the device is disconnected.
     */
    private static boolean isDeviceConnected() {
        return DeviceManger.getInstance().isConnected();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Starts true, so Cordova sees the action as handled on the disconnected path and for
        // every routed action. Only the default branch can make it false.
        boolean handled = true;
        // With no device, the call fails at once with a fixed message and no UnionPayTask method
        // runs. execute still returns true because the error has already been delivered to the
        // caller.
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
                // Download and delete get no CallbackContext. Their outcome arrives only as events
                // on listenerCallback, and this class sends no result to the calling callback.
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
                // The listener methods return nothing, so these two actions report true through
                // the initial value of handled.
                case "setListener":
                    registerListener(callbackContext);
                    break;
                case "cleanListener":
                    unregisterListener(callbackContext);
                    break;
                // Unknown actions go to CordovaPlugin's default, which returns false, so Cordova
                // treats the action as not recognised.
                default:
                    handled = super.execute(action, args, callbackContext);
                    break;
            }
        }
        return handled;
    }

    /**
     * Only one listener is kept at a time. A previous one is ended with NO_RESULT and keepCallback
     * left false, which closes it, before the new callback replaces it. Nothing is sent to the new
     * callback here, so it stays pending until the first download or delete event.
     */
    private void registerListener(CallbackContext callback) {
        if (listenerCallback != null) {
            listenerCallback.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
        }
        listenerCallback = callback;
    }

    /**
     * Closes the current listener, if there is one, and clears the field, so later download and
     * delete events are dropped. The cleanListener call's own callback also gets NO_RESULT without
     * keepCallback, which completes it with no value. With no listener set, only that caller's
     * callback is completed.
     */
    private void unregisterListener(CallbackContext callback) {
        if (listenerCallback != null) {
            listenerCallback.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
            listenerCallback = null;
        }
        callback.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
    }

    /**
     * Needs the current Activity from the Cordova interface. The result arrives later through
     * InitServiceCallback, which implements UnionPayTask's own callback interface rather than
     * extending ExecutingHandler.
     */
    private boolean initService(final CallbackContext callbackContext) {
        UnionPayTask.getInstance().initService(cordova.getActivity(), new InitServiceCallback(this, callbackContext));
        return true;
    }

    private boolean getSupportCardList(final CallbackContext callbackContext) {
        UnionPayTask.getInstance().getSupportCardList(new SupportCardListHandler(this, callbackContext));
        return true;
    }

    /**
     * Index 0 is the card number to check. optString does not throw on a missing index, so a short
     * arguments array still reaches UnionPayTask without a JSONException.
     */
    private boolean checkBinCode(JSONArray args, final CallbackContext callbackContext) {
        String panCode = args.optString(0);
        UnionPayTask.getInstance().checkBinCode(panCode, new CheckBinCodeHandler(this, callbackContext));

        return true;
    }

    /**
     * Arguments are read by index: 0 into panCode, 1 into moblie, 2 into the card user name and 3
     * into the ID number. These are passed with the current Activity in that order.
     */
    private boolean openUniteCardApplyPage(JSONArray args, final CallbackContext callbackContext) {
        String panCode = args.optString(0);
        String moblie = args.optString(1);
        String cardUserName = args.optString(2);
        String idNumber = args.optString(3);
        String productCode = args.optString(4);

        Activity activity = cordova.getActivity();

        UnionPayTask.getInstance().openUniteCardApplyPage(panCode, moblie, cardUserName, idNumber, activity, new ApplyPageHandler(this, callbackContext));
        return true;
    }

    /**
     * Index 0 names the app. The method returns before any download work is reported, and
     * progress, success and failure come later through DownloadAppHandler as listener events.
     */
    private boolean downloadUniteApp(JSONArray args) {
        String appId = args.optString(0);
        UnionPayTask.getInstance().downloadUniteApp(appId, new DownloadAppHandler(this));
        return true;
    }

    /**
     * Takes no arguments. The list arrives as the JSONObject given to AppListHandler.onSuccess and
     * is passed to the caller unchanged.
     */
    private boolean getUniteAppList(final CallbackContext callbackContext) {
        UnionPayTask.getInstance().getUniteAppList(new AppListHandler(this, callbackContext));
        return true;
    }

    /**
     * Works like downloadUniteApp: index 0 is the app id, and the outcome goes only to
     * listenerCallback through DeleteAppHandler.
     */
    private boolean deleteUniteApp(JSONArray args) {
        String appId = args.optString(0);

        UnionPayTask.getInstance().deleteUniteApp(appId, new DeleteAppHandler(this));
        return true;
    }

    /**
     * Index 0 is the card number to set as the default card. The answer goes to this call's
     * callback through SetDefaultCardHandler.
     */
    private boolean setDefaultUniteCard(JSONArray args, final CallbackContext callbackContext) {
        String panCode = args.optString(0);

        UnionPayTask.getInstance().setDefaultUniteCard(panCode, new SetDefaultCardHandler(this, callbackContext));
        return true;
    }

    /**
     * Takes no arguments. The current default card comes back as the JSONObject given to
     * DefaultCardHandler.
     */
    private boolean getDefaultUniteCard(final CallbackContext callbackContext) {
        UnionPayTask.getInstance().getDefaultUniteCard(new DefaultCardHandler(this, callbackContext));
        return true;
    }

    /**
     * Index 0 is the card number and index 1 the card sequence value, passed on in that order.
     */
    private boolean getActiveCode(JSONArray args, final CallbackContext callbackContext) {
        String pan = args.optString(0);
        String cardSeq = args.optString(1);

        UnionPayTask.getInstance().getActiveCode(pan, cardSeq, new ActiveCodeHandler(this, callbackContext));

        return true;
    }

    /**
     * Index 0 is the card number and index 1 the activation code. Both go to UnionPayTask as read,
     * with no checks here.
     */
    private boolean activateUniteCard(JSONArray args, final CallbackContext callbackContext) {
        String panCode = args.optString(0);
        String code = args.optString(1);

        UnionPayTask.getInstance().activateUniteCard(panCode, code, new ActivateCardHandler(this, callbackContext));

        return true;
    }


    /**
     * Errors reach this callback as separate code and message strings rather than an exception.
     * The code is wrapped in the full-width brackets U+3010 and U+3011 before the message, so code
     * 1001 with message timeout becomes 【1001】timeout. This is the same format the
     * ExecutingHandler subclasses build from a TsmException.
     */
    private static final class InitServiceCallback implements UnionPayTask.UPPayTaskCallback {
        final UnionPayPlugin plugin;
        final CallbackContext callbackContext;

        InitServiceCallback(UnionPayPlugin plugin, CallbackContext callbackContext) {
            this.plugin = plugin;
            this.callbackContext = callbackContext;
        }

        @Override
        public final void onSuccess(JSONObject jsonObject) {
            // Passes the JSONObject straight through. success without keepCallback ends the
            // JavaScript call, so a second result for the same request would not be delivered.
            callbackContext.success(jsonObject);
        }

        @Override
        public final void onError(String code, String msg) {
            callbackContext.error((new StringBuilder("\u3010")).append(code).append("\u3011").append(msg).toString());
        }
    }

    /**
     * One-shot request handler: it casts the result to JSONObject, lets the base handler run, then
     * resolves the caller's callback. The later request handlers repeat this pattern unchanged.
     */
    private static final class SupportCardListHandler extends ExecutingHandler {
        final UnionPayPlugin plugin;
        final CallbackContext callbackContext;

        SupportCardListHandler(UnionPayPlugin plugin, CallbackContext callbackContext) {
            this.plugin = plugin;
            this.callbackContext = callbackContext;
        }

        @Override
        public final void onSuccess(Device device, Object data) {
            // The cast throws ClassCastException if the task delivers anything other than a
            // JSONObject (null passes), before the base handler or the callback is reached.
            JSONObject json = (JSONObject) data;
            super.onSuccess(device, json);
            callbackContext.success(json);
        }

        @Override
        public final void onFailure(Exception exception) {
            super.onFailure(exception);
            // A TsmException carries a separate code and message, formatted as 【code】message. Any
            // other exception sends only its message text, with no code prefix.
            if (exception instanceof UnionPayTask.TsmException) {
                UnionPayTask.TsmException tsmException = (UnionPayTask.TsmException) exception;
                String code = tsmException.getErrorCode();
                String msg = tsmException.getErrorMsg();
                callbackContext.error((new StringBuilder("\u3010")).append(code).append("\u3011").append(msg).toString());
            } else {
                callbackContext.error(exception.getMessage());
            }
        }
    }

    /**
     * Same success and failure handling as SupportCardListHandler, here for the card-number check
     * result.
     */
    private static final class CheckBinCodeHandler extends ExecutingHandler {
        final UnionPayPlugin plugin;
        final CallbackContext callbackContext;

        CheckBinCodeHandler(UnionPayPlugin plugin, CallbackContext callbackContext) {
            this.plugin = plugin;
            this.callbackContext = callbackContext;
        }

        @Override
        public final void onSuccess(Device device, Object data) {
            JSONObject json = (JSONObject) data;
            super.onSuccess(device, json);
            callbackContext.success(json);
        }

        @Override
        public final void onFailure(Exception exception) {
            super.onFailure(exception);
            if (exception instanceof UnionPayTask.TsmException) {
                UnionPayTask.TsmException tsmException = (UnionPayTask.TsmException) exception;
                String code = tsmException.getErrorCode();
                String msg = tsmException.getErrorMsg();
                callbackContext.error((new StringBuilder("\u3010")).append(code).append("\u3011").append(msg).toString());
            } else {
                callbackContext.error(exception.getMessage());
            }
        }
    }

    /**
     * Same success and failure handling as SupportCardListHandler, here for the result of opening
     * the apply page.
     */
    private static final class ApplyPageHandler extends ExecutingHandler {
        final UnionPayPlugin plugin;
        final CallbackContext callbackContext;

        ApplyPageHandler(UnionPayPlugin plugin, CallbackContext callbackContext) {
            this.plugin = plugin;
            this.callbackContext = callbackContext;
        }

        @Override
        public final void onSuccess(Device device, Object data) {
            JSONObject json = (JSONObject) data;
            super.onSuccess(device, json);
            callbackContext.success(json);
        }

        @Override
        public final void onFailure(Exception exception) {
            super.onFailure(exception);
            if (exception instanceof UnionPayTask.TsmException) {
                UnionPayTask.TsmException tsmException = (UnionPayTask.TsmException) exception;
                String code = tsmException.getErrorCode();
                String msg = tsmException.getErrorMsg();
                callbackContext.error((new StringBuilder("\u3010")).append(code).append("\u3011").append(msg).toString());
            } else {
                callbackContext.error(exception.getMessage());
            }
        }
    }

    /**
     * Reports to plugin.listenerCallback instead of a per-call callback, and reads the field when
     * each event fires. A listener registered after the download started still gets the later
     * events, and with none set the events are dropped. Every event is sent with status OK and
     * keepCallback true, so JavaScript tells success, progress and errors apart by the event key.
     */
    private static final class DownloadAppHandler extends ExecutingHandler {
        final UnionPayPlugin plugin;

        DownloadAppHandler(UnionPayPlugin plugin) {
            this.plugin = plugin;
        }

        @Override
        public final void onSuccess(Device device, Object data) {
            handleSuccess(device, (JSONObject) data);
        }

        @Override
        public final void onProgress(Object data, int progress, int totalSize) {
            handleProgress((JSONObject) data, progress, totalSize);
        }

        private void handleSuccess(Device device, JSONObject json) {
            super.onSuccess(device, json);
            // Wraps the result as an object with event onSuccess and data holding the result,
            // rather than sending it bare, so the result's own keys cannot clash with the event
            // key.
            if (plugin.listenerCallback != null) {
                try {
                    JSONObject eventJson = new JSONObject();
                    eventJson.put("event", "onSuccess");
                    eventJson.put("data", json);
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, eventJson);
                    // keepCallback keeps the listener open for later events. Without it, Cordova
                    // would close the listener after this one message and later downloads would go
                    // unreported.
                    pluginResult.setKeepCallback(true);
                    plugin.listenerCallback.sendPluginResult(pluginResult);
                    return;
                } catch (JSONException e) {
                    // A JSONException drops only this event, and the listener stays registered.
                    e.printStackTrace();
                    return;
                }
            } else {
                return;
            }
        }

        private void handleProgress(JSONObject json, int progress, int totalSize) {
            super.onProgress(json, progress, totalSize);
            if (plugin.listenerCallback != null) {
                try {
                    // Adds the event key to the incoming object itself instead of wrapping it.
                    // progress and totalSize go only to the base handler and appear in the sent
                    // JSON only if the task has already put them there.
                    json.put("event", "onProgress");
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
                    pluginResult.setKeepCallback(true);
                    plugin.listenerCallback.sendPluginResult(pluginResult);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final void onFailure(Exception exception) {
            super.onFailure(exception);
            String code;
            String msg;
            if (exception instanceof UnionPayTask.TsmException) {
                UnionPayTask.TsmException tsmException = (UnionPayTask.TsmException) exception;
                code = tsmException.getErrorCode();
                msg = tsmException.getErrorMsg();
                (new StringBuilder("\u3010")).append(code).append("\u3011").append(msg);
                LogUtil.log();
            } else {
                // Other exceptions use the literal code error, so a message of timeout is sent as
                // 【error】timeout.
                code = "error";
                msg = exception.getMessage();
            }
            // Failures are sent with status OK, not ERROR, so the listener stays open. JavaScript
            // must check for event onError and read the text from msg.
            if (plugin.listenerCallback != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("event", "onError");
                    json.put("msg", (new StringBuilder("\u3010")).append(code).append("\u3011").append(msg).toString());
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
                    pluginResult.setKeepCallback(true);
                    plugin.listenerCallback.sendPluginResult(pluginResult);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Same success and failure handling as SupportCardListHandler, here for the installed app
     * list.
     */
    private static final class AppListHandler extends ExecutingHandler {
        final UnionPayPlugin plugin;
        final CallbackContext callbackContext;

        AppListHandler(UnionPayPlugin plugin, CallbackContext callbackContext) {
            this.plugin = plugin;
            this.callbackContext = callbackContext;
        }

        @Override
        public final void onSuccess(Device device, Object data) {
            JSONObject json = (JSONObject) data;
            super.onSuccess(device, json);
            callbackContext.success(json);
        }

        @Override
        public final void onFailure(Exception exception) {
            super.onFailure(exception);
            if (exception instanceof UnionPayTask.TsmException) {
                UnionPayTask.TsmException tsmException = (UnionPayTask.TsmException) exception;
                String code = tsmException.getErrorCode();
                String msg = tsmException.getErrorMsg();
                callbackContext.error((new StringBuilder("\u3010")).append(code).append("\u3011").append(msg).toString());
            } else {
                callbackContext.error(exception.getMessage());
            }
        }
    }

    /**
     * Same listener-event protocol as DownloadAppHandler, applied to app deletion. Events from the
     * two handlers have the same shape, because neither adds the operation name, so a listener
     * cannot tell a delete event from a download event by its content.
     */
    private static final class DeleteAppHandler extends ExecutingHandler {
        final UnionPayPlugin plugin;

        DeleteAppHandler(UnionPayPlugin plugin) {
            this.plugin = plugin;
        }

        @Override
        public final void onSuccess(Device device, Object data) {
            handleSuccess(device, (JSONObject) data);
        }

        @Override
        public final void onProgress(Object data, int progress, int totalSize) {
            handleProgress((JSONObject) data, progress, totalSize);
        }

        private void handleSuccess(Device device, JSONObject json) {
            super.onSuccess(device, json);
            if (plugin.listenerCallback != null) {
                try {
                    JSONObject eventJson = new JSONObject();
                    eventJson.put("event", "onSuccess");
                    eventJson.put("data", json);
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, eventJson);
                    pluginResult.setKeepCallback(true);
                    plugin.listenerCallback.sendPluginResult(pluginResult);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                return;
            }
        }

        private void handleProgress(JSONObject json, int progress, int totalSize) {
            super.onProgress(json, progress, totalSize);
            if (plugin.listenerCallback != null) {
                try {
                    // Same in-place event key as download progress: the task's own object is
                    // changed and sent.
                    json.put("event", "onProgress");
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
                    pluginResult.setKeepCallback(true);
                    plugin.listenerCallback.sendPluginResult(pluginResult);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                return;
            }
        }

        @Override
        public final void onFailure(Exception exception) {
            super.onFailure(exception);
            String code;
            String msg;
            if (exception instanceof UnionPayTask.TsmException) {
                UnionPayTask.TsmException tsmException = (UnionPayTask.TsmException) exception;
                code = tsmException.getErrorCode();
                msg = tsmException.getErrorMsg();
                (new StringBuilder("\u3010")).append(code).append("\u3011").append(msg);
                LogUtil.log();
            } else {
                // As for downloads, a non-TsmException failure is labelled with the literal code
                // error before the message.
                code = "error";
                msg = exception.getMessage();
            }
            // Sent as an OK result with keepCallback, so a failed delete leaves the listener open
            // for later events.
            if (plugin.listenerCallback != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("event", "onError");
                    json.put("msg", (new StringBuilder("\u3010")).append(code).append("\u3011").append(msg).toString());
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
                    pluginResult.setKeepCallback(true);
                    plugin.listenerCallback.sendPluginResult(pluginResult);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Same success and failure handling as SupportCardListHandler, here for the result of setting
     * the default card.
     */
    private static final class SetDefaultCardHandler extends ExecutingHandler {
        final UnionPayPlugin plugin;
        final CallbackContext callbackContext;

        SetDefaultCardHandler(UnionPayPlugin plugin, CallbackContext callbackContext) {
            this.plugin = plugin;
            this.callbackContext = callbackContext;
        }

        @Override
        public final void onSuccess(Device device, Object data) {
            JSONObject json = (JSONObject) data;
            super.onSuccess(device, json);
            callbackContext.success(json);
        }

        @Override
        public final void onFailure(Exception exception) {
            super.onFailure(exception);
            if (exception instanceof UnionPayTask.TsmException) {
                UnionPayTask.TsmException tsmException = (UnionPayTask.TsmException) exception;
                String code = tsmException.getErrorCode();
                String msg = tsmException.getErrorMsg();
                callbackContext.error((new StringBuilder("\u3010")).append(code).append("\u3011").append(msg).toString());
            } else {
                callbackContext.error(exception.getMessage());
            }
        }
    }

    /**
     * Same success and failure handling as SupportCardListHandler, here for reading the default
     * card.
     */
    private static final class DefaultCardHandler extends ExecutingHandler {
        final UnionPayPlugin plugin;
        final CallbackContext callbackContext;

        DefaultCardHandler(UnionPayPlugin plugin, CallbackContext callbackContext) {
            this.plugin = plugin;
            this.callbackContext = callbackContext;
        }

        @Override
        public final void onSuccess(Device device, Object data) {
            JSONObject json = (JSONObject) data;
            super.onSuccess(device, json);
            callbackContext.success(json);
        }

        @Override
        public final void onFailure(Exception exception) {
            super.onFailure(exception);
            if (exception instanceof UnionPayTask.TsmException) {
                UnionPayTask.TsmException tsmException = (UnionPayTask.TsmException) exception;
                String code = tsmException.getErrorCode();
                String msg = tsmException.getErrorMsg();
                callbackContext.error((new StringBuilder("\u3010")).append(code).append("\u3011").append(msg).toString());
            } else {
                callbackContext.error(exception.getMessage());
            }
        }
    }

    /**
     * Same success and failure handling as SupportCardListHandler, here for the activation code
     * request.
     */
    private static final class ActiveCodeHandler extends ExecutingHandler {
        final UnionPayPlugin plugin;
        final CallbackContext callbackContext;

        ActiveCodeHandler(UnionPayPlugin plugin, CallbackContext callbackContext) {
            this.plugin = plugin;
            this.callbackContext = callbackContext;
        }

        @Override
        public final void onSuccess(Device device, Object data) {
            JSONObject json = (JSONObject) data;
            super.onSuccess(device, json);
            callbackContext.success(json);
        }

        @Override
        public final void onFailure(Exception exception) {
            super.onFailure(exception);
            if (exception instanceof UnionPayTask.TsmException) {
                UnionPayTask.TsmException tsmException = (UnionPayTask.TsmException) exception;
                String code = tsmException.getErrorCode();
                String msg = tsmException.getErrorMsg();
                callbackContext.error((new StringBuilder("\u3010")).append(code).append("\u3011").append(msg).toString());
            } else {
                callbackContext.error(exception.getMessage());
            }
        }
    }

    /**
     * Same success and failure handling as SupportCardListHandler, here for card activation. Its
     * failure text uses the 【code】message format only when the task reports a TsmException.
     */
    private static final class ActivateCardHandler extends ExecutingHandler {
        final UnionPayPlugin plugin;
        final CallbackContext callbackContext;

        ActivateCardHandler(UnionPayPlugin plugin, CallbackContext callbackContext) {
            this.plugin = plugin;
            this.callbackContext = callbackContext;
        }

        @Override
        public final void onSuccess(Device device, Object data) {
            JSONObject json = (JSONObject) data;
            super.onSuccess(device, json);
            callbackContext.success(json);
        }

        @Override
        public final void onFailure(Exception exception) {
            super.onFailure(exception);
            if (exception instanceof UnionPayTask.TsmException) {
                UnionPayTask.TsmException tsmException = (UnionPayTask.TsmException) exception;
                String code = tsmException.getErrorCode();
                String msg = tsmException.getErrorMsg();
                callbackContext.error((new StringBuilder("\u3010")).append(code).append("\u3011").append(msg).toString());
            } else {
                callbackContext.error(exception.getMessage());
            }
        }
    }
}
