package cn.com.melrevik.script.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class HandlerException extends RuntimeException {
    public HandlerException(String message) {
        super(message);
    }
}
