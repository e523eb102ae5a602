// Stand-in for the Newland device SDK (no registry serves it): asks the device for the card package values of the given tags; answers them as TLV.
package com.newland.me.command.cardpackage;

import com.newland.me.cmd.converter.ByteArrayConverter;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.InstructionField;
import com.newland.mtypex.packet.ResponseEntity;

@CommandEntity(code = { (byte) 0xE3, 0x01 }, responseClass = QueryCardPackageRequest.CardPackageResponse.class)
public class QueryCardPackageRequest extends AbstractCommand {
	@InstructionField(name = "tags", index = 0, maxLen = 1024, serializer = ByteArrayConverter.class)
	private byte[] tags;

	public QueryCardPackageRequest(byte[] tags) {
		this.tags = tags;
	}

	@ResponseEntity
	public static class CardPackageResponse extends AbstractResponse {
		@InstructionField(name = "data", index = 0, maxLen = 4096, serializer = ByteArrayConverter.class)
		private byte[] data;

		public byte[] getData() {
			return data;
		}
	}
}
