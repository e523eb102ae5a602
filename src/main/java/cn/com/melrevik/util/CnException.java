package cn.com.melrevik.util;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class CnException extends RuntimeException {
    public CnException(String message) {
        super(message);
    }
}
