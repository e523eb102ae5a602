/*
 * Holds one filter rule: a CLA byte, an INS byte and an ordered list of data blocks that
 * ApduFilter compares with a command's data part.
 */
package cn.com.melrevik.script.core;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * 过滤策略
 */
public class FilterPolicy {
	private byte cla;
	/**
	 * Both bytes start at 0. The only setters are clearCla, which sets CLA to 0, and resetIns,
	 * which sets INS to 0xA4 (-92).
	 */
	private byte ins;
	private List responses;

	public FilterPolicy() {
		this.responses = new ArrayList();
	}

	/**
	 * getCla: 获取CLA字段
	 */
	public final byte getCla() {
		return this.cla;
	}

	/**
	 * addResponse: 添加用于匹配APDU数据部分的过滤数据
	 */
	public final void addResponse(byte[] paramArrayOfByte) {
		try {
			this.responses.add(paramArrayOfByte);
		} catch (PolicyException localPolicyException) {
		}
	}

	/**
	 * clearCla: 清除CLA字段
	 */
	public final void clearCla() {
		try {
			this.cla = 0;
		} catch (PolicyException localPolicyException) {
		}
	}

	/**
	 * getIns: 获取INS字段
	 */
	public final byte getIns() {
		return this.ins;
	}

	/**
	 * resetIns: 将INS字段设为SELECT(0xA4)
	 */
	public final void resetIns() {
		try {
			this.ins = -92;
		} catch (PolicyException localPolicyException) {
		}
	}

	/**
	 * getResponses: 获取过滤数据
	 */
	public final byte[][] getResponses() {
		byte[][] arrayOfByte = null;
		try {
			// The zero-length byte[0][0] only supplies the array type. toArray returns a new array
			// in insertion order, which is empty when no data was added.
			arrayOfByte = (byte[][]) this.responses
					.toArray((byte[][]) Array.newInstance(byte.class, new int[] { 0, 0 }));
		} catch (PolicyException localPolicyException) {
		}
		return arrayOfByte;
	}
}
