package cn.com.melrevik.communication.exception;

/**
 * The link to the platform failed.
 */
public class SocketException extends RuntimeException {
    public SocketException(String message) {
        super(message);
    }
}
