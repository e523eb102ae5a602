/*
 * Response entity holding one raw byte field of up to 1024 bytes; getTransInfo decodes it into an
 * EmvTransInfo through CardTransPackagers.packager, unpacking again on every call.
 */
package com.newland.me.emv;

import com.newland.me.cmd.converter.ByteArrayConverter;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.InstructionField;
import com.newland.mtypex.packet.ResponseEntity;

@ResponseEntity
public final class CardTransInfo extends AbstractResponse {
	@InstructionField(name = "交易相关数据", maxLen = 1024, index = 0, serializer = ByteArrayConverter.class)
	private byte[] transData;

	public final EmvTransInfo getTransInfo() {
		return (EmvTransInfo) CardTransPackagers.packager.unpack(transData, EmvTransInfo.class,null);
	}
}
