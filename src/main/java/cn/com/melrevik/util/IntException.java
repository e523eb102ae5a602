package cn.com.melrevik.util;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class IntException extends RuntimeException {
    public IntException(String message) {
        super(message);
    }
}
