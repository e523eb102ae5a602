package cn.com.melrevik.tsm.business.bean;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class PreDepositInfoException extends RuntimeException {
    public PreDepositInfoException(String message) {
        super(message);
    }
}
