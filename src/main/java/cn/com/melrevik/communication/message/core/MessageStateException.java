package cn.com.melrevik.communication.message.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class MessageStateException extends RuntimeException {
    public MessageStateException(String message) {
        super(message);
    }
}
