/*
 * Listens for device and APDU-executor broadcasts and, on an auto-disconnect broadcast, resets the
 * shared UnionPayTask singleton. The two static factories build the IntentFilter a caller
 * registers this receiver with. onReceive ignores every other action it may receive, so the filter
 * choice decides only which broadcasts arrive, not what is done.
 */
package com.fenvetix.platform.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.fenvetix.platform.unionpay.UnionPayTask;

public class DeviceStateChangedReceiver extends BroadcastReceiver {

    public DeviceStateChangedReceiver() {
    }

    /**
     * Holds the six actions of createBasicFilter plus connection, search, authority and SE-fetch
     * actions. Only this filter includes auto_disconnected, so registering with createBasicFilter
     * means onReceive never triggers the cleanup.
     */
    public static IntentFilter createFullFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.added");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.start");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.process");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.finish");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.success");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.fail");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.auto_search");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.auto_connecting");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.auto_disconnected");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.device_busy_state_changed");
        filter.addAction("com.fenvetix.cardwatch.device.action.ACTION_STATE_SEARCH_DONE");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.waiting_authority");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.authority_success");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.authority_fail");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.FETCH_SE_SUCCESS");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.FETCH_SE_FAIL");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.auto_connected");

        return filter;
    }

    /**
     * Registers only the six task-lifecycle actions (added through fail), none of which onReceive
     * handles.
     */
    public static IntentFilter createBasicFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.added");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.start");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.process");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.finish");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.success");
        filter.addAction("com.fenvetix.cardwath.apduexecutor.action.fail");

        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts with no intent or no action are dropped without any work.
        if (intent != null && intent.getAction() != null) {
            if ("com.fenvetix.cardwath.apduexecutor.action.auto_disconnected".equals(intent.getAction())) {

                // 断连时清理UnionPayTask
                Handler defaultHandler = new Handler();
                // The no-argument Handler binds to the Looper of the thread running onReceive, so
                // cleanUp runs as a later message on that thread after onReceive has returned.
                defaultHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                UnionPayTask.getInstance().cleanUp();
                            }
                        });
            }
        }

    }
}
