/*
 * Checked exception for communication failures that can carry a message and an integer error code
 * set after construction.
 */
package com.landicorp.bluetooth.comm;

/**
* 通信异常类，可携带错误码
*/
public class CommException extends Exception
{
	private int errorCode;

	/**
	 * 自定义代码
	 * @param code 错误代码
	 */
	public void setErrorCode(int code)
	{
		this.errorCode = code;
	}

	
	public CommException()
	{
		super();
	}
	
	
	/**
	* 自定义输出信息
	*/
	public CommException(String msg)
	{
		super(msg);
	}
}
