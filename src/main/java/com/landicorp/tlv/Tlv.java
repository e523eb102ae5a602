/*
 * Holds one tag-length-value element with a 2-byte big-endian tag and a BER-style length. A length
 * below 128 takes one byte; larger ones take 0x80 plus a count, followed by that many big-endian
 * bytes. Static helpers parse and encode this layout, and toBytes serializes an instance in it.
 */
package com.landicorp.tlv;

public class Tlv implements Cloneable
{
	public short tag;
	public int length;
	public byte[] value;

	public Tlv()
	{
		tag = 0;
		length = 0;
		value = null;
	}

	public Tlv(short tag, int length, byte[] value) 
	{
		fill(this, tag, length, value);
	}

	/**
	 * value is copied, while length is stored as given and not checked against value.length; a
	 * null value leaves the field as it was.
	 */
	protected void fill(Tlv destTlv, short tag, int length, byte[] value)
	{
		destTlv.tag = tag;
		destTlv.length = length;

		if (value != null) {
			destTlv.value = new byte[value.length];
			System.arraycopy(value, 0, destTlv.value, 0, value.length);
		}
	}

	protected Object clone() throws CloneNotSupportedException
	{
		Tlv tlv = (Tlv) super.clone();
		fill(tlv, this.tag, this.length, this.value);
		return tlv;
	}

	/**
	 * 1 for a short-form byte, else the low 7 bits plus 1 for the leading byte itself: 0x82 gives
	 * 3.
	 */
	public static int lengthFieldSize(byte[] data, int begin, int ndata)
	{
		int ret = 1;
		byte d = data[begin];

		if ((d & (~0x7f)) != 0) {
			ret = ((d & 0x7f) + 1);
		}
		return ret; 
	}

	/**
	 * 0x82 0x01 0x2C gives 300. Returns 0 for null or empty input, or when fewer bytes remain than
	 * the long form needs.
	 */
	public static int parseLength(byte[] data, int begin, int ndata)
	{
		int lenField = 0;
		int ret = 0;
		int i;
		
		if (data == null || ndata == 0) {
			return 0;
		}

		lenField = data[begin]; 

		if ((lenField & (~0x7f)) != 0) {
			int nbytes = (lenField & 0x7f) + 1;

			if (ndata < nbytes) {
				return 0;
			}
			
			for (i = nbytes-1, lenField=0;
					i > 0; /* the first byte is alse for the length itself. */
					i--) {
				lenField += ((data[begin+i] & 0xff) * Math.pow(256, nbytes - i -1));
			}
		}

		ret = lenField; 

		return ret;
	}

	/**
	 * 300 needs two bytes and gives 0x82 0x01 0x2C; 127 gives 0x7F, while 128 gives 0x81 0x80.
	 */
	public static byte[] encodeLength(int len_ret)
	{
		byte[] rst = null;
		int nr_bytes;
		int nr_size;
		
		if (len_ret < 128) {
			nr_bytes = nr_size = 1;
		} else {
			nr_bytes = 1;
			int tmp = len_ret;
			while ((tmp = tmp / 256) != 0) {
				nr_bytes++;
			}
			nr_size = nr_bytes + 1;
		}

		rst = new byte[nr_size];

		if (nr_size <= 1 )
		{
			rst[0] = (byte) len_ret;
		} else {
			rst[0] = (byte) (nr_bytes | 0x80);

			int rst_pos = nr_size;

			// 这种方式如果len_ret是负数处理有问题，但是好像应该不会出现负数，暂时先不管吧
			while (--rst_pos > 0) {
				rst[rst_pos] = (byte) (len_ret % 256);
				len_ret /= 256;
			}
		}
		byte[] data = new byte[nr_size];
		System.arraycopy(rst, 0, data, 0, nr_size);
		return data;
	}

	public static short toShort(byte b0, byte b1)
	{
		return (short) (((b1 << 8) & 0xff00) | (b0 & 0xff));
	}

	public static int toInt(short s0, short s1)
	{
		return ((s1 << 16) & 0xffff0000) | (s0 & 0xffff);
	}

	public static int parseTlv(byte[] stream, int begin, int nstream, Tlv tlv)
	{
		int nparsed = 0;
		int nr_bytes;

		if (stream == null || nstream == 0 || tlv == null) {
			return 0;
		}

		if (nstream < 3) {
			return 0;
		}

		// For df 40 04 00 00 01 2c the tag is 0xdf40, the length is 4 and 7 bytes are consumed; a
		// return of 0 means nothing was parsed.
		short tag = toShort(stream[begin + 1], stream[begin]);

		begin += 2;
		nstream -= 2;

		int length = parseLength(stream, begin, nstream);

		nr_bytes = lengthFieldSize(stream, begin, nstream);

		int value_offset = begin + nr_bytes;

		// the length field and the value must fit in what remains after the two tag bytes
		if (length < 0 || (long) nr_bytes + length > nstream) {
			return 0;
		}

		int tlv_size = 2 + nr_bytes + length;

		tlv.tag = tag;
		tlv.length = length;
		tlv.value = new byte[tlv.length];
		System.arraycopy(stream, value_offset, tlv.value, 0, tlv.length);

		nparsed = tlv_size;

		return nparsed;
	}

	byte[] toBytes()
	{
		byte[] tag_bytes = new byte[2];
		tag_bytes[0] = highByte(tag);
		tag_bytes[1] = lowByte(tag);
		
		byte[] length_bytes = encodeLength(this.length);

		// Sized from this.length but filled with value.length bytes, so the two must agree.
		byte[] tlv_bytes = new byte[tag_bytes.length + length_bytes.length + this.length];
		
		System.arraycopy(tag_bytes, 0, tlv_bytes, 0, tag_bytes.length);
		
		int start = tag_bytes.length;

		System.arraycopy(length_bytes, 0, tlv_bytes, start, length_bytes.length);
		
		start += length_bytes.length;

		System.arraycopy(this.value, 0, tlv_bytes, start, this.value.length);
		
		return tlv_bytes;
	}

	public static byte highByte(short s)
	{
		return (byte) ((s >> 8) & 0xff);
	}

	public static byte lowByte(short s)
	{
		return (byte) (s & 0xff);
	}
}
