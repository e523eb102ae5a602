package cn.com.melrevik.communication.message.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class DefineGroupException extends RuntimeException {
    public DefineGroupException(String message) {
        super(message);
    }
}
