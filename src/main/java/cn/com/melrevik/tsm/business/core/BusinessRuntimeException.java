package cn.com.melrevik.tsm.business.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class BusinessRuntimeException extends RuntimeException {
    public BusinessRuntimeException(String message) {
        super(message);
    }
}
