package cn.com.melrevik.communication.message.tagvalue;

/**
 * Encoder and decoder of a string tag value in one encoding.
 */
public interface StringValueHandler {
	String decode(byte[] bs);

	byte[] encode(String value);
}
