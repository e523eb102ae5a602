// Stand-in for the Newland device SDK (no registry serves it): writes health values (TLV) to the device.
package com.newland.me.command.healthmanage;

import com.newland.me.cmd.converter.ByteArrayConverter;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.DefaultResponse;
import com.newland.mtypex.packet.InstructionField;

@CommandEntity(code = { (byte) 0xE2, 0x02 }, responseClass = DefaultResponse.class)
public class SetHealthRequest extends AbstractCommand {
	@InstructionField(name = "data", index = 0, maxLen = 4096, serializer = ByteArrayConverter.class)
	private byte[] data;

	public SetHealthRequest(byte[] data) {
		this.data = data;
	}
}
