/*
 * Downloads an app update from the "url" extra of the start intent into app storage and, once it
 * finishes, opens the package installer for it. AsyncHttpClient streams the response into the file
 * and calls UpgradeResponseHandler, which records each stage in the shared status field and calls
 * the service's show* methods. Each show* method passes the event to a bound client's
 * OnUpgradeProgressListener if one is set; otherwise it updates a single notification with id 99.
 * Because onStartCommand reads status, a second start intent is ignored while a download is
 * started or in progress.
 */
package com.fenvetix.core.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.fenvetix.core.R;
import com.fenvetix.library.util.FileUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

/**
 * 应用升级服务
 */
public class AppUpgradeService extends Service {
    /**
     * One static client serves every instance of the service.
     */
    private static final AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Stays null until the first download; null, success and fail all let onStartCommand begin a
     * new download.
     */
    UpgradeStatus status = null;
    /**
     * When set, every show* method reports to this listener instead of posting a notification, and
     * finishUpgrade leaves the service running.
     */
    private OnUpgradeProgressListener progressListener;
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    /**
     * A bound client gets the service through this binder and can then call setProgressListener.
     */
    private UpgradeServiceBinder binder = new UpgradeServiceBinder(this);

    public final void setProgressListener(OnUpgradeProgressListener upgradeProgressListener) {
        this.progressListener = upgradeProgressListener;
    }

