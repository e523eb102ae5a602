package cn.com.melrevik.script.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class FilterException extends RuntimeException {
    public FilterException(String message) {
        super(message);
    }
}
