package com.fenvetix.platform.step.receiver;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Keeps the step service alive: the receivers ask whether it runs before starting it again.
 */
public class DeamonAppUtils {
    private static DeamonAppUtils instance;

    public static synchronized DeamonAppUtils getInstance() {
        if (instance == null) {
            instance = new DeamonAppUtils();
        }
        return instance;
    }

    /**
     * Whether a service with this class name runs in this app.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (serviceName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
