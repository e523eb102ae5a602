package cn.com.melrevik.util;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class LongException extends RuntimeException {
    public LongException(String message) {
        super(message);
    }
}
