/*
 * Handles message what 1 on its looper by reporting search completion to the manager's
 * searchListener at most once, with mIsSearchComplete as the guard under stopSearchLock.
 */
package com.landicorp.bluetooth.comm;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SearchHandler extends Handler {
    final BluetoothCommManager manager;

    @SuppressLint({"HandlerLeak"})
    public SearchHandler(BluetoothCommManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    public void handleMessage(Message msg) {
        synchronized(this.manager.stopSearchLock) {
            if (msg.what == 1 && this.manager.searchListener != null) {
                LogUtil2.warn("BluetoothCommManager", "complete search because stopDiscovery or timeout! isSearchComplete:" + this.manager.mIsSearchComplete);
                // Both stopping and the scan timeout can deliver message 1; the flag, set under
                // the lock, makes any later one skip the callback.
                if (!this.manager.mIsSearchComplete) {
                    this.manager.mIsSearchComplete = true;
                    this.manager.searchListener.discoverComplete();
                }
            }

        }
    }
}
