package cn.com.melrevik.communication.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class ProtocolException extends RuntimeException {
    public ProtocolException(String message) {
        super(message);
    }
}
