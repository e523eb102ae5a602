/*
 * Holds one ModeConfig for the Bluetooth link and stores it to, or reads it from, XML through a
 * loader whose element name is "bluetooth". copy, toString, load and save lock the instance, while
 * getConfig returns the live object without locking.
 */
package com.landicorp.bluetooth.comm;

/**
* 蓝牙通信配置参数管理器,封装通信配置参数加载保存
*/
public class BluetoothConfig implements Cloneable
{
	private ModeConfig  config  = null;				//配置实例
	private CommParamLoader2 paramLoader = new CommParamLoader2("bluetooth");		//配置XML加载器
	

	/**
	 * Returns a copy made by copy(), with its own copy of the config.
	 */
	@Override
	public Object clone()
	{
		return copy();
	}
	/**
	* 初始化参数--无参构造
	*/

	public BluetoothConfig()
	{
		config = new ModeConfig();
	}
	
	public BluetoothConfig(ModeConfig parameter)
	{
		if ( parameter != null )
		{
			this.config = parameter;
		}
		else
		{
			// With null, toString() returns an empty string and saveConfig() returns false until a
			// load succeeds.
			this.config = null;
		}
	}

	public ModeConfig getConfig()
	{
		return this.config;
	}

	@Override
	public synchronized String toString()
	{
		String ret = "";

		if ( config != null )
		{
			ret += config.toString();
		}

		return ret;
	}

	
	public synchronized BluetoothConfig copy()
	{
		BluetoothConfig ret = null;
		
		try
		{
			// The clone shares the paramLoader reference; only config gets its own copy below.
			ret = (BluetoothConfig)super.clone();

			if ( config != null )
			{
				ret.config = this.config.copy();
			}
			else
			{
				ret.config = null;
			}
		}
		catch(CloneNotSupportedException e)
		{
			e.printStackTrace();
		
			ret = null;
		}
		
		return ret;
	}
	
	
	/**
	* 加载XML文件，并配置参数
	* @param xmlPath xml文件路径
	*@return 加载是否成功 
	*
	*/
	public synchronized boolean loadConfig(String xmlPath)
	{
		// A failed load stores null here and drops any earlier config; a loaded object of another
		// class makes this cast throw ClassCastException.
		this.config = (ModeConfig)this.paramLoader.load(xmlPath);
		
		return (this.config != null);
	}
	
	
	/**
	* 保存配置参数到XML
	*@param xmlPath xml路径
	*/
	public synchronized boolean saveConfig(String xmlPath)
	{
		if ( config == null )
		{
			return false;			//无可保存参数
		}
		
		return this.paramLoader.save(xmlPath, this.config);
	}
}
