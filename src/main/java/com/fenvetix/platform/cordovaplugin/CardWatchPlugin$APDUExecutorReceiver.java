package com.fenvetix.platform.cordovaplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvetix.platform.device.APDUExecutor;
import com.fenvetix.platform.device.SimCardExecutorQueue;

/**
 * Hands the APDU executor broadcasts (keyed by the "tag" extra) on to the plugin, which passes
 * them to every registered notification callback. Executors queued by the plugin carry no
 * handler of their own, so these broadcasts are their only way to the page. Other actions of the
 * full filter are ignored.
 */
class CardWatchPlugin$APDUExecutorReceiver extends BroadcastReceiver {
    final CardWatchPlugin plugin;

    CardWatchPlugin$APDUExecutorReceiver(CardWatchPlugin plugin, byte unused) {
        this.plugin = plugin;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return;
        }
        String tag = intent.getStringExtra("tag");
        if (action.endsWith(".action.added")) {
            CardWatchPlugin.notifyAddedFor(plugin, tag);
            return;
        }
        APDUExecutor executor = SimCardExecutorQueue.getInstance().findByTag(tag);
        if (action.endsWith(".action.start")) {
            if (executor != null) {
                plugin.onStarted(executor);
            }
        } else if (action.endsWith(".action.process")) {
            if (executor != null) {
                plugin.onProgress(executor, executor.getProgress());
            }
        } else if (action.endsWith(".action.finish")) {
            plugin.onFinished(executor);
        } else if (action.endsWith(".action.success")) {
            if (executor != null) {
                plugin.onSuccess(executor);
            }
        } else if (action.endsWith(".action.fail")) {
            Exception exception = (Exception) intent.getSerializableExtra("exception");
            plugin.onFailed(executor, exception != null ? exception : new Exception("执行失败"));
        }
    }
}
