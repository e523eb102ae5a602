package cn.com.melrevik.communication.message.tagvalue;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class IgnoredException extends RuntimeException {
    public IgnoredException(String message) {
        super(message);
    }
}
