package com.fenvetix.platform.statistic;

import com.fenvetix.core.LibApplicationEx;
import com.fenvetix.platform.request.CommonRequestFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Collects the app's usage events (pages shown, named events) and uploads them in batches through
 * the app's own uploadEventList request.
 */
public class StatisticManager {

    public static final String EVENT_CATEGORY = "event";
    public static final String appOpenEvent = "App_Open";
    public static final String appUpdateEvent = "App_Update";

    private static final int BATCH = 10;
    private static StatisticManager instance;
    private static JSONArray pending;

    public static synchronized StatisticManager getInstance() {
        if (instance == null) {
            instance = new StatisticManager();
        }
        init();
        return instance;
    }

    public static synchronized void init() {
        if (pending == null) {
            pending = new JSONArray();
        }
    }

    public static void onEvent(String eventId) {
        onEvent(EVENT_CATEGORY, eventId, "", "");
    }

    public static void onEvent(String eventId, Map param) {
        record(EVENT_CATEGORY, eventId, param == null ? "" : new JSONObject(param).toString(), "");
    }

    /**
     * An event with a category, a name and two free values; the app-open event is sent at once.
     */
    public static void onEvent(String category, String eventId, String label, String value) {
        record(category, eventId, label, value);
        if (appOpenEvent.equals(category)) {
            flush();
        }
    }

    public static void onPageResume(String pageName) {
        record("page", pageName, "", "");
    }

    public static void trackPage(String pageName, String mobile) {
        record("page", pageName, mobile, "");
    }

    private static synchronized void record(String category, String eventId, String label, String value) {
        init();
        try {
            JSONObject event = new JSONObject();
            event.put("Category", category);
            event.put("EventId", eventId);
            event.put("Label", label);
            event.put("Value", value);
            event.put("Time", System.currentTimeMillis());
            pending.put(event);
        } catch (Exception e) {
        }
        if (pending.length() >= BATCH) {
            flush();
        }
    }

    private static synchronized void flush() {
        if (pending == null || pending.length() == 0 || LibApplicationEx.getInstance() == null) {
            return;
        }
        JSONArray events = pending;
        pending = new JSONArray();
        try {
            CommonRequestFactory.uploadEventList(LibApplicationEx.getInstance(), events).execute();
        } catch (Exception e) {
        }
    }
}
