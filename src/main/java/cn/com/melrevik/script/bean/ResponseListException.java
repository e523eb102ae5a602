package cn.com.melrevik.script.bean;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class ResponseListException extends RuntimeException {
    public ResponseListException(String message) {
        super(message);
    }
}
