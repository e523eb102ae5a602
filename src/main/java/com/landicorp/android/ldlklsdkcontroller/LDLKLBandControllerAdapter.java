/*
 * Wraps an LDLKLBandControllerProxy and exposes band functions through it, mostly by passing calls
 * straight through. The proxy is built from the application context. setConnectParams must run
 * before connectBLEBlueTooth, because it supplies the Bluetooth address. The sitting reminder,
 * noon break and raise-to-wake settings are packed as zero-padded decimal digit strings, turned
 * into bytes from hex, and parsed back the same way by the matching getters. Display options are
 * an 8-character bit string over one flag byte, and setDisplayOptions starts from the current
 * flag. A card profile is written only when its embedded main name matches the expected name.
 */
package com.landicorp.android.ldlklsdkcontroller;

import android.content.Context;

import com.landicorp.android.landibandb3sdk.LDLKLBandControllerProxy;
import com.landicorp.android.landibandb3sdk.bean.LDAlarmClockRecord;
import com.landicorp.android.landibandb3sdk.bean.LDCalCalorieParameter;
import com.landicorp.android.landibandb3sdk.bean.LDCardScriptFile;
import com.landicorp.android.landibandb3sdk.bean.LDDeviceInfo;
import com.landicorp.android.landibandb3sdk.emv.bean.LDEMVAccountInfo;
import com.landicorp.android.landibandb3sdk.bean.LDPersonalInfo;
import com.landicorp.android.landibandb3sdk.bean.LDRestoreType;
import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.landibandb3sdk.bean.LDStepSize;
import com.landicorp.android.landibandb3sdk.emv.LDEMVTradeOperator;
import com.landicorp.android.landibandb3sdk.emv.LDGetEMVLogOperator;
import com.landicorp.android.landibandb3sdk.emv.interfaces.LDLKLEMVFlowListener;
import com.landicorp.android.landibandb3sdk.interfaces.LDUpdateFirmwareListener;
import com.landicorp.android.landibandb3sdk.utils.LDFileUtils;
import com.landicorp.lklB3.BluetoothConnectListener;
import com.landicorp.lklB3.ICCardSlot;
import com.landicorp.util.ByteUtils;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * LDLKLBandController 适配器。<br>
 *  
 *
 */
public class LDLKLBandControllerAdapter {
	private String TAG = getClass().getSimpleName();
    private LDLKLBandControllerProxy mController=null;
    /**
     * Holds the connection parameters; only the "btaddr" entry is read.
     */
    private HashMap mParams=null;
    private String mBlueAddress;
    private LDEMVAccountInfo info;
    private LDEMVTradeOperator mEMVTradeOperator;
    public LDLKLBandControllerAdapter(Context mContext) {
    	// The proxy gets the application context of whatever context is passed in.
    	this.mController=new LDLKLBandControllerProxy(mContext.getApplicationContext());
    }

    public void setConnectParams(HashMap params) {
    	this.mParams = params;
    	// params must be non-null, and "btaddr" must hold a String or be absent. A missing key
    	// leaves the address null.
    	mBlueAddress = (String)this.mParams.get("btaddr");
    }

    public void connectBLEBlueTooth(BluetoothConnectListener listener) {
    	// Uses the address stored by setConnectParams.
    	mController.connectDevice(mBlueAddress,listener);
    }

    public void setBTEvenCBFlag(boolean b) {
    	mController.setBTEvenCBFlag(b);
    }

    public void setReconnectFlag(boolean b) {
    	mController.setReconnectFlag(b);
    }

    public String getDeviceSeId() {
    	String seid=null;
    	LDDeviceInfo info=mController.getDeviceInfo();
    	if(info!=null){
        // The SE ID is the device info's KSN. The result is null when device info cannot be read.
        seid=info.getKsn();
    	}
    	return seid;
    }

