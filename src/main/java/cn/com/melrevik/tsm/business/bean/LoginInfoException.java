package cn.com.melrevik.tsm.business.bean;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class LoginInfoException extends RuntimeException {
    public LoginInfoException(String message) {
        super(message);
    }
}
