// Stand-in for the Newland device SDK (no registry serves it): powers off the card in a slot.
package com.newland.me.command.iccard;

import com.newland.me.cmd.converter.ByteArrayConverter;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.InstructionField;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.packet.DefaultResponse;

@CommandEntity(code = { (byte) 0xE1, 0x02 }, responseClass = DefaultResponse.class)
public class PowerOffCommand extends AbstractCommand {
	@InstructionField(name = "slot", index = 0, maxLen = 1, fixLen = 1, serializer = ByteArrayConverter.class)
	private byte[] slot;
	@InstructionField(name = "cardType", index = 1, maxLen = 1, fixLen = 1, serializer = ByteArrayConverter.class)
	private byte[] cardType;

	public PowerOffCommand(ICCardSlot slot, ICCardType cardType) {
		this.slot = new byte[] { (byte) slot.ordinal() };
		this.cardType = new byte[] { (byte) cardType.ordinal() };
	}
}
