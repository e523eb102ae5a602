// Stand-in for the Newland device SDK (no registry serves it): binds the device to an area, team and member.
package com.newland.me.command.iccard;

import com.newland.me.cmd.converter.ByteArrayConverter;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.InstructionField;
import com.newland.mtypex.packet.DefaultResponse;

@CommandEntity(code = { (byte) 0xE1, 0x07 }, responseClass = DefaultResponse.class)
public class AuthorityCommand extends AbstractCommand {
	@InstructionField(name = "area", index = 0, maxLen = 64, serializer = ByteArrayConverter.class)
	private byte[] area;
	@InstructionField(name = "team", index = 1, maxLen = 64, serializer = ByteArrayConverter.class)
	private byte[] team;
	@InstructionField(name = "member", index = 2, maxLen = 64, serializer = ByteArrayConverter.class)
	private byte[] member;

	public AuthorityCommand(String area, String team, String member) {
		this.area = area == null ? new byte[0] : area.getBytes();
		this.team = team == null ? new byte[0] : team.getBytes();
		this.member = member == null ? new byte[0] : member.getBytes();
	}
}
