package cn.com.melrevik.tsm.business.card.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class CardDataException extends RuntimeException {
    public CardDataException(String message) {
        super(message);
    }
}
