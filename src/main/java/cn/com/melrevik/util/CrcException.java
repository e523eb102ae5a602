package cn.com.melrevik.util;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class CrcException extends RuntimeException {
    public CrcException(String message) {
        super(message);
    }
}
