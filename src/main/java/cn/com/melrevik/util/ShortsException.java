package cn.com.melrevik.util;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class ShortsException extends RuntimeException {
    public ShortsException(String message) {
        super(message);
    }
}
