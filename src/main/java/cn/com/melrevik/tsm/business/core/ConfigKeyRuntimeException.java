package cn.com.melrevik.tsm.business.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class ConfigKeyRuntimeException extends RuntimeException {
    public ConfigKeyRuntimeException(String message) {
        super(message);
    }
}
