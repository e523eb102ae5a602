package cn.com.melrevik.communication.message.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class TagException extends RuntimeException {
    public TagException(String message) {
        super(message);
    }
}
