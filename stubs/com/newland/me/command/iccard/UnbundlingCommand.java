// Stand-in for the Newland device SDK (no registry serves it): unbinds the device from its owner.
package com.newland.me.command.iccard;

import com.newland.me.cmd.converter.ByteArrayConverter;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.InstructionField;
import com.newland.mtypex.packet.DefaultResponse;

@CommandEntity(code = { (byte) 0xE1, 0x06 }, responseClass = DefaultResponse.class)
public class UnbundlingCommand extends AbstractCommand {

	public UnbundlingCommand() {
	}
}