    public int getCalorie(int sex, int height, int weight, int age,
                          int runSteps , int walkSteps) {
    	// 0 means male; any other value is treated as female.
    	boolean female=sex==0?false:true;
    	LDCalCalorieParameter para=new LDCalCalorieParameter();
    	para.setFemale(female);
    	para.setHeight(height);
    	para.setWeight(weight);
    	para.setAge(age);
    	para.setRunsteps(runSteps);
    	para.setWalksteps(walkSteps);
        return mController.getCalorie(para);
    }

    public void restoreFactory(LDRestoreType[] types) {
    	// Each restore type is reduced to its tag value, keeping the same order.
    	int[] ids=new int[types.length];
    	for(int i=0;i<types.length;i++){
    		ids[i]=types[i].getTag();
    	}
    	mController.restoreFactory(ids);
    }

    public void setSysTime(Date sysTime) {
    	mController.setSysTime(sysTime);
    }

    public int getBattery() {
        return mController.getBattery();
    }

    public void vibrate(byte[] data) {
        mController.findDevice(data);
    }

    public boolean deviceBinding(String id) {
        return mController.bindingDevice(id);
    }

    public LDDeviceInfo getDeviceInfo() {
        return mController.getDeviceInfo();
    }

    public String getOSVersion() {
        LDDeviceInfo para=mController.getDeviceInfo();
        // getDeviceInfo must return non-null here, because the result is used without a check.
        return para.getFirmwareVersion();
    }

    public void disConnect() {
        mController.disconnectDevice();
    }
    /*
     * 运动设置
     */
    public void setCurrentSportTarget(int target) {
    	mController.setSportGoals(target);
    }

    public int getCurrentSportTarget() {
    	return mController.getSportGoals();
    }

    /**
     * 久坐提醒
     *
     * @param params 久坐提醒参数
     */
    public void setSittingRemind(byte[] params) {
        // Inserts a zero byte after each of the first two bytes, making the array two bytes
        // longer: [a,b,c,d] becomes [a,0,b,0,c,d]. params needs at least two bytes.
        ByteBuffer buffer = ByteBuffer.allocate(params.length+2);
        buffer.put(params[0]);
        buffer.put((byte) 0x00);
        buffer.put(params[1]);
        buffer.put((byte) 0x00);
        buffer.put(params, 2, params.length - 2);
        mController.setSittingRemind(buffer.array());
    }

    public byte[] getSittingRemind() {
        byte[] sittingRemind = mController.getSittingRemind();
        byte [] resBytes=null;
        // Undoes the padding by dropping bytes 1 and 3: [a,0,b,0,c,d] gives [a,b,c,d]. A response
        // of 4 bytes or fewer gives null.
        if (sittingRemind != null && sittingRemind.length > 4) {
            ByteBuffer buffer = ByteBuffer.allocate(sittingRemind.length - 2);
            buffer.put(sittingRemind[0]);
            buffer.put(sittingRemind[2]);
            buffer.put(sittingRemind, 4, sittingRemind.length - 4);
            resBytes= buffer.array();
        }else{
        	resBytes=null;
        }
        return resBytes;
    }

    /**
     * 获取有效的运动记录索引
     *
     * @return 运动记录索引列表
     */
    public byte[] effectiveSprotTaglist() {
        return mController.getEffectiveSportTagIndexs();
    }

    public LDSportRecord getCurrentSportRecord() {
        return mController.getCurrentSportRecord();
    }

    public LDSportRecord getHistorySportRecord(int tag) {
        return mController.getHistorySportRecord(tag);
    }

    public LDStepSize getStepSize() {
        return mController.getStepLength();
    }

    public void clearHistorySportRecord(int tag ) {
        mController.clearHistorySportRecord(tag);
    }


    /**
     * 获取有效的睡眠记录索引
     *
     * @return 睡眠记录索引列表
     */
    public byte[] effectiveSleepTaglist() {
        return mController.getEffectiveSleepTagIndexs();
    }

    public LDSleepRecord getCurrentSleepRecord() {
        return mController.getCurrentSleepReocrd();
    }

