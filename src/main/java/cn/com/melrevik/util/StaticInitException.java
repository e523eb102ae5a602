package cn.com.melrevik.util;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class StaticInitException extends RuntimeException {
    public StaticInitException(String message) {
        super(message);
    }
}
