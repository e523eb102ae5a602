package cn.com.melrevik.nfcos.client.libs.general.util;

import cn.com.melrevik.util.FM_Bytes;

/**
 * Tag helpers of the NFCOS client.
 */
public class TagUitl {
	/** One tag-length-value entry: the tag byte, a one-byte length, the value (as CardBusinessBasic writes them). */
	public static byte[] toTlv(byte tag, byte[] value) {
		byte[] data = value == null ? new byte[0] : value;
		return FM_Bytes.append2(new byte[] { tag, (byte) data.length }, data);
	}
}
