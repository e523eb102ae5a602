package cn.com.melrevik.exception;

/**
 * A parameter handed to the NFCOS client is missing or malformed.
 */
public class InvalidParameterException extends RuntimeException {
    public InvalidParameterException(String message) {
        super(message);
    }
}
