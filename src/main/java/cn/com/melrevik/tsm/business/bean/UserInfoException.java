package cn.com.melrevik.tsm.business.bean;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class UserInfoException extends RuntimeException {
    public UserInfoException(String message) {
        super(message);
    }
}
