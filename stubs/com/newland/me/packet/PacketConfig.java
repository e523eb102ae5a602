// Stand-in for the Newland device SDK (no registry serves it): the device's answer to a raw request.
package com.newland.me.packet;

import com.newland.me.cmd.converter.ByteArrayConverter;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.InstructionField;
import com.newland.mtypex.packet.ResponseEntity;

@ResponseEntity
public class PacketConfig extends AbstractResponse {
	@InstructionField(name = "data", index = 0, maxLen = 1024, serializer = ByteArrayConverter.class)
	private byte[] data;

	public byte[] getData() {
		return data;
	}
}
