/*
 * Turns a fixed 8-byte slot-status response into a map from card slot to slot state, with one
 * entry per byte position.
 */
package com.newland.me.iccard;

import com.newland.me.cmd.converter.ByteArrayConverter;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardSlotState;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.InstructionField;
import com.newland.mtypex.packet.ResponseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 卡槽状态解析器
 */
@ResponseEntity
public class SlotStateParser extends AbstractResponse {
	
	@InstructionField(name = "卡状态State",maxLen = 8,index = 0,fixLen = 8, serializer = ByteArrayConverter.class)
    private byte[] responseArr;
	
	/**
	 * Positions 0 to 5 map to IC1 through IC6 and position 6 maps to SE; any other position, such
	 * as the eighth byte at 7, yields null.
	 */
	private ICCardSlot slotForIndex(int i) {
		ICCardSlot slot = null;
		switch (i) {
		case 0:
			slot = ICCardSlot.IC1;
			break;
		case 1:
			slot = ICCardSlot.IC2;
			break;
		case 2:
			slot = ICCardSlot.IC3;
			break;
		case 3:
			slot = ICCardSlot.IC4;
			break;
		case 4:
			slot = ICCardSlot.IC5;
			break;
		case 5:
			slot = ICCardSlot.IC6;
			break;
		case 6:
			slot = ICCardSlot.SE;
			break;
		default:
			break;
		}
		return slot;
	}

	/**
	 * Codes other than 0x00, 0x01 and 0x02 give null rather than an error.
	 */
	private ICCardSlotState stateForCode(byte code) {
		ICCardSlotState state = null;
		switch (code) {
		case 0x00:
			state = ICCardSlotState.NO_CARD;
			break;
		case 0x01:
			state = ICCardSlotState.CARD_INSERTED;
			break;
		case 0x02:
			state = ICCardSlotState.CARD_POWERED;
			break;
		default:
			break;
		}
		return state;
	}

	/**
	 * Example: bytes 01 00 02 at the start give IC1 CARD_INSERTED, IC2 NO_CARD and IC3
	 * CARD_POWERED. Byte 7 is stored under a null key, which HashMap allows.
	 */
	public Map getSlotStates() {
		Map map = new HashMap();
		for (int i = 0; i < responseArr.length; i++) {
			map.put(slotForIndex(i), stateForCode(responseArr[i]));
		}
		return map;
	}
}