    public AppUpgradeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A download starts only when the url is non-empty and status is neither start nor
        // progress; START_REDELIVER_INTENT asks the system to deliver the same url intent again if
        // the service is killed mid-download.
        String url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url) && status != UpgradeStatus.start
                && status != UpgradeStatus.progress) {
            startDownload(url);
            return START_REDELIVER_INTENT;
        }
        return START_NOT_STICKY;
    }


    /**
     * If no file can be prepared, the failure is reported and the service stops; otherwise the GET
     * runs asynchronously and the handler drives every later step.
     */
    public final void startDownload(String url) {
        File file = prepareDownloadFile(url);
        if (file == null) {
            showFailNotification();
            stopSelf();
        } else {
            httpClient.get(url, new UpgradeResponseHandler(this, file));
        }
    }

    /**
     * Uses the external files directory when external storage is available and falls back to a
     * subdirectory of the app data path; returns null if the directory can't be made, the url has
     * no "/", or the file can't be created.
     */
    private File prepareDownloadFile(String url) {
        String path;
        if (FileUtil.isExternalStorageAvailable())
            path = getApplicationContext().getExternalFilesDir("").getPath();
        else
            path = FileUtil.getAppDataPath(getApplicationContext()) + File.separator + "cardwatch.lenovo";
        if (!FileUtil.makeDirs(path))
            return null;
        String fileName;
        if (url.contains("/"))
            fileName = url.substring(url.lastIndexOf("/"));
        else
            return null;
        File file = new File(path + File.separator + fileName);
        try {
            // Any file left from an earlier download is removed first, since createNewFile returns
            // false when the file already exists.
            FileUtil.deleteRecursively(file);
            if (file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
        }
        return null;
    }

    /***********************************自定义展示升级********************************/
    final void showStartNotification() {
        if (progressListener != null) {
            progressListener.onUpgradeStart();
        } else {
            if (notificationBuilder == null)
                notificationBuilder = new Notification.Builder(this);

            notificationBuilder.setOngoing(true)
                    .setAutoCancel(false)
                    .setTicker(getString(R.string.core_upgrade_fenvetix))
                    .setSmallIcon(getApplicationInfo().icon)
                    .setContentTitle(getString(R.string.core_download_fenvetix))
                    .setContentText("")
                    .setProgress(100, 0, true);


            if (notificationManager == null)
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.notify(99, notificationBuilder.build());
        }
    }

    /**
     * progress is a percentage from 0 to 100 and drives both the bar and the content text.
     */
    void showProgressNotification(int progress) {
        if (progressListener != null) {
            progressListener.onUpgradeProgress(progress);
        } else {
            notificationBuilder.setDefaults(0)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setTicker(getString(R.string.core_upgrade_fenvetix))
                    .setSmallIcon(getApplicationInfo().icon)
                    .setContentTitle(getString(R.string.core_downloading_fenvetix))
                    .setContentText(String.format(getString(R.string.core_downloading_progress), progress) + "%")
                    .setProgress(100, progress, false)
                    .setContentInfo(progress + "%");

            notificationManager.notify(99, notificationBuilder.build());
        }
    }

    /**
     * Tapping the finished notification opens the installer through the pending intent, and
     * installApk also opens it right away.
     */
    void showCompleteNotification(File file) {
        if (progressListener != null) {
            progressListener.onUpgradeSuccess(file);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setTicker(getString(R.string.core_download_fenvetix_complete))
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle(getString(R.string.core_download_fenvetix_complete))
                    .setContentText(getString(R.string.core_download_fenvetix_complete_prompt))
                    .setProgress(100, 100, false)
                    .setContentInfo("100%")
                    .setContentIntent(contentIntent);

            notificationManager.notify(99, notificationBuilder.build());

            installApk(file);  // 进行安装
        }
    }

    /**
     * Called from startDownload when no file can be prepared and from the handler's onFailure.
     */
    final void showFailNotification() {
        if (progressListener != null) {
            progressListener.onUpgradeFail();
        } else {
            // may run before any start notification was shown
            if (notificationBuilder == null)
                notificationBuilder = new Notification.Builder(this);
            if (notificationManager == null)
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setTicker(getString(R.string.core_download_fenvetix_fail))
                    .setSmallIcon(android.R.drawable.stat_notify_error)
                    .setContentTitle(getString(R.string.core_download_fenvetix_fail))
                    .setContentText(getString(R.string.core_download_fenvetix_fail))
                    .setProgress(100, 0, true)
                    .setContentInfo("0%");

            notificationManager.notify(99, notificationBuilder.build());
        }
    }

    /**
     * Runs after the success or fail report; when a listener is set, stopping the service is left
     * to that client.
     */
    final void finishUpgrade() {
        if (progressListener != null) {
            progressListener.onUpgradeFinish();
        } else {
            stopSelf();     // 停止服务
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service rather than
     * an Activity.
     */
    public final void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Shows the app download of AppUpgradeService in place of its notifications.
     */
    public interface OnUpgradeProgressListener {
        void onUpgradeStart();

        /** @param progress percent downloaded */
        void onUpgradeProgress(int progress);

        void onUpgradeSuccess(File file);

        void onUpgradeFail();

        void onUpgradeFinish();
    }

    /**
     * The HTTP client calls onStart, then onProgress repeatedly, then either onSuccess or
     * onFailure; each callback updates status before reporting.
     */
    static class UpgradeResponseHandler extends FileAsyncHttpResponseHandler {
        /**
         * Bytes received since the last progress report.
         */
        private long pendingBytes;
        /**
         * Byte count at the previous onProgress call, used to turn the running total i into a
         * delta.
         */
        private long previousBytes;
        final AppUpgradeService service;

        public UpgradeResponseHandler(AppUpgradeService appUpgradeService, File file) {
            super(file);
            service = appUpgradeService;
        }

        @Override
        public final void onProgress(long i, long j) {
            super.onProgress(i, j);
            service.status = UpgradeStatus.progress;
            // Reports only after more than 1% of the total has arrived since the last report. With
            // j = 1,000,000, previousBytes 0 and i = 15,000, pendingBytes is 15,000, the ratio is
            // 0.015, and the reported percent is (int)(100 × 0.015) = 1.
            pendingBytes = (pendingBytes + i) - previousBytes;
            if (Float.parseFloat(Long.toString(pendingBytes)) / Float.parseFloat(Long.toString(j)) > 0.01D) {
                service.showProgressNotification((int) (100F * (Float.parseFloat(Long.toString(i)) / (float) j)));
                pendingBytes = 0;
            }
            previousBytes = i;
        }

        @Override
        public final void onSuccess(int statusCode, Header[] headers, File file) {
            // The completion report, which starts the install, comes before finishUpgrade, which
            // may stop the service.
            service.status = UpgradeStatus.success;
            service.showCompleteNotification(file);
            service.finishUpgrade();
        }

        @Override
        public final void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
            service.status = UpgradeStatus.fail;
            service.showFailNotification();
            service.finishUpgrade();
        }

        @Override
        public final void onStart() {
            // Setting start here makes onStartCommand ignore further start intents until the
            // download succeeds or fails.
            service.status = UpgradeStatus.start;
            service.showStartNotification();
        }
    }

    /**
     * What AppUpgradeService hands to a client that binds to it.
     */
    static class UpgradeServiceBinder extends Binder {
        final AppUpgradeService service;

        UpgradeServiceBinder(AppUpgradeService service) {
            this.service = service;
        }
    }

    /**
     * Where the app download of AppUpgradeService stands; a new download starts only when none is
     * started or in progress.
     */
    enum UpgradeStatus {
        start, progress, success, fail
    }
}
