package com.fenvetix.core.fileupgrade;

import java.util.Vector;

import org.json.JSONObject;

/**
 * 升级文件下载管理：服务端给出的 UpgradeMap（条目名 -> {"url", "MKey"}）与下载中、完成、失败的文件
 */
class DownloadManager {
    private static DownloadManager instance;
    private final Vector pendingFiles = new Vector();
    private final Vector doneFiles = new Vector();
    private final Vector errorFiles = new Vector();
    private volatile boolean running;
    private JSONObject upgradeMap;

    private DownloadManager() {
    }

    static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    final Vector getPendingFiles() {
        return pendingFiles;
    }

    final Vector getDoneFiles() {
        return doneFiles;
    }

    final Vector getErrorFiles() {
        return errorFiles;
    }

    final boolean isRunning() {
        return running;
    }

    final void setRunning(boolean running) {
        this.running = running;
    }

    final void resetState() {
        pendingFiles.clear();
        doneFiles.clear();
        errorFiles.clear();
        running = false;
    }

    /**
     * A failed init request leaves nothing to download.
     */
    final void onInitFinished(boolean success) {
        if (!success) {
            upgradeMap = null;
            running = false;
        }
    }

    final void setUpgradeMap(JSONObject upgradeMap) {
        this.upgradeMap = upgradeMap;
        onInitFinished(upgradeMap != null);
    }

    /**
     * The server's entry for a name, or null when it has no newer version than the local MKey.
     */
    final JSONObject getUpgrade(String name, String localMKey) {
        JSONObject entry = upgradeMap == null ? null : upgradeMap.optJSONObject(name);
        if (entry == null || Utils.isEmpty(entry.optString("url"))) {
            return null;
        }
        return entry.optString("MKey").equals(localMKey) ? null : entry;
    }

    final void download(EntityInterface entity, JSONObject upgrade) {
        if (entity instanceof FileEntity) {
            pendingFiles.add(entity);
        }
        new DownloadFile(this, entity, upgrade.optString("url"), upgrade.optString("MKey")).start();
    }

    final void onDownloadFinished(EntityInterface entity) {
        LOG.print("download finished < %s >, pending %d, done %d, error %d", entity.getName(),
                pendingFiles.size(), doneFiles.size(), errorFiles.size());
        if (pendingFiles.isEmpty()) {
            running = false;
        }
    }
}
