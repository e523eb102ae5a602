// Stand-in for the Newland device SDK (no registry serves it): a list of BER-TLV elements.
// String values are the text's bytes.
package com.newland.mtype.tlv;

import java.util.Enumeration;

public interface TLVPackage {
	void append(int tag, byte[] value);

	void append(int tag, String value);

	/** Parses BER-TLV bytes and adds their elements to this package. */
	void unpack(byte[] data);

	byte[] pack();

	/** The value of the first element with the tag, or null. */
	byte[] getValue(int tag);

	String getString(int tag);

	TLVMsg find(int tag);

	Enumeration<TLVMsg> elements();

	int size();
}
