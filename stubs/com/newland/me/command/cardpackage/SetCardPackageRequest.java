// Stand-in for the Newland device SDK (no registry serves it): writes card package values (TLV) to the device.
package com.newland.me.command.cardpackage;

import com.newland.me.cmd.converter.ByteArrayConverter;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.DefaultResponse;
import com.newland.mtypex.packet.InstructionField;

@CommandEntity(code = { (byte) 0xE3, 0x02 }, responseClass = DefaultResponse.class)
public class SetCardPackageRequest extends AbstractCommand {
	@InstructionField(name = "data", index = 0, maxLen = 4096, serializer = ByteArrayConverter.class)
	private byte[] data;

	public SetCardPackageRequest(byte[] data) {
		this.data = data;
	}
}
