package cn.com.melrevik.util.log;

/**
 * Holds the log the host sets (NfcosClientManagerImpl sets the Android one). Until one is set,
 * getLog() answers a log that drops everything.
 */
public class LogFactory {
    private static final LogFactory INSTANCE = new LogFactory();

    private volatile FMLog log = new FMLog() {
        @Override
        public void enable() {
        }

        @Override
        public void error(String tag, String message) {
        }

        @Override
        public void warn(String tag, String message) {
        }
    };

    public static LogFactory getInstance() {
        return INSTANCE;
    }

    public FMLog getLog() {
        return log;
    }

    public void setLog(FMLog log) {
        if (log != null) {
            this.log = log;
        }
    }
}
