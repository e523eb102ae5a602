/*
 * Collects the fields of one outgoing frame through setters and writes them into a byte array with
 * toBytes. FrameSender.packFrame fills every field. With only the constructor run, all fields are
 * zero or null, so toBytes returns eight zero bytes.
 */
package com.landicorp.protocol;

import java.util.List;

public class FrameBuilder {

	public FrameBuilder()
	{
		header = 0;
		trailer = 0;
		number = 0;
		size = 0;
		type = 0;
		checksum = 0;
		payload = null;
	}

	private byte header;
	private byte type;
	private byte trailer;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	private int number;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	private short size;

	public short getSize() {
		return size;
	}

	public void setSize(short size) {
		this.size = size;
	}

	private byte checksum;
	private List payload = null;
	private List extra = null;

	/**
	 * @param checksum the checksum to set
	 */
	public void setChecksum(byte checksum) {
		this.checksum = checksum;
	}

	/**
	 * @param header the header to set
	 */
	public void setHeader(byte header) {
		this.header = header;
	}

	/**
	 * @param trailer the trailer to set
	 */
	public void setTrailer(byte trailer) {
		this.trailer = trailer;
	}

	/**
	 * @param extra the extra to set
	 */
	public void setExtra(List extra) {
		this.extra = extra;
	}

	/**
	 * @param payload the payload to set
	 */
	public void setPayload(List payload) {
		this.payload = payload;
	}

	public byte[] toBytes()
	{
		int size = 0;

		if (extra != null)
			size += extra.size();
		if (payload != null)
			size += payload.size();

		// Eight fixed bytes hold the header, the type, two number bytes, two size bytes, the
		// checksum and the trailer. For example, a 3-byte payload with no extra gives 11 bytes.
		size += 8;

		byte[] buffer= new byte[size];
		int offset = 0;

		buffer[offset++] = header;
		buffer[offset++] = type;

		// Only the low 16 bits of number are written, high byte first, so 0x12345 goes out as 0x23
		// 0x45.
		buffer[offset++] = (byte)((number >> 8) & 0xFF);
		buffer[offset++] = (byte)(number & 0xFF);

		// The stored size field is written, not the payload count, so the two can differ.
		// this.size is needed because the local size hides the field.
		buffer[offset++] = (byte)((this.size >> 8) & 0xFF);
		buffer[offset++] = (byte)(this.size & 0xFF);

		int i;
		if (payload != null)
		{
			// Each list element must be a Byte, or the cast throws ClassCastException.
			for (i = 0; i < payload.size(); i++)
				buffer[offset++] = ((Byte)payload.get(i)).byteValue();
		}

		// The checksum and trailer follow the payload directly, and any extra bytes come after the
		// trailer.
		buffer[offset++] = checksum;
		buffer[offset++] = trailer;

		// extra bytes follow the trailer
		if (extra != null)
		{
			for (i = 0; i < extra.size(); i++)
			{
				buffer[offset] = ((Byte)extra.get(i)).byteValue();
				offset++;
			}
		}

		return buffer;
	}
}
