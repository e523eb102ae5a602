package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.PluginResult;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.unionpay.UnionPayTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Download handler. It has no callback context, so every event goes to the plugin's current
 * listener with keepCallback set, which keeps the listener open for further events.
 */
class UnionPayPlugin$5 extends ExecutingHandler {
    final UnionPayPlugin plugin;

    UnionPayPlugin$5(UnionPayPlugin unionpayplugin) {
        plugin = unionpayplugin;
    }

    @Override
    public final void onSuccess(Device device, Object data) {
        handleSuccess(device, (JSONObject) data);
    }

    @Override
    public final void onProgress(Object data, int progress, int totalSize) {
        handleProgress((JSONObject) data, progress, totalSize);
    }

    /**
     * When no listener is registered, the event is dropped after the base handler has run.
     */
    private void handleSuccess(Device device, JSONObject jsonobject) {
        super.onSuccess(device, jsonobject);
        if (plugin.listenerCallback != null) {
            try {
                JSONObject eventJson = new JSONObject();
                // Success is wrapped as {event:"onSuccess", data:...} so JavaScript can tell it
                // apart from progress and error events on the same channel.
                eventJson.put("event", "onSuccess");
                eventJson.put("data", jsonobject);
                PluginResult pluginresult = new PluginResult(PluginResult.Status.OK, eventJson);
                pluginresult.setKeepCallback(true);
                plugin.listenerCallback.sendPluginResult(pluginresult);
                return;
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
                return;
            }
        } else {
            return;
        }
    }

    /**
     * The progress object itself is changed by adding event:"onProgress". The progress and
     * totalSize numbers are not added to what is sent.
     */
    private void handleProgress(JSONObject jsonobject, int progress, int totalSize) {
        super.onProgress(jsonobject, progress, totalSize);
        if (plugin.listenerCallback != null) {
            try {
                jsonobject.put("event", "onProgress");
                PluginResult pluginresult = new PluginResult(PluginResult.Status.OK, jsonobject);
                pluginresult.setKeepCallback(true);
                plugin.listenerCallback.sendPluginResult(pluginresult);
                return;
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        super.onFailure(exception);
        String code;
        String msg;
        // Non-TSM failures use the code "error", e.g. "【error】timeout". The message may be null
        // and then appears as "null".
        if (exception instanceof UnionPayTask.TsmException) {
            UnionPayTask.TsmException tsmexception = (UnionPayTask.TsmException) exception;
            code = tsmexception.getErrorCode();
            msg = tsmexception.getErrorMsg();
            (new StringBuilder("\u3010")).append(code).append("\u3011").append(msg);
            LogUtil.log();
        } else {
            code = "error";
            msg = exception.getMessage();
        }
        if (plugin.listenerCallback != null) {
            try {
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("event", "onError");
                // Errors go out with OK status as {event:"onError"}, so the listener stays open
                // after a failure.
                jsonobject.put("msg", (new StringBuilder("\u3010")).append(code).append("\u3011").append(msg).toString());
                PluginResult pluginresult = new PluginResult(PluginResult.Status.OK, jsonobject);
                pluginresult.setKeepCallback(true);
                plugin.listenerCallback.sendPluginResult(pluginresult);
                return;
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
                return;
            }
        } else {
            return;
        }
    }
}
