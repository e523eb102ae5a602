package cn.com.melrevik.communication.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }
}
