/*
 * Serves as the process-wide entry point of the file upgrade module. getInstance with a
 * ConfigEntity initialises Config, the download manager reference and the half-hourly check alarm,
 * and has to come before the other methods, which use the fields it sets. initFiles clears the
 * temp directory, unpacks the main package from assets and prepares each entry its config lists;
 * checkLocalFiles verifies entry signatures, collecting failures in failedEntities.
 * requestDownloadUrls fetches download URLs one request at a time and then starts
 * FileUpgradeService for a full check. Both preparing and checking go through processEntities,
 * which walks the "config" JSON object recursively.
 */
package com.fenvetix.core.fileupgrade;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvetix.library.util.FileUtil;
import com.fenvetix.library.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUpgradeExternalInvoke {
    /**
     * Cleared at the start of each checkLocalFiles call and filled during the walk;
     * getFailedEntities returns this same vector, not a copy. checkedDirs ensures each directory's
     * signature is checked at most once per call, even when several entries share it.
     */
    private final Vector failedEntities = new Vector();
    private ArrayList checkedDirs = new ArrayList();
    private static FileUpgradeExternalInvoke instance;
    private AlarmManager alarmManager;
    Context context;
    Config config;
    DownloadManager downloadManager;

    private FileUpgradeExternalInvoke() {
    }

    private void initConfig(ConfigEntity configEntity) {
        Config.init(configEntity);
        this.context = Config.getInstance().getContext();
        this.config = Config.getInstance();
        this.downloadManager = DownloadManager.getInstance();
        // the local files are checked again each half hour (CheckLocalFileReceiver starts
        // CheckLocalFileService); cancelAlarm stops it
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        this.alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, checkIntent());
    }

    /**
     * Any non-null configEntity re-runs initConfig, re-initialising Config and re-arming the
     * alarm, which replaces the earlier one since checkIntent yields an equal PendingIntent; null
     * only returns the instance, configured or not.
     */
    public static FileUpgradeExternalInvoke getInstance(ConfigEntity configEntity) {
        if (instance == null) {
            synchronized (FileUpgradeExternalInvoke.class) {
                if (instance == null) {
                    instance = new FileUpgradeExternalInvoke();
                }
            }
        }
        if (configEntity != null) {
            instance.initConfig(configEntity);
        }
        return instance;
    }

    public final Vector getFailedEntities() {
        return this.failedEntities;
    }

    public final Vector getPendingFiles() {
        return this.downloadManager.getPendingFiles();
    }

    public final Vector getDoneFiles() {
        return this.downloadManager.getDoneFiles();
    }

    public final Vector getErrorFiles() {
        return this.downloadManager.getErrorFiles();
    }

    public final void initFiles() {
        try {
            // A failure clearing the temp directory is ignored, so initialisation still goes on.
            File file = new File(this.config.getConfigEntity().getTempDir());
            if (file.exists()) {
                FileUtil.deleteRecursively(file);
            }
        } catch (Exception e) {
        }
        FileMainEntity mainEntity = this.config.getMainEntity();
        try {
            Log.e("FileUpgradeEInvoke", "fileInit is start");
            // The main package is always unpacked here, overwriting the local copy before its
            // entries are prepared; any exception is logged and not rethrown.
            mainEntity.unpackAssets();
            prepareEntities(mainEntity);
            Log.e("FileUpgradeEInvoke", "fileInit is end");
        } catch (Exception e) {
            LOG.print(e.getMessage(), e);
            Log.e("FileUpgradeEInvoke", "fileInit is failed");
        }
    }

    public final void requestDownloadUrls() {
        // The running flag is set before the asynchronous request starts, so a second call while a
        // request is in flight does nothing.
        if (!this.downloadManager.isRunning()) {
            this.downloadManager.setRunning(true);
            InitDownloadUrl.getInstance().start(this.context, new InitDownloadUrl.InitRequestDelegate() {
                @Override
                public final FileMainEntity getFileMainEntity() {
                    return FileUpgradeExternalInvoke.this.config.getMainEntity();
                }

                @Override
                public final Config getConfig() {
                    return FileUpgradeExternalInvoke.this.config;
                }

                @Override
                public final void onRequestFinished() {
                    FileUpgradeExternalInvoke.this.downloadManager.resetState();
                    LogUtil.logFormatted("start upgradeservice", "upgrade");
                    Intent intent = new Intent(FileUpgradeExternalInvoke.this.context, FileUpgradeService.class);
                    intent.putExtra("action_key", "action_all_check");
                    intent.putExtra("tag_key", new String[0]);
                    FileUpgradeExternalInvoke.this.context.startService(intent);
                }
            });
        }
    }

    public final String readConfig(String... strArr) {
        ReadConfigHandler handler = new ReadConfigHandler(this,(byte) 0);
        FileUpgrade.getInstance().readConfig(handler,strArr);
        // This holds whatever onConfigRead last stored by the time FileUpgrade.readConfig returns,
        // and null if no callback has come yet.
        return handler.getResult();
    }

    public final boolean checkLocalFiles() {
        this.failedEntities.clear();
        this.checkedDirs.clear();
        FileMainEntity mainEntity = this.config.getMainEntity();
        try {
            // If the local directory fails its signature check, it is first restored from assets;
            // the method returns false when any entry failed or anything threw.
            if (!FileMainEntity.verifySignature()) {
                mainEntity.unpackAssets();
            }
            if (!verifyEntities(mainEntity)) {
                return false;
            }
        } catch (Exception e) {
            LOG.print(e.getMessage(), e);
            return false;
        }
        return true;
    }

    public final void cancelAlarm() {
        if (this.alarmManager != null) {
            // Cancelling matches by the equal PendingIntent from checkIntent; before initConfig
            // the manager is null and nothing happens.
            this.alarmManager.cancel(checkIntent());
        }
    }

    /**
     * The alarm's broadcast to CheckLocalFileReceiver (request code 10; 134217728 is
     * FLAG_UPDATE_CURRENT, made immutable as Android 12 asks).
     */
    private PendingIntent checkIntent() {
        return PendingIntent.getBroadcast(this.context, 10, new Intent(this.context, CheckLocalFileReceiver.class),
                134217728 | PendingIntent.FLAG_IMMUTABLE);
    }

    private boolean verifyEntities(EntityInterface entityInterface) throws IOException, JSONException {
        processEntities(entityInterface, 1);
        // The size is read after the whole walk, so failures from nested config files, which land
        // in the same vector, also give false.
        return this.failedEntities.size() == 0;
    }

    private void prepareEntities(EntityInterface entityInterface) throws IOException, JSONException {
        processEntities(entityInterface, 0);
    }

    // mode 0 prepares each entry, mode 1 checks the signature of each entry's directory
    private void processEntities(EntityInterface entityInterface, int i) throws IOException, JSONException {
        // For each key of the "config" object, a FileEntity is built from its JSON; in mode 1 the
        // first failed directory is recorded and ends the walk of this level.
        JSONObject optJSONObject = new JSONObject(entityInterface.getContent()).optJSONObject("config");
        Iterator<String> keys = optJSONObject.keys();
        while (keys != null && keys.hasNext()) {
            String str = keys.next();
            FileEntity fileEntity = new FileEntity(str, optJSONObject.optJSONObject(str));
            if (i == 0) {
                fileEntity.prepare();
            }
            if (i == 1 && !this.checkedDirs.contains(fileEntity.getDirectory())) {
                new StringBuilder("check sign directory : ").append(fileEntity.getDirectory());
                LogUtil.log();
                this.checkedDirs.add(fileEntity.getDirectory());
                if (!fileEntity.checkSign()) {
                    this.failedEntities.add(fileEntity);
                    LogUtil.logFormatted("check File failed,key ==", str);
                    return;
                }
            }
            // An entry that is itself a config file is walked the same way, using its own content.
            if (fileEntity.isConfigFile()) {
                if (i == 0) {
                    prepareEntities(fileEntity);
                }
                if (i == 1) {
                    verifyEntities(fileEntity);
                }
            }
        }
    }

    /**
     * Keeps the content FileUpgrade read for FileUpgradeExternalInvoke.readConfig.
     */
    static class ReadConfigHandler implements FileUpgrade.ConfigReader {
        final FileUpgradeExternalInvoke invoke;
        private String result;

        ReadConfigHandler(FileUpgradeExternalInvoke invoke, byte unused) {
            this.invoke = invoke;
        }

        @Override
        public final void onConfigRead(String tag, String content) {
            // Each callback overwrites the last, so when several tags are read only the final
            // content is kept.
            result = content;
        }

        final String getResult() {
            return result;
        }
    }
}
