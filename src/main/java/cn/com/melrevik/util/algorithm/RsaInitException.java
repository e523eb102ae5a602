package cn.com.melrevik.util.algorithm;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class RsaInitException extends RuntimeException {
    public RsaInitException(String message) {
        super(message);
    }
}
