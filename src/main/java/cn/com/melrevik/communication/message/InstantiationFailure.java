package cn.com.melrevik.communication.message;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class InstantiationFailure extends RuntimeException {
    public InstantiationFailure(String message) {
        super(message);
    }
}
