package cn.com.melrevik.communication.core;

/**
 * Unchecked failure caught around code of this package that throws no checked exception.
 */
public class ParseException2 extends RuntimeException {
    public ParseException2(String message) {
        super(message);
    }
}
