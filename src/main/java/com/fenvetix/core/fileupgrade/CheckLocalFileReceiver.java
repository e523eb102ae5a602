/*
 * Starts CheckLocalFileService when this receiver gets a broadcast, such as the check alarm that
 * FileUpgradeExternalInvoke sets. It skips the start if the context is null, AppUtil reports the
 * app not ready, or the "isServiceRunning" preference shows a check still running.
 */
package com.fenvetix.core.fileupgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.fenvetix.core.LibApplicationEx;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.LogUtil;

public class CheckLocalFileReceiver extends BroadcastReceiver {
    FileUpgradeExternalInvoke externalInvoke;

    public CheckLocalFileReceiver() {
        // The Handler uses the constructing thread's looper, so the lookup runs after the
        // constructor returns; passing null fetches the instance without configuring it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                externalInvoke = FileUpgradeExternalInvoke.getInstance(null);
            }
        });
    }

    @Override public void onReceive(Context context, Intent intent) {
        if (context == null
                || !AppUtil.isReady(context)
                || PreferenceManager.getDefaultSharedPreferences(LibApplicationEx.getInstance())
                .getBoolean("isServiceRunning", false)) return;

        LogUtil.log();

        Intent service = new Intent(context, CheckLocalFileService.class);
        context.startService(service);
    }
}
