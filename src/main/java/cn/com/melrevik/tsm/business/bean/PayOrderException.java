package cn.com.melrevik.tsm.business.bean;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class PayOrderException extends RuntimeException {
    public PayOrderException(String message) {
        super(message);
    }
}
