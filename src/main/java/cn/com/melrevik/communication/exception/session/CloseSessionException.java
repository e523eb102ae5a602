package cn.com.melrevik.communication.exception.session;

/**
 * The platform session could not be closed.
 */
public class CloseSessionException extends RuntimeException {
    public CloseSessionException(String message) {
        super(message);
    }
}
