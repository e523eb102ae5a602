/*
 * Builds and parses framed packets laid out as 0x55 0xAA, type, version, length low and high,
 * package id, data, XOR checksum, 0xCC 0x33. The length field counts the data plus the checksum
 * byte, so a frame is length + 9 bytes. packProtocol builds type 0x51 requests and packResponse
 * builds replies. unpackProtocol reads 0x41 and 0x45 replies, and unpackageRequest reads 0x51
 * requests. Every call first clears hBuffer, so getBuffer reflects only the latest call on the
 * instance.
 */
package com.fenvetix.lphone.protocol;

import com.fenvetix.lphone.util.CorresponseUtil;
import com.fenvetix.lphone.util.Logger;

public class HandleProtocol {
	public static final String TAG = "handleprotocol";
	
	private static Logger log = Logger.getInstace();
	
	private byte[] hBuffer;
	
	
	/**
	 * 组包
	 * @param cmdVersion
	 * @param packageIds
	 * @param cmdData
	 * @return
	 */
	public byte[] packProtocol(byte cmdVersion, byte packageIds, byte[] cmdData){
		hBuffer = null;
		log.print(TAG, cmdVersion+"包长度"+CorresponseUtil.packageId);
		
		//包长度
		int nlen = 0;
			
		if(cmdData != null && cmdData.length > 0)
			nlen = cmdData.length;
		// Ten bytes of framing surround the data. For example, two data bytes give a 12-byte frame
		// with length bytes 3 and 0, checksum at index 9 and terminator at 10 and 11.
		byte[] cmd = new byte[nlen + 7 + 3];

		cmd[0] = (byte) 0x55;
		cmd[1] = (byte) 0xaa;
		cmd[2] = 0x51;
		cmd[3] = cmdVersion;
		cmd[4] = (byte) (nlen + 1 & 0xff);
		cmd[5] = (byte) (nlen + 1 >> 8 & 0xff);
		cmd[6] = packageIds;
		
		byte checkNum;
	
		// The checksum starts at the type byte, skipping 0x55 0xAA, and then folds in every data
		// byte.
		checkNum = (byte) (cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5] ^cmd[6]);
		if (nlen > 0){
			for (int i = 0; i < cmdData.length; i++) {
				cmd[7 + i] = cmdData[i];
				checkNum ^= cmdData[i];
			}
		}
			
