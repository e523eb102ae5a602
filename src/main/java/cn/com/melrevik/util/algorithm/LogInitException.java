package cn.com.melrevik.util.algorithm;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class LogInitException extends RuntimeException {
    public LogInitException(String message) {
        super(message);
    }
}
