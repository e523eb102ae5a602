package cn.com.melrevik.tsm.business.bean;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class BusinessOrderException extends RuntimeException {
    public BusinessOrderException(String message) {
        super(message);
    }
}