    public LDSleepRecord getHistorySleepRecord(int tag) {
        return mController.getHistorySleepRecord(tag);
    }

    public void clearHistorySleepRecord(int tag) {
        mController.clearHistorySleepRecord(tag);
    }

    /**
     * 获取推送通知开关
     *
     * @return 推送通知开关
     */
    public byte[] getRemind() {
        return mController.getRemind();
    }

    public void setRemind(byte[] params) {
        mController.setRemind(params);
    }

    public void setBalanceRemind(byte[] params) {
        mController.setBalanceRemind(params);
    }
    public byte[] getBalanceRemind(){
    	return mController.getBalanceRemind();
    }

    public LDAlarmClockRecord getAlarmClock(int tag ) {
        return mController.getAlarmClock(tag);
    }

    public void setAlarmClock(int tag, LDAlarmClockRecord params) {
        mController.setAlarmClock(tag, params);
    }

    public LDPersonalInfo getPersonalParams() {
        return mController.getPersonalInfo();
    }

    public void setPersonalParams(LDPersonalInfo params) {
        // A null info is ignored rather than sent.
        if (params != null) {
            mController.setPersonalInfo(params);
        }
    }
    /**
     * 设置来电提醒
     * @param params 来电提醒参数
     */
    public void setCallRemind(byte[] params) {
    	mController.setCallRemind(params);
    }

    /**
     * 设置短信提醒
     * @param params 短信提醒参数
     */
    public void setShortMsgRemind(byte[] params) {
    	mController.setSMSRemind(params);
    }

    public List fetchLocalConsumeRecords() {
        return mController.getLocalConsumeRecords();
    }

    public void clearLocalConsumeRecords() {
        mController.deleteLocalConsumeRecords();
    }

    public void changeOTAMode( byte peerCode) {

    }

    public void updateInOTAMode( String controllerSoftwareVersion, String controllerFilePath,
                                 LDUpdateFirmwareListener listener) {
        mController.updateFirmware(controllerSoftwareVersion, controllerFilePath, listener);
    }

    public void stopOTAUpdate() {

    }

    /**
     * 写文件  0：开机logo，1: card profile
     *
     * @param filePath 文件路径
     * @param tag 文件类型
     */
    public void writeProfile(String filePath, int tag) {
    	// For tag 1, the file is read once to parse its main name, then written by path only if
    	// that name matches the file name without extension, ignoring case. Tags other than 0 and
    	// 1 do nothing.
    	if (tag == 1) {
    		// card profile
    		String  profileName = LDFileUtils.getFileNameWithNOExt(filePath);
    		byte[] profileData  = LDFileUtils.readFile2Bytes(filePath);
    		LDCardScriptFile file = new LDCardScriptFile();
    		file.generateFromLandiBytes(profileData);
    		// getMainName must not return null here.
    		if(file.getMainName().equalsIgnoreCase(profileName)){
    			mController.writeCardScriptFile(filePath);
    		}
    	} else if (tag == 0) {
    		// boot logo
    		mController.writeBootLogoFile(filePath);
    	}
    }

