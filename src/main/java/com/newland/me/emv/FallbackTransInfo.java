/*
 * Response entity whose single byte field, up to 1024 bytes, is decoded into an EmvTransInfo by
 * FallbackPackagers.packager each time getTransInfo is called.
 */
package com.newland.me.emv;

import com.newland.me.cmd.converter.ByteArrayConverter;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.InstructionField;
import com.newland.mtypex.packet.ResponseEntity;

@ResponseEntity
public class FallbackTransInfo extends AbstractResponse {
    @InstructionField(name = "交易相关数据", maxLen = 1024, index = 0, serializer = ByteArrayConverter.class)
    private byte[] transData;

    public EmvTransInfo getTransInfo() {
        return (EmvTransInfo) FallbackPackagers.packager.unpack(transData, EmvTransInfo.class,null);
    }
}
