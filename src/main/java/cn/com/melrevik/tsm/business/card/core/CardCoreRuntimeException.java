package cn.com.melrevik.tsm.business.card.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class CardCoreRuntimeException extends RuntimeException {
    public CardCoreRuntimeException(String message) {
        super(message);
    }
}
