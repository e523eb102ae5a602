package cn.com.melrevik.tsm.business.bean;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class CardAppInfoException extends RuntimeException {
    public CardAppInfoException(String message) {
        super(message);
    }
}
