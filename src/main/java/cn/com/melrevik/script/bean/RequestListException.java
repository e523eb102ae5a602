package cn.com.melrevik.script.bean;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class RequestListException extends RuntimeException {
    public RequestListException(String message) {
        super(message);
    }
}
