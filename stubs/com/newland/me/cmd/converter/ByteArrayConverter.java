// Stand-in for the Newland device SDK (no registry serves it): a byte[] field as it is.
package com.newland.me.cmd.converter;

import com.newland.mtypex.packet.FieldConverter;

public class ByteArrayConverter implements FieldConverter {
	public byte[] pack(Object value) {
		return (byte[]) value;
	}

	public Object unpack(byte[] data) {
		return data;
	}
}
