package cn.com.melrevik.cube.util.os;

import cn.com.melrevik.cube.util.IDataSender;

/**
 * Jni层C语言本地库为JAVA层所提供的对外方法类。
 */
public class CubeDriverJni
{
	public static String nativeVersion = "";

	protected static String libraryName = "cube-jni";
	private static boolean loaded = false;

	/**
	 * Runs once per class load; a missing native library leaves loaded false instead of failing
	 * class initialisation.
	 */
	static
	{
		try
		{
			System.loadLibrary(libraryName);
			// The native side is initialised right after loading, before any instance exists, so
			// every instance sees the same sample rates and wait time.
			CubeDriverJni.init(44100, 44100, 0, 200);
			loaded = true;
		}
		catch (UnsatisfiedLinkError unsatisfiedLinkError)
		{
			// 因为没有你需要的Native文件,会抛出异常
			try
			{
				// The link error is swallowed and only a stack trace is printed; callers learn of
				// the failure through getInstance returning null.
				throw new Exception("could not load native library");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private static boolean isLoaded()
	{
		return loaded;
	}

	private static CubeDriverJni instance = null;

	/**
	 * 类的构造函数，为私有属性，这样只能通过单例模式创建一个类对象。
	 */
	private CubeDriverJni()
	{

	}

	/**
	 * 获取单例对象
	 * 
	 * @return 单例对象的引用，本地库未加载时为null。
	 */
	public static CubeDriverJni getInstance()
	{
		// Not synchronized, so two threads calling at once may each create an instance.
		if (instance == null)
		{
			if (isLoaded())
			{
				instance = new CubeDriverJni();
			}
			else
			{
				System.err.println("Cube-Jni Lib Load Failed!");
			}
		}
		return instance;
	}

	native int[] communicationTest(IDataSender dataSender);

	/**
	 * 执行通讯测试，用于获取通讯参数
	 * 
	 * @return 测试结果，结果无效时为null
	 */
	public final SpeedData measureSpeed(IDataSender dataSender)
	{
		SpeedData speedData = null;

		// The native call may return null, and then null is returned.
		int[] testResult = communicationTest(dataSender);
		if (testResult != null)
		{
			speedData = new SpeedData();
			// Only a result of exactly 10 values is accepted; any other length also yields null.
			if (testResult.length == 10)
			{
				speedData.setValues(testResult);
			}
			else
			{
				speedData = null;
			}
		}
		return speedData;
	}

	/**
	 * 执行指令发送
	 * 
	 * @return 执行结果
	 */
	public native byte[] execute(IDataSender dataSender, byte[] cmd);

	/**
	 * 执行指令发送
	 * 
	 * @param dataSender 数据发送接口
	 * @param cmd 需要发送的指令
	 * @param type 指令类型
	 * @return 设备返回
	 */
	public native byte[] executeExt(IDataSender dataSender, byte[] cmd, int type);

	public native boolean setSpeedParam(byte[] key);

	public native byte[] getSpeedParam();

	/**
	 * 测试通讯模块是否正常
	 * 
	 * @param dataSender 数据发送接口
	 * @param cmd 需要发送的指令
	 * @return 通讯是否正常
	 */
	public native boolean echo(IDataSender dataSender, byte[] cmd);

	/**
	 * 放弃正在发送的指令
	 * 
	 * @return 释放结果
	 */
	public native boolean giveUp();

	/**
	 * 获取上个指令的错误码
	 * 
	 * @return 错误码
	 */
	public native int getLastError();

	/**
	 * No wrapper checks the result here; callers must handle a null or empty array themselves.
	 */
	public native byte[] processCmd(IDataSender dataSender, byte[] cmd, int type, int timeout);

	/**
	 * 压入接收到的音频数据
	 * 
	 * @param data 音频数据
	 * @return 压入结果
	 */
	public native int pushData(short[] data);

	/**
	 * 初始化Dongle设备
	 * 
	 * @param outSampleRate 发送采样频率
	 * @param inSampleRate 接受采样频率
	 * @param s2pMode 模式
	 * @param waitTime 等待时间
	 * @return 初始化结果
	 */
	public static native int init(int outSampleRate, int inSampleRate, int s2pMode, int waitTime);
}
