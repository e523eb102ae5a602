/*
 * Response entity carrying up to 1024 raw bytes that EmvPackagers.emvpackager can decode two ways,
 * as an EmvTransInfo or as an EmvCardInfo. Each getter unpacks the same bytes afresh on every
 * call, so no decoded result is kept.
 */
package com.newland.me.emv;

import com.newland.me.cmd.converter.ByteArrayConverter;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.InstructionField;
import com.newland.mtypex.packet.ResponseEntity;

/**
 * Emv交易数据
 */
@ResponseEntity
public final class EmvTransData extends AbstractResponse {
	@InstructionField(name = "交易相关数据", maxLen = 1024, index = 0, serializer = ByteArrayConverter.class)
	private byte[] transData;

	public final EmvTransInfo getTransInfo() {
		return (EmvTransInfo) EmvPackagers.emvpackager.unpack(transData, EmvTransInfo.class, null);
	}

	public final EmvCardInfo getCardInfo() {
		return (EmvCardInfo) EmvPackagers.emvpackager.unpack(transData, EmvCardInfo.class, null);
	}
}
