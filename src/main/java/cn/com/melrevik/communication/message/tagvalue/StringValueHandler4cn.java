package cn.com.melrevik.communication.message.tagvalue;

/**
 * String values in the Chinese national encoding, handled as its GBK superset.
 */
public class StringValueHandler4cn implements StringValueHandler {
	private final StringValueHandler gbk = new StringValueHandler4gbk();

	@Override
	public final String decode(byte[] bs) {
		return gbk.decode(bs);
	}

	@Override
	public final byte[] encode(String value) {
		return gbk.encode(value);
	}
}
