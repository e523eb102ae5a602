package cn.com.melrevik.script.bean;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class RequestException extends RuntimeException {
    public RequestException(String message) {
        super(message);
    }
}
