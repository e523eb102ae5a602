/*
 * Routes JavaScript calls to three analytics handlers by action name. "event" sends category,
 * action and label, together with the signed-in user's mobile, to StatisticManager. "errorEvent"
 * builds one trace event with device info and the current time, then queues its reporting on the
 * application handler. "log" only acknowledges the call. execute stores the host activity in a
 * field before dispatch, because the queued error-event task reads that field later.
 */
package com.fenvetix.platform.cordovaplugin;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.EventTraceManager;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.statistic.StatisticManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分析
 */
public class AnalyticsPlugin extends CordovaPlugin {
    Context activity;

  @Override
  public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) {
        // The cast requires the host to be a FragmentActivity; the posted reporting task reads
        // this field when it runs.
        activity=(FragmentActivity) cordova.getActivity();
    boolean result;
    if ("event".equals(action)) {//提交统计信息
      result = handleEvent(args, callbackContext);
    } else if ("errorEvent".equals(action)) {//提交事件信息
      result = handleErrorEvent(args, callbackContext);
    } else if ("log".equals(action)) {
      result = handleLog(args, callbackContext);
    } else {
      // Cordova treats a false return as an unrecognised action; every handled action returns
      // true.
      result = false;
    }
    return result;
  }

    /**
     * 提交事件信息
     *
     * @param data:[
     *                     {
     index 0             "errorName":"",//事件名称
     1                   "errorCode":"",//事件编码
     2                   "pageName":"",//页面自定义的页面名称
     3                   "description":"",//描述
     }
     */
    private boolean handleErrorEvent(final JSONArray data, final CallbackContext callbackContext) {
        try {
          // Building and reporting the event runs later on the handler's thread, so the success
          // callback below fires once the task is queued, before the event is sent.
          ApplicationEx.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // optString yields "" for a missing index, so absent fields reach createEvent
                    // as empty strings.
                    String errorName = data.optString(0);
                    String errorCode = data.optString(1);
                    String pageName = data.optString(2);
                    String description = data.optString(3);
                  EventTraceManager.getInstance();
                    Device deviceId = DeviceManger.getInstance().getDevice();
                    long occurTime = System.currentTimeMillis();
                  // The arguments go in the order device, page, description, code, time, name, not
                  // the index order of the incoming array.
                  JSONObject json = EventTraceManager.createEvent(deviceId, pageName, description, errorCode, occurTime,
                            errorName);
                    // reportEvents takes a batch, so the single event is wrapped in a one-element
                    // array.
                    JSONArray eventArray = new JSONArray();
                    eventArray.put(json);
                  EventTraceManager.getInstance().reportEvents(activity, eventArray);

                }
            });
            callbackContext.success();
        } catch (Exception e) {
            e.toString();
            LogUtil.log();
            callbackContext.error("");
        }
        return true;
    }

    /**
     * 统计信息，如页面访问或自定义
     *
     * @param data          index
     *                      0:category 类型标识
     *                      1:action 类型子标识
     *                      2:page 页面标识
     *                      3:opt_label 类型标签
     */
    private static boolean handleEvent(JSONArray data, CallbackContext callbackContext) {
        // Missing positions become "", so calls with fewer than four arguments still go through.
        String category = data.optString(0);
        String action = data.optString(1);
        String page = data.optString(2);
        String opt_label = data.optString(3);

        String mobile;
        User user = ApplicationEx.getInstance().getSession().getUser();
        // With no signed-in user the mobile is "", not null.
        mobile = null != user ? user.getMobile() : "";

      StatisticManager.getInstance();
      StatisticManager.onEvent(category, action, opt_label,
                mobile);

        // This handler has no error path; JavaScript always receives success.
        callbackContext.success();
        return true;
    }

    private static boolean handleLog(JSONArray data, CallbackContext callbackContext) {
        data.optString(0);
        LogUtil.log();
        LogUtil.log();
        LogUtil.log();
        LogUtil.log();
        LogUtil.log();

        // Acknowledges unconditionally, whatever the arguments were.
        callbackContext.success();
        return true;
    }
}
