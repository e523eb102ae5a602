// Stand-in for the Newland device SDK (no registry serves it): asks the device for the health values of the given tags; answers them as TLV.
package com.newland.me.command.healthmanage;

import com.newland.me.cmd.converter.ByteArrayConverter;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.InstructionField;
import com.newland.mtypex.packet.ResponseEntity;

@CommandEntity(code = { (byte) 0xE2, 0x01 }, responseClass = QueryHealthRequest.HealthResponse.class)
public class QueryHealthRequest extends AbstractCommand {
	@InstructionField(name = "tags", index = 0, maxLen = 1024, serializer = ByteArrayConverter.class)
	private byte[] tags;

	public QueryHealthRequest(byte[] tags) {
		this.tags = tags;
	}

	@ResponseEntity
	public static class HealthResponse extends AbstractResponse {
		@InstructionField(name = "data", index = 0, maxLen = 4096, serializer = ByteArrayConverter.class)
		private byte[] data;

		public byte[] getData() {
			return data;
		}
	}
}
