package com.fenvetix.platform.cordovaplugin;

import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import com.fenvetix.platform.location.LklLocation;
import com.fenvetix.platform.location.baidulocation.BaiduLocationManager;
import com.fenvetix.platform.request.CommonRequestFactory;

import org.json.JSONArray;

/**
 * 位置上报: the pages ("report", args [busId]) and the app's screens report where a business
 * happened, with the fix the location SDK gives, through uploadBusiLocation.
 */
public class LocationPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if ("report".equals(action)) {
            report(cordova.getActivity(), args.optString(0));
            callbackContext.success();
            return true;
        }
        return false;
    }

    /**
     * Starts one location fix and uploads it under busId; a failed fix uploads nothing.
     */
    public static void report(final Context context, final String busId) {
        final BaiduLocationManager manager = BaiduLocationManager.getInstance();
        manager.start(context);
        manager.setCallBack(new BaiduLocationManager.LocationCallBack() {
            @Override
            public void onLocationFailed() {
                manager.stop();
            }

            @Override
            public void onLocationReceived(LklLocation location) {
                manager.stop();
                CommonRequestFactory.uploadBusiLocation(context, String.valueOf(location.getLongitude()),
                        String.valueOf(location.getLatitude()), busId).execute();
            }
        });
    }
}
