package com.fenvetix.core.fileupgrade;

import android.content.Context;

/**
 * 当前的文件升级配置（由 FileUpgradeExternalInvoke.getInstance(ConfigEntity) 设置）
 */
class Config {
    private static Config instance;
    private final ConfigEntity configEntity;
    private final FileMainEntity mainEntity;

    private Config(ConfigEntity configEntity) {
        this.configEntity = configEntity;
        this.mainEntity = new FileMainEntity(configEntity.getMainEntryName(),
                configEntity.getMainDirName(), configEntity.getMainZipName());
    }

    static synchronized void init(ConfigEntity configEntity) {
        instance = new Config(configEntity);
    }

    /**
     * null until a ConfigEntity was given.
     */
    static Config getInstance() {
        return instance;
    }

    final Context getContext() {
        return configEntity.getContext();
    }

    final ConfigEntity getConfigEntity() {
        return configEntity;
    }

    final FileMainEntity getMainEntity() {
        return mainEntity;
    }

    final ConfigEntity.InitRequestConfig getInitRequestConfig() {
        return configEntity.getInitRequestConfig();
    }
}
