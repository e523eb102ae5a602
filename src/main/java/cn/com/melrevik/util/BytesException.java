package cn.com.melrevik.util;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class BytesException extends RuntimeException {
    public BytesException(String message) {
        super(message);
    }
}
