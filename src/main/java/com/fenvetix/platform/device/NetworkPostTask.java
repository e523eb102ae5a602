package com.fenvetix.platform.device;

import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.EventTraceManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends one event through EventTraceManager, tagged as an event statistic and stamped with the
 * current time. It is a Runnable so the send can be run off the caller's thread.
 */
final class NetworkPostTask implements Runnable {
    final String eventCategory;
    final String eventAction;

    NetworkPostTask(String eventCategory, String eventAction) {
        this.eventCategory = eventCategory;
        this.eventAction = eventAction;
    }

    @Override
    public final void run() {
        EventTraceManager.getInstance();
        JSONObject event = EventTraceManager.createEvent(null, this.eventCategory, this.eventAction, "事件统计", System.currentTimeMillis(), "EventTrace");

        JSONArray events = new JSONArray();
        events.put(event);

        EventTraceManager.getInstance().reportEvents(ApplicationEx.getInstance(), events);
    }
}
