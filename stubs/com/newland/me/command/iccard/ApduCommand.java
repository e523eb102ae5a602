// Stand-in for the Newland device SDK (no registry serves it): sends one APDU to the card in a slot; answers its reply with SW1 SW2.
package com.newland.me.command.iccard;

import com.newland.me.cmd.converter.ByteArrayConverter;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.InstructionField;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;

@CommandEntity(code = { (byte) 0xE1, 0x04 }, responseClass = ApduResponse.class)
public class ApduCommand extends AbstractCommand {
	@InstructionField(name = "slot", index = 0, maxLen = 1, fixLen = 1, serializer = ByteArrayConverter.class)
	private byte[] slot;
	@InstructionField(name = "cardType", index = 1, maxLen = 1, fixLen = 1, serializer = ByteArrayConverter.class)
	private byte[] cardType;
	@InstructionField(name = "apdu", index = 2, maxLen = 1024, serializer = ByteArrayConverter.class)
	private byte[] apdu;

	public ApduCommand(ICCardSlot slot, ICCardType cardType, byte[] apdu) {
		this.slot = new byte[] { (byte) slot.ordinal() };
		this.cardType = new byte[] { (byte) cardType.ordinal() };
		this.apdu = apdu;
	}
}
