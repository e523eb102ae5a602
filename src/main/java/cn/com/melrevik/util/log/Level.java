package cn.com.melrevik.util.log;

/**
 * Log levels of the NFCOS client configuration.
 */
public enum Level {
    DEFAULT, WARN, ERROR
}
