package cn.com.melrevik.communication.message.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class TagCreationException extends RuntimeException {
    public TagCreationException(String message) {
        super(message);
    }
}
