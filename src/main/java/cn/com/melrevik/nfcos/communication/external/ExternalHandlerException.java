package cn.com.melrevik.nfcos.communication.external;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class ExternalHandlerException extends RuntimeException {
    public ExternalHandlerException(String message) {
        super(message);
    }
}
