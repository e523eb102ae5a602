package cn.com.melrevik.communication.message.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class TagSpecException extends RuntimeException {
    public TagSpecException(String message) {
        super(message);
    }
}