		cmd[7 + nlen] = checkNum;
		cmd[8 + nlen] = (byte) 204;
		cmd[9 + nlen] = (byte) 51;
		String strCmd = CorresponseUtil.bcdBytes2Str(cmd);
		log.print("handleProtocol", "请求报文:"+strCmd);
		return cmd;
	}
	
	/**
	 * 解析正确应答的处理数据
	 * @param strData
	 * @return 解析结果
	 */
	public int unpackProtocol(byte[] strData) {
		int rc = 1;
		int dataLen = 1;
		hBuffer = null;
		
		String strCmd = CorresponseUtil.bcdBytes2Str(strData);
		log.print("handleProtocol", "解析报文:" + strCmd);
		int start = 0;
		// Scans for the first 0x55 0xAA pair. Reaching the last byte without one returns 1, and so
		// does an empty array, via the check after the loop.
		for (start = 0; start < strData.length; start++) {
			if(start + 1 >= strData.length)
				return rc;
			if (85 == strData[start] && 170 == (strData[start + 1] & 0xff)){
				if(start + 5 >= strData.length)
					return rc;
				
				// The length is little-endian: bytes 0x03 0x00 give 3, and start + 3 + 9 is then
				// the index just past the frame.
				dataLen = (strData[start + 5] << 8 & 0xff00) | (strData[start + 4] & 0xff);
				log.print("handleProtocol", "报文长度"+dataLen);
				if(start+dataLen+9 > 400)
					return rc;
				// A declared frame longer than the received bytes means the packet is still
				// arriving. 2 tells the caller to gather more, as documented on unpackageRequest.
				if(start+dataLen+9 > strData.length){
					// Returning 2 needs either end byte to differ from the terminator. The first
					// byte is masked because 0xCC is negative as a signed Java byte.
					if(204 != (strData[strData.length - 2] & 0xff) || 51 != strData[strData.length - 1])
					return 2;
				}
				break;
			}
		}
		if (start + dataLen + 9 > strData.length)
			return rc;
	
		log.print("handleprotocol", "起始符的位置" + start + "," + dataLen+"包长度"+strData.length);
		byte checkNum = (byte) (strData[start + 2] ^ strData[start + 3] ^ strData[start + 4] ^ strData[start + 5] ^ strData[start + 6]);// 校验码

		log.print("handleprotocol", strData[start + 2] + "," + strData[start + 3] + "," + strData[start + 4] + "," + strData[start + 5] + ","
				+ strData[start + 6]);
		// 0x41 is a success reply. rc becomes 0 only if the checksum matches; on a mismatch
		// hBuffer is nulled. With dataLen 1 there is no data and hBuffer stays null.
		if (65 == strData[start + 2]) {
			log.print("handleprotocol", "包类型ox41");
			// start + 10 + dataLen - 3 equals start + 7 + dataLen, the terminator position
			// packProtocol writes.
			int x = strData[start + 10 + dataLen - 3] & 0xff;
			if (204 == x	&& 51 == strData[start + 10 + dataLen - 2]) {
				if (dataLen > 1) {
					log.print("handleprotocol", "有应答参数");
					hBuffer = new byte[dataLen - 1];
					for (int i = 0; i < dataLen - 1; i++) {
						hBuffer[i] = strData[start + 7 + i];
						checkNum ^= strData[start + 7 + i];
					}
				}
				if(checkNum != strData[start + 7 + dataLen - 1]){
					log.print("handleprotocol", checkNum+"校验和不对" + strData[start + 7 + dataLen - 1]);
					hBuffer = null;
				} else {
					log.print("handleprotocol", "正确应答");
					rc = 0;
				}
			} else {
				log.print("handleprotocol", (strData[start + 10 + dataLen - 3] & 0xff) + "," + (start + 10+ dataLen - 3)+"终止符不对" + (start + 10+ dataLen - 2) +","+ strData[start + 10 + dataLen - 2]);
			}
		} else if (69 == strData[start + 2]) {
			// 0x45 is an error reply with a fixed 11-byte layout, and hBuffer gets bytes 6 and 7.
			// rc stays 1, so a valid error reply differs from a failed parse only by a non-null
			// getBuffer().
			log.print("handleprotocol", "包类型0x45");
			if (start + 10 < strData.length && 204 == (strData[start + 9] & 0xff) && 51 == strData[start + 10]) {
				checkNum = (byte) (strData[start + 7] ^ checkNum);
				if (checkNum != strData[start + 8]) {
					log.print("handleprotocol", "校验码不对");
					hBuffer = null;
				} else {
					hBuffer = new byte[2];
					hBuffer[0] = strData[start + 6];
					hBuffer[1] = strData[start + 7];
					log.print("handleprotocol", "错误应答");
				}
			} else {
				log.print("handleprotocol", "终止符不对");
			}
		}
		return rc;
	}
	
	/**
	 * 解析请求
	 * @param strData
	 * @param cmdCode
	 * @param previos
	 * @return  0 正确  1 错误 2 会继续接收下一个数据包
	 */
	public int unpackageRequest(byte[] strData,byte cmdCode,byte previos ){
		int rc = 0;
		int dataLen = 0;
		hBuffer = null;
		String strCmd = CorresponseUtil.bcdBytes2Str(strData);
		log.print("handleProtocol", "解析请求报文:" + strCmd);
		int start = 0;
		for(start = 0;start < strData.length;start++){
			if(start + 1 >= strData.length)
				return 1;
			if(85 == strData[start] &&
					170 == (strData[start+1]&0xff)){
				if(start + 5 >= strData.length)
					return 1;
				dataLen = (strData[start + 5] << 8 & 0xff00) | (strData[start + 4] & 0xff);
				if(start + dataLen + 9 > 400)
					return 1;
				if(start + dataLen + 9 > strData.length){
					if(204 != (strData[strData.length - 2] & 0xff) || 51 != strData[strData.length - 1])
						return 2;
				}
				break;
			}	
		}
		if(start + dataLen + 9 > strData.length)
			return 1;
		// Rejections leave rc 1 and hBuffer as {0, code}: 1 wrong type, 3 lower sequence, 4
		// command mismatch, 2 bad checksum. A bad terminator gives rc 1 with hBuffer null.
		if(81 != strData[start + 2]){
			log.print("handleprotocol", "包类型不正确");
			hBuffer = new byte[2];
			hBuffer[1] = 1;
			rc = 1;
		}else if((strData[start+3] & 0xff) < (previos & 0xff)){
			// Byte 3 is compared unsigned with previos, so 0x80 counts above 0x7F, and an equal
			// value passes.
			log.print("handleprotocol", "包序号重复");
			hBuffer = new byte[2];
			hBuffer[1] = 3;
			rc = 1;
		}else if(cmdCode != strData[start+6]){
			log.print("handleprotocol", "指令不可识别");
			hBuffer = new byte[2];
			hBuffer[1] = 4;
			rc = 1;
		}else{
			byte checkNum = (byte)(strData[start + 2]^strData[start+3]^strData[start+4]^strData[start+5]^strData[start+6]);
			if(204 == (strData[start+7+dataLen]&0xff) && 51 == strData[start+8+dataLen]){
				for(int i = 0;i<dataLen-1;i++)
					checkNum ^= strData[start+7+i];
				if(checkNum != strData[start+7+dataLen-1]){
					log.print("handleprotocol", (checkNum&0xff)+","+dataLen+"校验和不对说明数据有错" + (strData[start+7+dataLen-1]&0xff));
					hBuffer = new byte[2];
					hBuffer[1] = 2;
					rc = 1;
				}else{
					// hBuffer holds cmdCode followed by the dataLen bytes after the header, the
					// last of them the checksum. With dataLen 1 it stays null.
					if(dataLen > 1){
						hBuffer = new byte[dataLen+1];
						hBuffer[0] = cmdCode;
						for(int i = 0;i<dataLen;i++){
							hBuffer[1+i] = strData[start+7+i];
						}
					}
				}
				
			}else{
				log.print("handleprotocol", "终止符不正确");
				rc = 1;
			}
		}
		
		return rc;
	}
	
	public byte[] getBuffer(){
		return hBuffer;
	}
	
	
	/**
	 * 组响应包(回应包)
	 * @param cmdVersion
	 * @param packageIds
	 * @param packageType
	 * @param codetype
	 * @param cmdData
	 * @return
	 */
	public byte[] packResponse(byte cmdVersion, byte packageIds, byte packageType, byte codetype, byte[] cmdData){
		hBuffer = null;
		byte[] cmd = null;
		int j;
		// Type 0x45 ignores cmdData and carries only codetype at index 7 with length 2, the layout
		// unpackProtocol reads back.
		if(69 == packageType){
			cmd = new byte[11];
			cmd[4] = 2;
			cmd[5] = 0;
			cmd[7] = codetype;
			
		}else{
			
			j = 0;
			if(cmdData != null && cmdData.length > 0)
				j = cmdData.length;
			
			cmd = new byte[10+j];
			if(cmdData != null)
				System.arraycopy(cmdData, 0, cmd, 7, j);
			
			cmd[4] = (byte) (1+j & 0xFF);
			cmd[5] = (byte) (1+j >> 8 & 0xFF);
		}
		cmd[0] = (byte) 0x55;
		cmd[1] = (byte) 0xAA;
		cmd[2] = packageType;
		cmd[3] = cmdVersion;
		cmd[6] = packageIds;
		
		cmd[cmd.length - 3] = (byte) 0;
		// XOR of every byte from the type through the last data byte; for 0x45 that is indices 2
		// to 7, stored at 8.
		for (int i = 2; i < cmd.length - 3; i++) {
			cmd[cmd.length - 3] ^= cmd[i];
		}
		
		cmd[cmd.length - 2] = (byte)204;
		cmd[cmd.length - 1] = (byte)51;
		
		return cmd;
	}
}
