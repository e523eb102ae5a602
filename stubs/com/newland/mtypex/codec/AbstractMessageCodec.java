// Stand-in for the Newland device SDK (no registry serves it): turns commands into frame bodies and answers into their classes, field by field; the packer decides the layout.
package com.newland.mtypex.codec;

import com.newland.mtype.DeviceRTException;
import com.newland.mtypex.codec.spec.ClassSpec;
import com.newland.mtypex.codec.spec.FieldSpec;
import com.newland.mtypex.codec.spec.MessageSpec;

import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;

public abstract class AbstractMessageCodec {

	protected abstract Message2 decode(ClassSpec classSpec, byte[] messageData)
			throws IOException, IllegalAccessException, InstantiationException, ParseException;

	protected abstract byte[] encode(MessageSpec messageSpec, MessageContext msg)
			throws IOException, IllegalAccessException;

	protected Object decodeField(FieldSpec fieldSpec, byte[] contents) {
		return fieldSpec.newConverter().unpack(contents);
	}

	protected byte[] encodeField(MessageContext msg, FieldSpec fieldSpec) throws IllegalAccessException {
		byte[] data = fieldSpec.newConverter().pack(fieldSpec.getField().get(msg));
		if (data == null) {
			data = new byte[0];
		}
		if (fieldSpec.getFixedLength() > 0 && data.length != fieldSpec.getFixedLength()) {
			data = Arrays.copyOf(data, fieldSpec.getFixedLength());
		}
		return data;
	}

	public byte[] encode(MessageContext msg) {
		try {
			return encode(new MessageSpec(msg.getClass()), msg);
		} catch (Exception e) {
			if (e instanceof DeviceRTException) {
				throw (DeviceRTException) e;
			}
			throw new DeviceRTException(-100, "encode failed!" + msg.getClass().getName(), e);
		}
	}

	public Message2 decode(Class<?> messageClass, byte[] messageData) {
		try {
			return decode(new ClassSpec(messageClass), messageData);
		} catch (Exception e) {
			throw new DeviceRTException(-100, "decode failed!" + messageClass.getName(), e);
		}
	}
}
