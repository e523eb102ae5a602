package cn.com.melrevik.util;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class UtilsException extends RuntimeException {
    public UtilsException(String message) {
        super(message);
    }
}
