package com.fenvetix.platform.config;

import com.fenvetix.platform.R;
import com.fenvetix.platform.common.ApplicationEx;

import java.io.InputStream;
import java.util.Properties;

/**
 * The server addresses (msvr://, local://, tsm://, fundSvr://, cts:// and the credit service) and
 * the debug switch, read once from the setting the app ships (res/raw/server_config.properties).
 */
public class Config {

    private static Properties settings;

    private static synchronized String get(String key) {
        if (settings == null) {
            Properties p = new Properties();
            try {
                InputStream in = ApplicationEx.getInstance().getResources().openRawResource(R.raw.server_config);
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            settings = p;
        }
        return settings.getProperty(key, "");
    }

    public static boolean isDebug() {
        return Boolean.parseBoolean(get("debug"));
    }

    public static String getServerUrl() {
        return get("server_url");
    }

    public static String getLocalUrl() {
        return get("local_url");
    }

    public static String getTsmUrl() {
        return get("tsm_url");
    }

    public static String getFundServerUrl() {
        return get("fund_url");
    }

    public static String getCtsUrl() {
        return get("cts_url");
    }

    public static String getCreditUrl() {
        return get("credit_url");
    }
}
