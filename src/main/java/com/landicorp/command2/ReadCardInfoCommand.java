/*
 * Reads device identity data: the reply is parsed as TLV, each string field present is decoded as
 * US-ASCII into a DeviceInfoData, a device type byte and feature bytes are decoded separately, and
 * the result goes to the listener. Fields whose tag is absent stay at their DeviceInfoData
 * defaults.
 */
package com.landicorp.command2;

import com.landicorp.command.CommandBase;
import com.landicorp.command.DeviceInfoListener;
import com.landicorp.util.BERTLV;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class ReadCardInfoCommand extends CommandBase {

	public DeviceInfoListener callback = null;;

	public ReadCardInfoCommand() {
		super("");
		this.setCla((byte) 0x00);
		this.setIns((byte) 0x00);
	}

	@Override
	protected void onSuccess() {
		Hashtable<String, BERTLV> data = this.parseTlv();
		DeviceInfoData deviceInfo = new DeviceInfoData();
		
		BERTLV b = data.get("");
		if (b != null) {
			// US-ASCII is a charset every Java platform must support, so these catch blocks only
			// print a stack trace and are not expected to run.
			try {
				deviceInfo.productName = new String(b.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		b = data.get("");
		if (b != null) {
			try {
				deviceInfo.vendorName = new String(b.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		b = data.get("");
		if (b != null) {
			try {
				if(b.getValueBytes()!=null){
				deviceInfo.hardwareVersion = new String(b.getValueBytes(), "US-ASCII");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		b = data.get("");
		if (b != null) {
			try {
				deviceInfo.firmwareVersion = new String(b.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		b = data.get("");
		if (b != null) {
			try {
				deviceInfo.serialNumber = new String(b.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		b = data.get("");
		if (b != null) {
			try {
				deviceInfo.bootVersion = new String(b.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		b = data.get("");
		if (b != null) {
			try {
				deviceInfo.appVersion = new String(b.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		b = data.get("");
		if (b != null) {
			try {
				deviceInfo.kernelVersion = new String(b.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		b = data.get("");
		if (b != null) {
			try {
				deviceInfo.modelName = new String(b.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		b = data.get("");
		if (b != null&&b.getValueBytes()!=null&&b.getValueBytes().length>0) {
			// The first value byte is rendered as a signed decimal, so 0x85 becomes "-123" and
			// 0x05 becomes "5".
			deviceInfo.deviceType = String.valueOf(b.getValueBytes()[0]);//自定义定义TLV,无法转换ascii
		}
		b = data.get("");
		if (b != null&&b.getValueBytes()!=null&&b.getValueBytes().length>0) {//当有该TLV标签存在，但TLV长度为0时，跳过该次检查
			deviceInfo.featureSupport = new FeatureSupport(b.getValueBytes());
		}
		// Without usable feature bytes, four zero bytes are decoded, so every bit-tested flag is
		// false while the fixed extra flags keep their constant values.
		if(deviceInfo.featureSupport==null){
			deviceInfo.featureSupport = new FeatureSupport(new byte[4]);
		}
		// The TLV is decoded fully even when no callback is set.
		if (callback != null) {
			callback.onDeviceInfo(deviceInfo);
		}
	}

}
