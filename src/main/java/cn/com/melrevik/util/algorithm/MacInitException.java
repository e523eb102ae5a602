package cn.com.melrevik.util.algorithm;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class MacInitException extends RuntimeException {
    public MacInitException(String message) {
        super(message);
    }
}
