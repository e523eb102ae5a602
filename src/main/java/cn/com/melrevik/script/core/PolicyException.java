package cn.com.melrevik.script.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class PolicyException extends RuntimeException {
    public PolicyException(String message) {
        super(message);
    }
}
