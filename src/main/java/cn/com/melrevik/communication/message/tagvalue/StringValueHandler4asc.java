package cn.com.melrevik.communication.message.tagvalue;

/**
 * String values of 7-bit ASCII characters, one byte a character.
 */
public class StringValueHandler4asc implements StringValueHandler {

	@Override
	public final String decode(byte[] bs) {
		if (bs == null || bs.length == 0) {
			return null;
		}
		char[] chars = new char[bs.length];
		for (int i = 0; i < bs.length; i++) {
			chars[i] = (char) (bs[i] & 0x7f);
		}
		return new String(chars);
	}

	@Override
	public final byte[] encode(String value) {
		if (value == null) {
			return null;
		}
		byte[] bs = new byte[value.length()];
		for (int i = 0; i < bs.length; i++) {
			bs[i] = (byte) (value.charAt(i) & 0x7f);
		}
		return bs;
	}
}
