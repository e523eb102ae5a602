/*
 * Public entry point that forwards every call to the CommandMachine obtained in the constructor.
 * Connection calls (search, open, close, disconnect) pass straight through, and the asynchronous
 * opens run on a new thread that reports back on the main looper. Each device operation builds a
 * command from the command2 package and stores its arguments in that command's fields. It sets
 * both listener and callback to the caller's listener, then queues the command with addCommand,
 * and the result arrives later through that listener. Connection-control methods are synchronized
 * on this instance; isConnected, breakOpenProcess and all command-queuing methods are not.
 */
package com.landicorp.command;

import android.content.Context;

import com.landicorp.command2.ByteCommand;
import com.landicorp.command2.ByteRawCommand;
import com.landicorp.command2.ByteValueCommand;
import com.landicorp.command2.DeviceInfoCommand;
import com.landicorp.command2.FlagCommand;
import com.landicorp.command2.FrequencyCommand;
import com.landicorp.command2.HexResponseCommand;
import com.landicorp.command2.KeyValueCommand;
import com.landicorp.command2.MapCommand;
import com.landicorp.command2.PlainCommand;
import com.landicorp.command2.PrefixedPayloadCommand;
import com.landicorp.command2.RawDataCommand;
import com.landicorp.command2.ReadCardInfoCommand;
import com.landicorp.command2.ResetCommand;
import com.landicorp.command2.StringResponseCommand;
import com.landicorp.command2.TimeCommand;
import com.landicorp.command2.TlvBytesCommand;
import com.landicorp.command2.ZeroAddressCommand;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.Map;
import java.util.Set;

/**
 * 设备外部接口
 */

public class DeviceApi {

	/**
	 * 此常量标识库文件的版本.
	 */
	public final static String DEF_LIB_VERSION = "Kernel_V1.0.5_20170227";
	
	/**
	 * Package-visible so OpenDeviceThread and OpenDeviceWithParamsThread can reach it through
	 * their owner field.
	 */
	CommandMachine mCommandMachine = null;
	
	public DeviceApi(Context context){
		super();
		// Fetched once here; every later call on this instance goes through this same machine.
		mCommandMachine = CommandMachine.getInstance(context);
	}

	/**
	 * 设置日志输出级别
	 * 
	 * @param level 输出日志级别
	 */
	public synchronized void setLogLevel(int level){
		mCommandMachine.setDebugLevel2(level);
	}
	
	/**
	 * 搜索设备
	 */
	public synchronized void searchDevice(
			CommunicationManagerBase.DeviceSearchListener listener,
			boolean searchBluetoothPrinter,
			boolean searchBTMobilePOS,
			long timeout)
	{
		// Both flags and the timeout are passed on unchanged; their meaning and unit are set by
		// the machine's searchDevices.
		mCommandMachine.searchDevices(listener, searchBluetoothPrinter, searchBTMobilePOS, timeout);
	}

	/**
	 * 停止查找设备
	 */
	public synchronized void stopSearchDev(){
		mCommandMachine.stopSearch();
	}

	
	/**
	 * 取消当前命令
	 */
	public synchronized void cancelExchange(){
		mCommandMachine.cancelCommand();
	}

	/**
	 * 关闭与设备的链接
	 *
	 */
	public synchronized void closeDevice()
	{
		mCommandMachine.closeDevice();
	}

	/**
	 * 断开与设备的链接
	 *
	 */
	public synchronized void disconnectLink()
	{
		mCommandMachine.disconnectLink();
	}
	
	/**
	 * 是否成功连接到设备
	 */	
	public boolean isConnected(){
		return mCommandMachine.isConnected();
	}
	
	/**
	 * 获取库版本
	 * @return 库版本字符串
	 */
	public static String getLibVersion(){
		return DEF_LIB_VERSION;
	}
	
	/**
	 * 中断设备连接过程
	 * 
	 */
	public void breakOpenProcess(){
		// Not synchronized, so it can run while openDeviceSync holds this instance's lock.
		mCommandMachine.breakOpenProcess();
	}
	
	/**
	 * 连接设备(异步模式)
	 * @param deviceInfo 指定的连接目标设备
	 * @param listener 连接结果监听者
	 */
	public synchronized void openDevice(DeviceInfo deviceInfo , OpenDeviceListener listener){
		// Returns at once. The lock covers only starting the thread, and the listener later
		// receives exactly one of onSuccess or onFailure on the main thread.
		new OpenDeviceThread(this, deviceInfo, listener).start();
	}

