/*
 * Decodes capability flags from a device feature byte array by testing single bits of its fourth
 * byte, while the extra flags are fixed constants that ignore the input. Each flag is computed
 * once in the constructor, so later changes to the array are not reflected in the fields.
 */
package com.landicorp.command2;

public class FeatureSupport {

	private byte[] featureBytes;
	
	/**
	 * If the specified bit is '1', that means support this capability
	 */
	public boolean bluetoothSupport;// 是否支持蓝牙
	public boolean bluetoothLeSupport;// 是否支持蓝牙低功耗
	public boolean heartRateSupportA;//是否支持心率
	public boolean heartRateSupportB;//是否支持心率
	public boolean seModuleSupport;	//是否带SE模块
	public boolean gyroscopeSupport;//是否有陀螺仪
	public boolean extraFeature1;//备用为1
	public boolean extraFeature2;//备用为1
	public boolean extraFeature3;//备用为1
	public boolean extraFeature4;//备用为1
	public boolean extraFeature5;//备用为0
	public boolean extraFeature6;//备用为1
	public boolean extraFeature7;//备用为0

	public FeatureSupport(byte[] bytes) {
		this.featureBytes = bytes;
		gyroscopeSupport = testBit(4, 6);//第4个字节的第六个Bit
		bluetoothLeSupport = testBit(4, 5);
		seModuleSupport = testBit(4, 4);
		heartRateSupportB = testBit(4, 3);
		heartRateSupportA = testBit(4, 2);
		bluetoothSupport = testBit(4, 1);
		extraFeature1=true;
		extraFeature2=true;
		extraFeature3=true;
		extraFeature4=true;
		extraFeature5=false;
		extraFeature6=true;
		extraFeature7=false;
	}
	
	//检查某Bit位是否为1
	private boolean testBit(int byteNumber, int bitNumber) {
		// Both numbers are 1-based and the shift binds looser than the minus, so testBit(4, 6)
		// tests featureBytes[3] & 0x20; the array needs at least byteNumber entries.
		return (featureBytes[byteNumber - 1] & (byte) (1 << bitNumber - 1)) != 0;
	}


	@Override
	public String toString() {
		// Builds one labelled line per capability group, with both Bluetooth flags on one line and
		// both heart-rate flags on another.
		StringBuilder builder = new StringBuilder();
		builder.append("是否支持蓝牙：")
				.append(bluetoothSupport ? "" : "")
				.append(bluetoothLeSupport ? "" : "").append("\n");
		builder.append("是否支持心率：")
				.append(heartRateSupportA ? "" : "")
				.append(heartRateSupportB ? "" : "").append("\n");
		builder.append("是否带SE模块：")
				.append(seModuleSupport ? "" : "").append("\n");
		builder.append("是否有陀螺仪").append(gyroscopeSupport ? "" : "")
		.append("\n");
		return builder.toString();
	}

}
