package com.fenvetix.platform.common;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The configuration files that come with the downloaded package (under PackageFileManager's root):
 * config.json (the card and service settings), business/business.json (the business grid) and
 * business/tag.json (the tags shown on businesses). A missing or broken file reads as an empty
 * object.
 */
public class ConfigFileManager {
    private static ConfigFileManager instance;

    private JSONObject config;
    private JSONObject businessConfig;
    private JSONObject tagConfig;

    public static synchronized ConfigFileManager getInstance() {
        if (instance == null) {
            instance = new ConfigFileManager();
        }
        return instance;
    }

    /**
     * Reads the files again, as after a new package was unpacked.
     */
    public final synchronized void load() {
        String root = PackageFileManager.getInstance().getRootPath();
        config = read(new File(root, "config.json"));
        businessConfig = read(new File(root, "business/business.json"));
        tagConfig = read(new File(root, "business/tag.json"));
    }

    public final synchronized JSONObject getConfig() {
        if (config == null) {
            load();
        }
        return config;
    }

    public final synchronized JSONObject getBusinessConfig() {
        if (businessConfig == null) {
            load();
        }
        return businessConfig;
    }

    public final synchronized JSONObject getTagConfig() {
        if (tagConfig == null) {
            load();
        }
        return tagConfig;
    }

    private static JSONObject read(File file) {
        if (!file.exists()) {
            return new JSONObject();
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                return new JSONObject(new String(data, 0, read, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
