package com.fenvetix.core.fileupgrade;

import android.content.Context;

/**
 * 文件升级配置：目录、主包名称和下载地址请求
 */
public class ConfigEntity {
    private Context context;
    private String localDir;
    private String tempDir;
    private String assetDir;
    private String mainEntryName;
    private String mainDirName;
    private String mainZipName;
    private InitRequestConfig initRequestConfig;

    public ConfigEntity(Context context, String localDir, String tempDir, String assetDir) {
        this.context = context;
        this.localDir = localDir;
        this.tempDir = tempDir;
        this.assetDir = assetDir;
    }

    public final void setMainEntity(String entryName, String dirName, String zipName) {
        this.mainEntryName = entryName;
        this.mainDirName = dirName;
        this.mainZipName = zipName;
    }

    public final void setInitRequestConfig(InitRequestConfig initRequestConfig) {
        this.initRequestConfig = initRequestConfig;
    }

    public final Context getContext() {
        return context;
    }

    public final String getLocalDir() {
        return localDir;
    }

    public final String getTempDir() {
        return tempDir;
    }

    public final String getAssetDir() {
        return assetDir;
    }

    final String getMainEntryName() {
        return mainEntryName;
    }

    final String getMainDirName() {
        return mainDirName;
    }

    final String getMainZipName() {
        return mainZipName;
    }

    final InitRequestConfig getInitRequestConfig() {
        return initRequestConfig;
    }

    /**
     * 请求下载地址的接口：地址（相对时接在 baseUrl 后）与成对的键值参数
     */
    public static class InitRequestConfig {
        private final String baseUrl;
        private final String url;
        private final String[] params;

        public InitRequestConfig(String baseUrl, String url, String... params) {
            this.baseUrl = baseUrl;
            this.url = url;
            this.params = params;
        }

        public final String getBaseUrl() {
            return baseUrl;
        }

        public final String getUrl() {
            return url;
        }

        public final String[] getParams() {
            return params;
        }
    }
}
