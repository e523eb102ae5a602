/*
 * A Runnable that builds one trace event for the current device and reports it through
 * EventTraceManager. The event's label joins ANDROID- with the suffix given at construction. Its
 * tag is read from the plugin's pendingTag when run executes, not when the task is created.
 */
package com.fenvetix.platform.cordovaplugin;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.EventTraceManager;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.unionpay.UPTokenTestActivity;

import org.json.JSONArray;
import org.json.JSONObject;

class ReportTraceEventTask implements Runnable {
    final CardWatchPlugin plugin;
    final String traceSuffix;

    ReportTraceEventTask(CardWatchPlugin plugin, String traceSuffix) {
        this.plugin = plugin;
        this.traceSuffix = traceSuffix;
    }

    @Override
    public void run() {
        // When StringUtil.isNotEmpty rejects pendingTag the tag is empty; otherwise it is
        // upper-cased, so "ab" becomes "AB".
        String tag = StringUtil.isNotEmpty(plugin.pendingTag) ? plugin.pendingTag.toUpperCase() : "";
        JSONObject event = EventTraceManager.createEvent(DeviceManger.getInstance().getDevice(), "apduTransmit", "ANDROID-" + this.traceSuffix, tag, System.currentTimeMillis(), "EventTrace");
        JSONArray array = new JSONArray();
        // reportEvents receives an array, so the single event is wrapped in a one-element
        // JSONArray and sent with UPTokenTestActivity.instance as the first argument.
        array.put(event);
        EventTraceManager.getInstance().reportEvents(UPTokenTestActivity.instance, array);
    }
}
