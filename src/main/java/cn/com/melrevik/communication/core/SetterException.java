package cn.com.melrevik.communication.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class SetterException extends RuntimeException {
    public SetterException(String message) {
        super(message);
    }
}
