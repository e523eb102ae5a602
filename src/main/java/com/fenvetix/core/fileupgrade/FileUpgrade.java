package com.fenvetix.core.fileupgrade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 遍历主包配置的条目：读出条目内容，或按 UpgradeMap 下载较新的条目
 */
class FileUpgrade {
    private static FileUpgrade instance;

    interface ConfigReader {
        void onConfigRead(String tag, String content);
    }

    private FileUpgrade() {
    }

    static synchronized FileUpgrade getInstance() {
        if (instance == null) {
            instance = new FileUpgrade();
        }
        return instance;
    }

    /**
     * Hands the content of each entry named by a tag to the reader; nothing when no config is set
     * or the package can't be read.
     */
    final void readConfig(ConfigReader reader, String... tags) {
        List<String> wanted = Arrays.asList(tags);
        for (FileEntity entity : listEntities()) {
            if (wanted.contains(entity.getName())) {
                try {
                    reader.onConfigRead(entity.getName(), entity.getContent());
                } catch (Exception e) {
                    LOG.print(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Downloads the main package and each entry (only those named by tags, when some are given)
     * for which the UpgradeMap holds another MKey than the local one.
     */
    final void checkAll(String[] tags) {
        Config config = Config.getInstance();
        if (config == null) {
            return;
        }
        DownloadManager manager = DownloadManager.getInstance();
        FileMainEntity mainEntity = config.getMainEntity();
        JSONObject upgrade = manager.getUpgrade(mainEntity.getName(), mainEntity.getMKey());
        if (upgrade != null) {
            manager.download(mainEntity, upgrade);
        }
        List<String> wanted = tags == null ? new ArrayList<String>() : Arrays.asList(tags);
        for (FileEntity entity : listEntities()) {
            if (!wanted.isEmpty() && !wanted.contains(entity.getName())) {
                continue;
            }
            upgrade = manager.getUpgrade(entity.getName(), entity.getMKey());
            if (upgrade != null) {
                manager.download(entity, upgrade);
            }
        }
    }

    private List<FileEntity> listEntities() {
        List<FileEntity> entities = new ArrayList<FileEntity>();
        Config config = Config.getInstance();
        if (config == null) {
            return entities;
        }
        try {
            collect(config.getMainEntity(), entities);
        } catch (Exception e) {
            LOG.print(e.getMessage(), e);
        }
        return entities;
    }

    private void collect(EntityInterface parent, List<FileEntity> entities) throws Exception {
        JSONObject entries = new JSONObject(parent.getContent()).optJSONObject("config");
        if (entries == null) {
            return;
        }
        Iterator<String> keys = entries.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            FileEntity entity = new FileEntity(key, entries.optJSONObject(key));
            entities.add(entity);
            if (entity.isConfigFile()) {
                collect(entity, entities);
            }
        }
    }
}
