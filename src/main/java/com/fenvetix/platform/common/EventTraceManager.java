package com.fenvetix.platform.common;

import android.content.Context;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Error and trace events (failed APDUs, firmware updates, web-page errors): each event is one JSON
 * object; a batch goes to the server in the background through the uploadEventList request.
 */
public class EventTraceManager {

    private static EventTraceManager instance;

    private EventTraceManager() {
    }

    public static synchronized EventTraceManager getInstance() {
        if (instance == null) {
            instance = new EventTraceManager();
        }
        return instance;
    }

    /**
     * One event: the device it happened on, where, what, its code, when and under which name.
     */
    public static JSONObject createEvent(Device device, String pageName, String description, String errorCode,
                                         long occurTime, String eventName) {
        JSONObject event = new JSONObject();
        try {
            event.put("DeviceId", device == null ? "" : device.getSn());
            event.put("PageName", pageName);
            event.put("Description", description);
            event.put("ErrorCode", errorCode);
            event.put("OccurTime", occurTime);
            event.put("EventName", eventName);
        } catch (Exception e) {
            LogUtil.log();
        }
        return event;
    }

    /**
     * Uploads the events without a progress dialog or error toast; nothing is sent for an empty batch.
     */
    public final void reportEvents(Context context, JSONArray events) {
        if (events == null || events.length() == 0) {
            return;
        }
        try {
            BusinessRequest request = CommonRequestFactory.uploadEventList(context, events);
            request.setShowProgress(false);
            request.setShowToast(false);
            request.execute();
        } catch (Exception e) {
            LogUtil.log();
        }
    }
}
