package cn.com.melrevik.tsm.business.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class ConfigurationException extends RuntimeException {
    public ConfigurationException(String message) {
        super(message);
    }
}
