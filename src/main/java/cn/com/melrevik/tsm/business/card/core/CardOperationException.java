package cn.com.melrevik.tsm.business.card.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class CardOperationException extends RuntimeException {
    public CardOperationException(String message) {
        super(message);
    }
}
