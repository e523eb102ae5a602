package cn.com.melrevik.communication.exception;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class FieldAssignmentException extends RuntimeException {
    public FieldAssignmentException(String message) {
        super(message);
    }
}
