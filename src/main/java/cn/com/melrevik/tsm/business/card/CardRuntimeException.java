package cn.com.melrevik.tsm.business.card;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class CardRuntimeException extends RuntimeException {
    public CardRuntimeException(String message) {
        super(message);
    }
}
