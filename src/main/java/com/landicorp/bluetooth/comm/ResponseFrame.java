package com.landicorp.bluetooth.comm;

import java.util.List;

/**
 * 通信回应帧
 */

public class ResponseFrame {
	private int status;			// 通信状态
	private byte kind;			// 回应帧的类型
	private List items;			// 有效数据项
	
	
	/**
	 * 自定义回应帧
	 * @param kind 回应帧类型
	 * @param items 有效数据项
	 */
	public ResponseFrame(byte kind, List items)
	{
		// Kinds 65 and 78 (ASCII 'A' and 'N') always get a null item list, whatever is passed in.
		this.kind = kind;
		if(this.kind==65||this.kind==78)  //清空items
			this.items=null;
		else
			this.items = items;
	}
	
	
	/**
	 * 默认回应帧
	 */
	public ResponseFrame()
	{
		// The default frame is kind 65 with no items. status stays 0 until setStatus is called.
		this.kind = 65;
		this.items = null;
	}
	
	
	/**
	 * 获得回应帧的类型
	 * @return byte 回应帧的类型
	 */
	public byte getKind()
	{
		return this.kind;
	}
	
	
	/**
	 * 获得响应数据
	 * @return List 返回的数据项
	 */
	public List getItems()
	{
		return this.items;
	}
	
	 public  int  getStatus(){
		 return  status;
	}
	 public void setStatus(int status){
		 this.status = status;
	}
}
