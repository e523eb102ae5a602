package com.fenvetix.core.fileupgrade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 按 UpgradeMap 下载较新的升级文件（"action_key" 为 "action_all_check"，"tag_key" 限定条目，空则全部）
 * The downloads start on the service's main thread, whose looper then receives their answers.
 */
public class FileUpgradeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "action_all_check".equals(intent.getStringExtra("action_key"))) {
            FileUpgrade.getInstance().checkAll(intent.getStringArrayExtra("tag_key"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
