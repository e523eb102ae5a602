/*
 * Command entity sent with code 29, 0x72 whose body is one raw byte field of up to 256 bytes; its
 * reply is parsed as PacketConfig.
 */
package com.newland.me.packet;

import com.newland.me.cmd.converter.ByteArrayConverter;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.InstructionField;

@CommandEntity(code = { 29, 0x72 }, responseClass = PacketConfig.class)
public class Request extends AbstractCommand {
	@InstructionField(name = "数据", maxLen = 256, index = 0, serializer = ByteArrayConverter.class)
	private byte[] req;

	public Request(byte[] req) {
		this.req = req;
	}
}
