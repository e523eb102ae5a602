package cn.com.melrevik.tsm.business.core;

/**
 * One RSA key that opens the client's encrypted resources, chosen by the index byte at the start
 * of a resource (see ConfigKeyManager and CardBusinessBasic.loadEncryptedResource).
 */
public class ConfigKey {
	private int index;
	private byte[] keyValue;
	private byte[] keyParam;

	public final int getIndex() {
		return index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	/** The RSA modulus. */
	public final byte[] getKeyValue() {
		return keyValue;
	}

	public final void setKeyValue(byte[] keyValue) {
		this.keyValue = keyValue;
	}

	/** The RSA private exponent. */
	public final byte[] getKeyParam() {
		return keyParam;
	}

	public final void setKeyParam(byte[] keyParam) {
		this.keyParam = keyParam;
	}
}
