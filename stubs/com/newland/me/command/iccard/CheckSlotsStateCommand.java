// Stand-in for the Newland device SDK (no registry serves it): asks the state of every slot.
package com.newland.me.command.iccard;

import com.newland.me.cmd.converter.ByteArrayConverter;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.InstructionField;
import com.newland.me.iccard.SlotStateParser;

@CommandEntity(code = { (byte) 0xE1, 0x05 }, responseClass = SlotStateParser.class)
public class CheckSlotsStateCommand extends AbstractCommand {

	public CheckSlotsStateCommand() {
	}
}