	/**
	 * 连接设备(异步模式)
	 * 
	 * @param deviceInfo 指定的连接目标设备
	 * @param listener 连接结果监听者
	 */
	public synchronized void openDevice(final DeviceInfo deviceInfo, int retry, int timeout, final OpenDeviceListener listener){
		// The retry count travels to the thread as its openMode and then on to
		// openDeviceWithTimeouts.
		new OpenDeviceWithParamsThread(this, deviceInfo, retry, timeout, listener).start();
	}
	
	/**
	 * 阻塞式打开设备
	 * @param deviceInfo 指定的连接目标设备
	 */
	public synchronized boolean openDeviceSync(DeviceInfo deviceInfo){
		// This blocks the caller while holding this instance's lock, so other synchronized methods
		// such as cancelExchange and closeDevice wait until the open finishes.
		return mCommandMachine.openDevice(deviceInfo);
	}
	
	/**
	 * 阻塞式打开设备
	 * @param deviceInfo 设备信息
	 */
	public synchronized boolean openDeviceSync(DeviceInfo deviceInfo, int retry, int timeout){
		return mCommandMachine.openDeviceWithTimeouts(deviceInfo, retry, timeout);
	}
	
	/**
	 * 执行命令(异步模式)
	 * @param commandBase 用于指定请求的命令
	 */
	public void execCommand(final CommandBase commandBase){
		// Nothing is added to the command here, so the caller must set its listener first;
		// parseResponse calls listener.onError on its error paths.
		mCommandMachine.addCommand(commandBase);
	}
	
	/**
	 * 获取设备信息
	 * @param listener 监听结果
	 */
	public void getDeviceInfo(final DeviceInfoListener listener) {
		// Every helper below sets both listener and callback to the same object before queuing,
		// and queuing returns without waiting for the device.
		ReadCardInfoCommand command = new ReadCardInfoCommand(); 
		command.listener = listener; 
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}

	/**
	 * 获取日期时间
	 * @param listener 监听接口处理结果
	 */
	public void getDateTime(final DateTimeListener listener) {
		StringResponseCommand command = new StringResponseCommand();
		command.listener = listener;
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}
	
	/**
	 * 设置日期时间
	 * @param time 日期时间
	 * @param listener 监听接口处理结果
	 */
	public void setDateTime(final String time, final SetDateTimeListener listener) {
		TimeCommand command = new TimeCommand();
		// The time text is stored as given; no format check happens here.
		command.timeText = time;
		command.listener = listener;
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}
	
	/**
	 * 加电获取IC卡片信息
	 * @param cardType 卡片类型
	 * @param listener 监听接口处理结果
	 */
	public void powerUpICCard(final byte cardType, final PowerUpListener listener) {
		HexResponseCommand command = new HexResponseCommand();
		// The card type goes into a field whose name differs for each command class; here it is
		// commandCode4, and for power-down it is commandCode3.
		command.commandCode4 = cardType;
		command.listener = listener;
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}
	
	/**
	 * 下电并关闭IC卡工作电源
	 * @param cardType 卡片类型
	 * @param listener 监听接口处理结果
	 */
	public void powerDownICCard(final byte cardType, final PowerDownListener listener) {
		ByteCommand command = new ByteCommand();
		command.commandCode3 = cardType;
		command.listener = listener;
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}
	
	/**
	 * 发送APDU命令
	 * @param cardType 卡片类型
	 * @param apdu APDU命令
	 * @param listener 监听接口处理结果
	 */
	public void sendAPDU(byte cardType, byte[] apdu, SendApduListener listener) {
		TlvBytesCommand command = new TlvBytesCommand();
		command.commandCode6 = cardType;
		command.payload = apdu;
		command.listener = listener;
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}
	
	/**
	 * sel78写页
	 * @param pageIndex 页号
	 * @param dataToWrite 页数据
	 * @param listener 监听接口处理结果
	 */
	public void sel78WritePage(byte pageIndex, byte[] dataToWrite, Sel78WriteListener listener){
		PrefixedPayloadCommand command = new PrefixedPayloadCommand();
		// The page index and the page data are kept in separate fields of the command.
		command.prefix2 = pageIndex;
		command.payload = dataToWrite;
		command.listener = listener;
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}
	
