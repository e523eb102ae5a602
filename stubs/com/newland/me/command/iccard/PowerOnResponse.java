// Stand-in for the Newland device SDK (no registry serves it): the ATR a powered card answered.
package com.newland.me.command.iccard;

import com.newland.me.cmd.converter.ByteArrayConverter;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.InstructionField;
import com.newland.mtypex.packet.ResponseEntity;

@ResponseEntity
public class PowerOnResponse extends AbstractResponse {
	@InstructionField(name = "data", index = 0, maxLen = 1024, serializer = ByteArrayConverter.class)
	private byte[] data;

	public byte[] getData() {
		return data;
	}
}
