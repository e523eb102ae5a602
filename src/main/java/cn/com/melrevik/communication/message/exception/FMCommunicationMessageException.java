package cn.com.melrevik.communication.message.exception;

/**
 * A message or tag of the NFCOS protocol could not be built or parsed.
 */
public class FMCommunicationMessageException extends RuntimeException {
    public FMCommunicationMessageException(String message) {
        super(message);
    }
}