    /**
     * 写文件  0：开机logo，1: card profile
     *
     * @param inputStream 文件数据流
     * @param profileName 方案名称
     * @param tag 文件类型
     */
    public void writeProfile(InputStream inputStream, String profileName, int tag)  {
		// card profile
    	if (tag == 1) {
    		// Any exception while reading or parsing is printed and swallowed, so the caller
    		// cannot tell a failure from a name mismatch.
    		try {
    			byte[] profileData  = LDFileUtils.readInputStream2Bytes(inputStream);
    			LDCardScriptFile file = new LDCardScriptFile();
    			file.generateFromLandiBytes(profileData);
            	if(file.getMainName().equalsIgnoreCase(profileName)){
            		// The bytes already read are written, because the stream has been consumed.
            		mController.writeCardScriptData(profileData);
            	}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (tag == 0) {
			// boot logo
			try {
				byte[] profileData  =LDFileUtils.readInputStream2Bytes(inputStream);
	            mController.writeBootLogoData(profileData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * 获取card profile
     *
     * @param tag 0：开机logo，1: card profile
     * @return card profile，其他类型返回null
     */
    public LDCardScriptFile fetchProfile(int tag) {
    	LDCardScriptFile file=null;
    	
    	// Only tag 1 reads from the band; tag 0 and every other tag give null.
    	if(tag == 1){
    		file=mController.readCardScriptConfigFile();
    		if(file==null){
    			return null;
    		}
    	}
    	return file;
    }

    public void flushBalance() {
    	mController.flushBalance();
    }

    public void flushBalance(List aids) {
        mController.flushBalance(aids);
    }

    public byte[] execAPDU(byte[] apdu) {
    	// APDUs go to the SLE slot, the same slot that powerOn and powerOff use.
    	return mController.execApdu(ICCardSlot.IC_SLOT_SLE, apdu);
    }

    public void powerOn() {
    	mController.powerOn(ICCardSlot.IC_SLOT_SLE);
    }

    public void powerOff() {
    	mController.powerOff(ICCardSlot.IC_SLOT_SLE);
    }

    public void setMerchantName(String name) {
    	mController.setMerchantName(name);
    }

    /**
     * OpenMobileApi（未使用）
     */

    public void openChannel(String aid, boolean factoryFlag) {
    	
    }

    public void closeChannel(String aid) {

    }

    public boolean isChannelOpen(String aid) {
    	boolean bFlag=false;
  
    	return bFlag;
    }

    public byte[] transmit(byte[] apdu) {
    	return null;
    }

    public byte[] writeSEL78(byte[] b) {
    	byte address[]=new byte[4];
    	// Needs at least 6 bytes. b[1] divided by 8 gives the block, and b[2] to b[5] give the
    	// 4-byte address; for example, b[1] = 16 selects block 2. Shorter or null input writes
    	// nothing, and null is returned in every case.
    	if(b!=null&&b.length>=6){
    		byte block=(byte) (b[1]/8);
    		System.arraycopy(b, 2, address, 0, 4);
    		mController.writeSEL7816(block, address);
    	}
        return null;
    }

    /**
     * 提供部分支持的SE读操作
     * @param source 未使用
     * @param index 未使用
     * @return 读到的16字节数据，失败返回null
     */
    public byte[] readSEL78(byte[] source,int index) {
    	ByteBuffer buff=ByteBuffer.allocate(16);
    	byte[] temp=null,result=null;
    	// Reads blocks 0 to 3 of four bytes each into the 16-byte buffer. If any read is null or
    	// not 4 bytes long, the whole result is null.
    	for(byte i=0x00;i<0x04;i++){
    		temp=mController.readSEL7816(i);
    		if(temp!=null&&temp.length==4){
    			buff.put(temp);
    		}else{
    			return null;
    		}
    	}
    	result=buff.array();
        return result;
    }

    /**
     * 读取PBOC交易日志
     * @param aid 未使用
     * @return 交易日志List.
     */
    public List fetchPbocLog(String aid) {
    	// The SLE slot is powered on before the log operator runs against the proxy's EMV trade
    	// interface.
    	mController.powerOn(ICCardSlot.IC_SLOT_SLE);
    	LDGetEMVLogOperator mOperator=new LDGetEMVLogOperator(mController.getEMVTradeInterface());
    	return mOperator.start();
    }

    public LDEMVAccountInfo getPBOCAccountInfo(String aid) {
    	// The slot is powered on first, as in fetchPbocLog.
    	mController.powerOn(ICCardSlot.IC_SLOT_SLE);
    	LDEMVAccountInfo info=mController.getPBOCAccountInfo(aid);
    	if(info==null){
    		return null;
    	}
        return info;
    }
    
    public void icTransfer(String mUdk,int mBandWaterIndex,String app_data,LDLKLEMVFlowListener cb){
    	mController.icTransfer(mUdk, mBandWaterIndex, app_data, cb);
    }

    public void setSelectApplicationAid(String appAid) {
        mController.setSelectApplicationAid(appAid);
    }
    
    public void doSecondIssuance(String udk,String hostKAS){
    	mController.doSecondIssuance(udk, hostKAS);
    }
    
    public void emvFinish(boolean success){
    	mController.emvFinish(success);
    }

    public void setBatchNum(String t8583Info) {
        mController.setBatchNum(t8583Info);
    }

    public String getBatchNum() {
        return mController.getBatchNum();
    }

    public int getHeartRate(){
    	return mController.getHeartRate();
    }

    public List getHearRateHistoryRecord(){
    	return mController.getLocalHeartRateRecord();
    }

    public void setAutoBtSpeed(boolean autoFlag) {
    	mController.setAutoBTspeed(autoFlag);
    }

    public void setBtSpeed(byte speed) {
    	mController.setBTSpeed(speed);
    }

    public void setAppData(String data){
    	mController.setAppData(data);
    }

    public String getAppData(){
    	return mController!=null?mController.getAppData():null;
    }

    public boolean clearHeartRateRecords(){
    	return mController.clearHeartRateRecord();
    }

    public boolean startRealTimeHearRate(){
    	return mController.startRealTimeHeartRate();
    }

    public boolean stopRealTimeHearRate(){
    	return mController.stopRealTimeHeartRate();
    }

    public void cancelCommand() {
    	mController.cancelCommand();
    }

    public void setSittingRemindOptions(int start_hour, int start_minute, int cycle_time, int time1_hour, int time1_minute, int on_off) {
        // The cycle is sent as hex padded to two digits, so 30 becomes "1e". Only values up to 255
        // fit one byte.
        String cycle_time_str = Integer.toHexString(cycle_time);
        if (cycle_time_str.length() == 1) {
            cycle_time_str = "0" + cycle_time_str;
        }
        // The bytes are the start hour and minute as 4-digit decimal strings, a fixed ff byte,
        // then the cycle. For example, 9, 30 and cycle 60 give "0009" "0030" "ff" "3c", which is
        // six bytes.
        mController.setSittingRemind(ByteUtils.hexString2ByteArray(formatIntToTimeStr(start_hour, start_minute) + "ff" + cycle_time_str));
        // The on/off byte is 01 only when on_off is 1, followed by two 4-digit values. For
        // example, on, 12 and 0 give "01" "0012" "0000".
        mController.setNoonBreak(ByteUtils.hexString2ByteArray((on_off == 1 ? "01" : "00") + formatIntToTimeStr(time1_hour, time1_minute)));
    }

    /**
     * Values shorter than four digits get leading zeros, so each value of up to 4 digits fills
     * exactly two bytes, e.g. 830 becomes "0830".
     */
    private String formatIntToTimeStr(int... times) {
        StringBuilder timeBuilder = new StringBuilder();
        for (int time : times) {
            String time_str = String.valueOf(time);
            while (time_str.length() < 4) {
                time_str = "0" + time_str;
            }
            timeBuilder.append(time_str);
        }
        return timeBuilder.toString();
    }

    public int[] getSittingRemindOptions() {
        byte[] onOffBytes = mController.getNoonBreak();
        byte[] paramsBytes = mController.getSittingRemind();
        // The layouts match setSittingRemindOptions. paramsBytes holds the hour in bytes 0-1, the
        // minute in bytes 2-3, and the cycle in byte 5. onOffBytes holds the flag, then two 2-byte
        // values.
        if (onOffBytes == null || onOffBytes.length < 5 || paramsBytes == null || paramsBytes.length < 6) {
            return null;
        }
        int[] result = new int[6];
        // The hex of the decimal-packed bytes is parsed as decimal, so bytes 00 09 give "0009",
        // which is 9. Only the cycle at byte 5 is parsed as hex, so 3c gives 60.
        result[0] = Integer.parseInt(ByteUtils.byteArray2HexString(Arrays.copyOfRange(paramsBytes, 0, 2)));
        result[1] = Integer.parseInt(ByteUtils.byteArray2HexString(Arrays.copyOfRange(paramsBytes, 2, 4)));
        result[2] = Integer.parseInt(ByteUtils.byteArray2HexString(Arrays.copyOfRange(paramsBytes, 5, 6)),16);
        result[3] = Integer.parseInt(ByteUtils.byteArray2HexString(Arrays.copyOfRange(onOffBytes, 1, 3)));
        result[4] = Integer.parseInt(ByteUtils.byteArray2HexString(Arrays.copyOfRange(onOffBytes, 3, 5)));
        // The flag byte is parsed as decimal, so 01 gives 1.
        result[5] = Integer.parseInt(ByteUtils.byteArray2HexString(Arrays.copyOfRange(onOffBytes, 0, 1)));
        return result;
    }

    public void setRaise2WakeOptions(int raise2wakeTimeLine, int enlightenTimeLine, int enlightenTime) {
        // A 01 prefix is followed by the two values as 4-digit decimal strings; for example, 5 and
        // 10 give "01" "0005" "0010". The light time goes through a separate call.
        mController.setHandUpCtrl(ByteUtils.hexString2ByteArray("01" + formatIntToTimeStr(raise2wakeTimeLine, enlightenTimeLine)));
        mController.setHandUpCtrlLightTime(enlightenTime);
    }


    public int[] getRaise2WakeOptions() {
        byte[] paramsBytes = mController.getHandUpCtrl();
        int lightScreenTime = mController.getHandUpCtrlLightTime();
        // The array needs the prefix byte plus two 2-byte values. The light time is fetched before
        // this check, even when null is then returned.
        if (paramsBytes == null || paramsBytes.length < 5) {
            return null;
        }
        int[] result = new int[3];
        result[0] = Integer.parseInt(ByteUtils.byteArray2HexString(Arrays.copyOfRange(paramsBytes, 1, 3)));
        result[1] = Integer.parseInt(ByteUtils.byteArray2HexString(Arrays.copyOfRange(paramsBytes, 3, 5)));
        result[2] = lightScreenTime;
        return result;
    }


    public void setLightScreenTime(int time) {
    	mController.setTouchBackLightTime(time);
    }

    public int getLightScreenTime() {
        return mController.getTouchBackLightTime();
    }

    public String getDisplayOptions() {
        byte[] displayStyleBytes = new byte[1];
        // The flag is shown most significant bit first. For example, 0x05 builds "10100000", which
        // reversed gives "00000101".
        displayStyleBytes[0] = mController.getDisplayFlag();
        BitSet set = BitSet.valueOf(displayStyleBytes);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            if (set.get(i)) {
                result.append("1");
            } else {
                result.append("0");
            }
        }
        return result.reverse().toString();
    }


    public void setDisplayOptions(String options) {
        byte[] displayStyleBytes = new byte[1];
        // The current flag is the starting point, so bits that options does not cover keep their
        // value.
        displayStyleBytes[0] = mController.getDisplayFlag();
        BitSet set = BitSet.valueOf(displayStyleBytes);
        int offset = 0;
        char[] chars = options.toCharArray();
        // The last character maps to bit 0, as getDisplayOptions writes it.
        // Characters other than '0' or '1' leave their bit unchanged but still advance the
        // position. Bits past 7 are dropped. For example, with current 0x00, "01" gives 0x01.
        for (int i = chars.length; i > 0; i--) {
            char currentBit = chars[i - 1];
            if (currentBit == '0' || currentBit == '1') {
                set.set(offset, currentBit == '1');
            }
            offset++;
        }
        // toByteArray drops trailing zero bytes, so a set with no bits gives an empty array and
        // 0x00 is written instead.
        if (set != null && set.toByteArray() != null && set.toByteArray().length > 0) {
        	mController.setDisplayFlag(set.toByteArray()[0]);;
        } else {
        	mController.setDisplayFlag((byte) 0x00);;
        }
    }
}
