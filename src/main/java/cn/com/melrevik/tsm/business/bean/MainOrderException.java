package cn.com.melrevik.tsm.business.bean;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class MainOrderException extends RuntimeException {
    public MainOrderException(String message) {
        super(message);
    }
}
