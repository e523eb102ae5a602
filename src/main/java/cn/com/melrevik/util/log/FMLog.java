package cn.com.melrevik.util.log;

/**
 * The NFCOS client's log: tag and message, errors and warnings.
 */
public interface FMLog {
    void enable();

    void error(String tag, String message);

    void warn(String tag, String message);
}
