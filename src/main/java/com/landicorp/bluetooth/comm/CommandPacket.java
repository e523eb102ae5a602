/*
 * Collects the fields of one outgoing command and serializes them into a byte array in a fixed
 * order. Sum and tail are written exactly as they were set; nothing here computes the checksum.
 */
package com.landicorp.bluetooth.comm;

import java.util.List;

//该类提供命令组包功能
public class CommandPacket {
	private byte command;//命令类型 1个字节
	private byte tail;//包尾 1个字节
	private int sequence;  // 命令号 2个字节
	private short param;   // 参数 2个字节
	private byte subCommand;// 子命令 1个字节
	private byte   sum;    // 校验和
	private List   payload;// 数据域
	private List   extra;
	
	
	public CommandPacket()
	{
		command = 0x00;
		tail = 0x00;
		sequence = 0x00;
		param = 0x0000;
		subCommand=0x00;
		sum=0x00;
		payload = null;
	}
	
	
	public byte getSubCommand() {
		return subCommand;
	}


	public void setSubCommand(byte subCommand) {
		this.subCommand = subCommand;
	}


	public int getSequence() {
		return sequence;
	}


	public void setSequence(int sequence) {
		this.sequence = sequence;
	}


	public short getParam() {
		return param;
	}


	public void setParam(short param) {
		this.param = param;
	}


	public void setSum(byte sum) {
		this.sum = sum;
	}


	public void setCommand(byte command)
	{
		this.command =command;
	}
	
	public  void setTail(byte tail){
		this.tail =tail;
	}
	
	public void setExtra(List payit)
	{
		this.extra=payit;
	}
	
	/**
	 * 设置命令数据项
	 * @param payit 要发往终端的数据项
	 */
	
	public void setPayload(List payit)
	{
		this.payload=payit;
	}
	
	
	/**
	 * 将命令包转成字节数组
	 * @return 转换后得到的字节数组
	 */
	public byte[] toBytes()
	{
		int extraLen=0;
		int len;
		byte tmp[];
		if(extra!=null)
			extraLen=extra.size();
		len=0 + extraLen;
		if(payload!=null)
			len+=payload.size();
		int startA = 0; 
		 
		// Length is 8 fixed bytes (command, subCommand, two sequence bytes, two param bytes, sum,
		// tail) plus the payload and extra sizes. For example, 3 payload bytes and no extra give
		// 11 bytes.
		len=len+8;
		tmp = new byte[len];
		tmp[startA++] = command;
		tmp[startA++] = subCommand;
		// Only the low 16 bits of sequence are sent, high byte first: 0x1234 gives 0x12 then 0x34,
		// and 0x10005 also goes out as 0x00 0x05.
		tmp[startA++] = (byte) ((sequence >> 8)&0x00FF);       // 高字节在前
		tmp[startA++] = (byte) (sequence&0x00FF);
		tmp[startA++] = (byte) ((param >> 8)&0x00FF);       // 短整型的右移 
		tmp[startA++] = (byte) (param&0x00FF);
		// 数据域  是否有数据的判断 
		if (payload != null)
		{
			for (int i = 0; i < payload.size(); i++)
			{
				// Each list element must be a Byte; any other type throws ClassCastException.
				tmp[startA++] = (Byte) payload.get(i);
			}
		}
		
		// Sum and tail follow the payload, and any extra bytes come after the tail.
		tmp[startA++] = sum;
		tmp[startA++] = tail;
		//赋值其他数据域--
		if(extra!=null)
		{
			for (int i = 0; i < extra.size(); i++)
			{
				tmp[startA++] = (Byte) extra.get(i);
			}
		}
		
		return tmp;
	}
	

}
