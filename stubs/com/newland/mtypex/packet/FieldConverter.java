// Stand-in for the Newland device SDK (no registry serves it): turns a field's value into its bytes and back.
package com.newland.mtypex.packet;

public interface FieldConverter {
	byte[] pack(Object value);

	Object unpack(byte[] data);
}
