package cn.com.melrevik.nfcos.client.libs.general.log;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class LogException extends RuntimeException {
    public LogException(String message) {
        super(message);
    }
}