	/**
	 * sel78读页
	 * @param page2Read 页号
	 * @param listener 监听接口处理结果
	 */
	public void sel78ReadPage(byte page2Read, Sel78ReadListener listener){
		ByteRawCommand command = new ByteRawCommand();
		command.subCommand = page2Read;
		command.listener = listener;
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}
	
	/**
	 * 设置个性化参数
	 * @param params 参数值
	 * @param listener 监听接口处理结果
	 */
	public void setPersonalParams(PersonalParams2 params, final SetParamsListener listener){
		DeviceInfoCommand command = new DeviceInfoCommand();
		// The parameter object is stored in the field named deviceInfo.
		command.deviceInfo = params;
		command.listener = listener;
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}
	
	/**
	 * 设置TLV标签数据
	 * @param tlvs 参数值
	 * @param listener 监听接口处理结果
	 */
	public void setTLVtagsData(Map tlvs, final SetTlvListener listener){
		MapCommand command = new MapCommand();
		// The whole map is handed over; no tag or value check happens here.
		command.entries = tlvs;
		command.listener = listener;
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}
	
	/**
	 * 获取TLV标签数据
	 * @param keys 标签列表
	 * @param listener 监听接口处理结果
	 */
	public void getTLVtagsData(Set keys, TlvDataListener listener) {
		KeyValueCommand command = new KeyValueCommand();
		command.keys = keys;
		command.listener = listener;
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}
	
	/**
	 * 绑定表带
	 * @param arrayBandID 表带ID
	 * @param listener 监听接口处理结果
	 */
	public void bindBand(byte[] arrayBandID,final BindBandListener listener){
		ResetCommand command = new ResetCommand(); 
		command.payload = arrayBandID;
		command.listener = listener;
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}
	
	/**
	 * 圈存 .
	 * @param flushData 圈存请求数据
	 * @param listener 监听接口处理结果
	 */
	public void flushBalance(byte[] flushData, final FlushBalanceListener listener){
		PlainCommand command = new PlainCommand(); 
		command.payload = flushData;
		command.listener = listener;
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}

	/**
	 * 读文件/记录
	 * @param listener 监听接口处理结果
	 */
	public void readFileOrRecords(byte responseType, boolean needSuccessCode, byte[] payload, ReadFileListener listener){
		FlagCommand command = new FlagCommand(); 
		// The payload, the response type and the success-code flag are each stored in their own
		// field before queuing.
		command.rawData = payload;
		command.commandCode5 = responseType;
		command.flagEnabled = needSuccessCode;
		command.listener = listener;
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}
	
	/**
	 * 删除文件/记录
	 * @param tagName 文件/记录 标签名.
	 * @param listener 监听接口处理结果
	 */
	public void delFileOrRecords(byte tagName, DelFileListener listener){
		FrequencyCommand command = new FrequencyCommand(); 
		// The tag byte is stored in commandCode2.
		command.commandCode2 = tagName;
		command.listener = listener;
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}
	
	/**
	 * 发送裸命令
	 * @param rawData 用户数据
	 * @param listener 监听接口处理结果
	 */
	public void sendRawCommand(byte[] rawData, SendRawListener listener){
		ZeroAddressCommand command = new ZeroAddressCommand(); 
		// The outgoing user data is stored in the command's field named response.
		command.response = rawData;
		command.listener = listener;
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}
	
	/**
	 * 设置系统电源.
	 * @param rawData 电源参数
	 * @param listener 监听接口处理结果
	 */
	public void setSystempPower(byte rawData, SetPowerListener listener){
		ByteValueCommand command = new ByteValueCommand();
		// The single power parameter byte is stored in commandCode7.
		command.commandCode7 = rawData;
		command.listener = listener;
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}
	
	/**
	 * 循环数据测试.
	 * @param rawData 待测试的原始数据
	 * @param listener 监听接口处理结果
	 */
	public void cycleDataTest(byte[] rawData, CycleDataTestListener listener){
		RawDataCommand command = new RawDataCommand();
		command.rawData = rawData;
		command.listener = listener;
		command.callback = listener;
		mCommandMachine.addCommand(command);
	}
}
