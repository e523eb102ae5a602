/*
 * Holds a response's transaction bytes, up to 1024, in params and turns them into an EmvTransInfo
 * with TransInfoPackagers.packager on each getTransInfo call; nothing is cached.
 */
package com.newland.me.emv;

import com.newland.me.cmd.converter.ByteArrayConverter;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.InstructionField;
import com.newland.mtypex.packet.ResponseEntity;

/**
 * 交易相关信息
 */
@ResponseEntity
public final class TransInfoHolder extends AbstractResponse {
	@InstructionField(name = "交易相关数据", maxLen = 1024, index = 0, serializer = ByteArrayConverter.class)
	private byte[] params;

	public final EmvTransInfo getTransInfo() {
		return (EmvTransInfo) TransInfoPackagers.packager.unpack(params, EmvTransInfo.class,null);
	}

}
