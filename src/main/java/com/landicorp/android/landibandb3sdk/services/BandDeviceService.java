/*
 * Wraps one LakalaBand instance behind a facade for the SDK. It covers connection control, device
 * settings, health and trade records, file writes, card APDU exchange and factory reset. Most
 * methods forward straight to the band; the others convert between the band's raw types or bytes
 * and the LD bean classes, and the record readers return null when parsing throws. Firmware
 * updates go through FirmwareUpdater instead of the band, and FirmwareUpdateCallback relays their
 * events and clears the shared firmwareCallback field when an update ends. The constructor also
 * builds an EmvTradeCallbackAdapter that exposes EmvTradeApi through the FrameCodec interface.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.landibandb3sdk.bean.LDAIDEntry;
import com.landicorp.android.landibandb3sdk.bean.LDAlarmClockRecord;
import com.landicorp.android.landibandb3sdk.bean.LDCalCalorieParameter;
import com.landicorp.android.landibandb3sdk.bean.LDCardScriptFile;
import com.landicorp.android.landibandb3sdk.bean.LDConsumeRecord;
import com.landicorp.android.landibandb3sdk.bean.LDDeviceInfo;
import com.landicorp.android.landibandb3sdk.bean.LDHeartRateRecord;
import com.landicorp.android.landibandb3sdk.bean.LDPersonalInfo;
import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.landibandb3sdk.bean.LDStepSize;
import com.landicorp.android.landibandb3sdk.interfaces.LDUpdateFirmwareListener;
import com.landicorp.android.landibandb3sdk.utils.ArraysUtils;
import com.landicorp.util.ByteUtils;
import com.landicorp.command.PersonalParams2;
import com.landicorp.lklB3.BluetoothConnectListener;
import com.landicorp.lklB3.FileType;
import com.landicorp.lklB3.GetDeviceInfo;
import com.landicorp.lklB3.ICCardSlot;
import com.landicorp.lklB3.LakalaBand;
import com.landicorp.lklB3.StepLenght;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.util.StringUtil;
import com.landicorp.tlv.callback.UpdateCallback;
import com.landicorp.update.FirmwareUpdater;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BandDeviceService {
	/**
	 * Holds the runtime simple class name; FirmwareUpdateCallback reads it from the same package
	 * to label its log lines.
	 */
	final String tag = getClass().getSimpleName();
    /**
     * Set once in the constructor from LakalaBand.getInstance; almost every method below
     * dereferences it directly, and only getAppData and cancelCommand check it for null first.
     */
    private LakalaBand band;
    private Context context;
    /**
     * 连接设备（同步模式）
     * @param address 目标BLE设备地址
     */
    public boolean connectDeviceSync(String address, int interval, int timeout){
        boolean success = false;
        success = band.connectDeviceSync(address,interval,timeout);
        return success;
    }

    /**
     * 连接设备（异步模式）
     * @param address 连接设备
     * @param interval 连接超时
     * @param maxRetryCount 重试次数
     * @param connectListener 连接状态回调
     */
    public void connectDevice(String address, int interval, int maxRetryCount, BluetoothConnectListener connectListener){
        Log.e(tag,"connect" + address + "timeout:" + interval + "retryTimes+" + maxRetryCount);
        // The outcome arrives through connectListener rather than a return value; interval and
        // maxRetryCount reach the band unchanged.
        band.connectDevice(address, interval, maxRetryCount, connectListener);
    }

    public void disconnect(){
        band.disconnectLink();
    }

    public boolean connectDeviceSync(String address){
        boolean success = false;
        success = band.connectDeviceSync(address);
        return success;
    }

    public boolean isConnected(){
        return  band.isConnected();
    }

    public int getBatteryLevel(){
        int level = band.getBattery();
        return level;
    }

    /**
     * Copies the band's GetDeviceInfo into an LDDeviceInfo one field at a time, so a field added
     * to either type has to be mapped here by hand; a null result from the band is passed back as
     * null.
     */
    public LDDeviceInfo getDeviceInfo(){
        GetDeviceInfo deviceInfo = band.getDeviceInfo();
        if(deviceInfo == null)
            return null;
        LDDeviceInfo deviceInfo1 = new LDDeviceInfo();
        deviceInfo1.setSn(deviceInfo.sn);
        deviceInfo1.setAppVersion(deviceInfo.appVersion);
        deviceInfo1.setProdAllocation(deviceInfo.prodAllocation);
        deviceInfo1.setFirmwareVersion(deviceInfo.firmwareVersion);
        deviceInfo1.setKsn(deviceInfo.ksn);
        deviceInfo1.setCsn(deviceInfo.lakalasn);
        deviceInfo1.setBandAllocation(deviceInfo.bandAllocation);
        deviceInfo1.setBandType(deviceInfo.bandType);
        deviceInfo1.setCardScriptVersion(deviceInfo.cardScirptVer);
        // Capability flags are copied only when the band reports them; otherwise this method sets
        // no capability object on the returned info.
        if(deviceInfo.bandCap != null){
            LDDeviceInfo.LDDeviceCapability capability = new LDDeviceInfo.LDDeviceCapability();
            capability.setSupportBlueTooth(deviceInfo.bandCap.bluetooth);
            capability.setSupportUSB(deviceInfo.bandCap.usb);
            capability.setSupportSE(deviceInfo.bandCap.se);
            capability.setSupportLCD(deviceInfo.bandCap.lcd);
            capability.setSupportGsensor(deviceInfo.bandCap.gsensor);
            capability.setSupportHeart(deviceInfo.bandCap.heart);
            capability.setSupportLongSitRemind(deviceInfo.bandCap.longSitRemind);
            capability.setSupportCallInRemind(deviceInfo.bandCap.callInRemind);
            capability.setSupportMsgInRemind(deviceInfo.bandCap.msgInRemind);
            capability.setSupportHandUpRemind(deviceInfo.bandCap.handUpRemind);
            capability.setSupportLostRemind(deviceInfo.bandCap.lostRemind);
            capability.setSupportWeChatSport(deviceInfo.bandCap.weChatSport);
            capability.setSupportDoubleNums(deviceInfo.bandCap.doubleNums);
            deviceInfo1.setDeviceCapability(capability);
        }
        return deviceInfo1;

    }

    /**
     * The context is kept because both LakalaBand.getInstance and updateFirmware need it; the EMV
     * adapter is created here with a back reference to this service.
     */
    public BandDeviceService(Context context){
        this.context = context;
        this.band = LakalaBand.getInstance(this.context);
        emvCallback = new EmvTradeCallbackAdapter(this);

    }
    /**
     * Created once in the constructor and never replaced, so getEmvCallback always returns the
     * same adapter.
     */
    private FrameCodec emvCallback;
    public FrameCodec getEmvCallback(){
        return emvCallback;
    }

    /**
     * The sex flag, height, weight, age and the run and walk step counts go to the static
     * LakalaBand.getCalorie, and the result is narrowed to int by the cast.
     */
    public int calculateCalorie(LDCalCalorieParameter parameter){
        int calorie = (int)LakalaBand.getCalorie(parameter.isFemale(),
                parameter.getHeight(),parameter.getWeight(),parameter.getAge(),
                parameter.getRunsteps(),parameter.getWalksteps());
        return calorie;
    }

    public void findBracelet(byte[] playTime){
        band.findBracelet(playTime);
    }

    public void setSysTime(Date datetime){
        band.setSysTime(datetime);
    }

    /**
     * terminialId is hex text converted by StringUtil.hexStr2Bytes; the band's binding result is
     * returned as is.
     */
    public boolean bindDevice(String terminialId){
        byte[] sn = StringUtil.hexStr2Bytes(terminialId);
        return band.deviceBinding(sn);
    }

    public void setSportTarget(int target){

        // The target is cast to short before encoding, so values above 32767 wrap: 40000 becomes
        // -25536 and 65536 becomes 0.
        byte[] sportTarget = ByteUtils.shortToByteArray((short) target);
        band.setCurrentSportTarget(sportTarget);
    }

    /**
     * Falls back to 10000 when the band returns no bytes; otherwise the bytes are decoded by
     * ByteUtils.bytesToInt.
     */
    public int getSportTarget(){
        int sportTarget = 10000;
        byte[] targetBytes = band.getCurrentSportTarget();
        if(targetBytes != null){
            sportTarget = ByteUtils.bytesToInt(targetBytes);
        }
        return sportTarget;
    }

    public void setSittingRemind(byte[] tlvSittingRemind){
        band.setSittingRemind(tlvSittingRemind);
    }

    public byte[] getSittingRemind(){
        return  band.getSittingRemind();
    }

    /**
     * Returns the raw TLV bytes for tag 57151 without parsing them.
     */
    public byte[] getRawTlvFor57151(){
        byte[] ret = band.getTLVData(57151);
        return ret;
    }

    /**
     * Reads the current sport TLV under the fixed tag 57120 and parses it into an LDSportRecord;
     * any exception while parsing yields null, so callers must check for null rather than catch.
     */
    public LDSportRecord getSportRecord(){
        byte[] sportTlv = band.getTLVData(57120);
        LDSportRecord sportRecord = new LDSportRecord();
        try {
            sportRecord.generateFromLandiBytes(sportTlv);
        }
        catch (Exception e){
            sportRecord = null;
        }

        return sportRecord;
    }

    public LDStepSize getStepSize(){
        StepLenght stepLenght = band.getStepLenght();
        if(stepLenght == null)
            return null;
        LDStepSize stepSize = new LDStepSize();
        stepSize.setWalkStep(stepLenght.walk);
        stepSize.setRunStep(stepLenght.run);
        return stepSize;
    }

    public boolean startRealTimeHeartRate(){
        return band.startRealTimeHeartRate();
    }

    public boolean stopRealTimeHeartRate(){
        return band.stopRealTimeHeartRate();
    }

    public void setAppData(String data){
        band.setAppData(data);
    }
    public String getAppData(){
        if(band == null)
            return null;
        return band.getAppData();
    }

    /**
     * index is passed directly as the TLV tag to getTLVData, not used as a position; a parse
     * failure gives null, as in getSportRecord.
     */
    public LDSportRecord getHistorySportRecord(int index){
        byte[] sportTlv = band.getTLVData(index);
        LDSportRecord sportRecord = new LDSportRecord();
        try {
            sportRecord.generateFromLandiBytes(sportTlv);
        }
        catch (Exception e){
            sportRecord = null;
        }
        return sportRecord;
    }

    public void setHistorySportRecord(int index){
        band.setHistorySportRecord(index);
    }

    public byte[] getRawTlvFor57183(){
        return band.getTLVData(57183);
    }

    /**
     * Same read-and-parse pattern as getSportRecord, using tag 57152 and an LDSleepRecord.
     */
    public LDSleepRecord getSleepRecord(){
        byte[] tlvData = band.getTLVData(57152);
        LDSleepRecord record = new LDSleepRecord();
        try {
            record.generateFromLandiBytes(tlvData);
        }
        catch (Exception e){
            record = null;
        }
        return record;
    }

    /**
     * As in getHistorySportRecord, index is the TLV tag and a parse failure returns null.
     */
    public LDSleepRecord getHistorySleepRecord(int index){
        byte[] tlvData = band.getTLVData(index);
        LDSleepRecord record = new LDSleepRecord();
        try {
            record.generateFromLandiBytes(tlvData);
        }
        catch (Exception e){
            record = null;
        }
        return record;
    }

    public void setHistorySleepRecord(int index){
        band.setHistorySleepRecord(index);
    }

    public byte[] getRemind(){
        return band.getRemind();
    }

    public void  setRemind(byte[] tlvData){
        band.setRemind(tlvData);
    }

    public byte[] getBalanceRemind(){
        return band.getBalanceRemind();
    }

    public void setBalanceRemind(byte[] tlvData){
        band.setBalanceRemind(tlvData);
    }

    /**
     * The record is serialized with toLandiBytes before being stored in slot clockIndex.
     */
    public void setAlarmClock(int clockIndex,LDAlarmClockRecord alarmClock){
        byte[] alarmClockBytes = alarmClock.toLandiBytes();
        band.setAlarmClock(clockIndex,alarmClockBytes);
    }

    /**
     * The slot's bytes are parsed into a new LDAlarmClockRecord, and any parse exception returns
     * null.
     */
    public LDAlarmClockRecord getAlarmClock(int index){
        byte[] landTlvData = band.getAlarmClock(index);
        LDAlarmClockRecord alarmClockRecord = new LDAlarmClockRecord();
        try {
            alarmClockRecord.generateFromLandiBytes(landTlvData);
        }
        catch (Exception e){
            alarmClockRecord = null;
        }
        return alarmClockRecord;
    }
    /**
     * Maps the LD bean to PersonalParams2: male becomes sex 0 and every other value, null
     * included, becomes 1; a null birthday is sent as an empty string.
     */
    public void setPersonalInfo(LDPersonalInfo personalInfo){
        PersonalParams2 personalParams2 = new PersonalParams2();
        personalParams2.height = personalInfo.getHeight();
        personalParams2.weight = personalInfo.getWeight();
        if(personalInfo.getSex() == LDPersonalInfo.SEX.SEX_MALE){
            personalParams2.sex = 0;
        }
        else{
            personalParams2.sex = 1;
        }

        String birthday = personalInfo.getBirthday();
        if(birthday == null){
            personalParams2.birthday = "";
        }
        else{
            personalParams2.birthday = birthday;
        }

        band.setPersonalParams(personalParams2);
    }

    /**
     * Builds a fresh LDPersonalInfo from the band's PersonalParams2; height, weight and birthday
     * are copied unchanged.
     */
    public LDPersonalInfo getPersonalInfo(){
        LDPersonalInfo info = new LDPersonalInfo();
        PersonalParams2 personalParams2 = band.getPersonalParams();
        info.setHeight(personalParams2.height);
        info.setWeight(personalParams2.weight);
        // Read mapping: 0 becomes male and any other value becomes female, as setPersonalInfo
        // writes them.
        if(personalParams2.sex == 0){
            info.setSex(LDPersonalInfo.SEX.SEX_MALE);
        }
        else{
            info.setSex(LDPersonalInfo.SEX.SEX_FEMALE);
        }
        info.setBirthday(personalParams2.birthday);
        return info;
    }

    public void setCallRemind(byte[] tlvData){
        band.setCallRemind(tlvData);
    }

    public void setShortMsgRemind(byte[] tlvData){
        band.setShortMsgRemind(tlvData);
    }

    public void setSocialRemind(byte[] tlvData){
        band.setSocialRemind(tlvData);
    }

    /**
     * Reads the trade-record file and parses it with LDConsumeRecord; a parse exception is
     * swallowed and null is returned in its place.
     */
    public List getTradeRecords(){
        List consumeRecords = null;
        byte[] ret = band.readFilesOrRecords(FileType.TRADE_RECORD,null);
        try {
            consumeRecords = LDConsumeRecord.generateRecordsFromLandiBytes(ret);
        }
        catch (Exception e){
        }

        return consumeRecords;
    }

    public void deleteTradeRecords(){
    	band.delFilesOrRecords(FileType.TRADE_RECORD);
    }


    /**
     * Same pattern as getTradeRecords, applied to heart-rate records; null is returned when
     * parsing throws.
     */
    public ArrayList getHeartRateRecords(){
        ArrayList recordList = null;
        byte[] ret = band.readFilesOrRecords(FileType.HEART_RECORD,null);
        try {
            recordList = LDHeartRateRecord.generateRecordsFromLandiBytes(ret);
        }
        catch (Exception e){

        }
        return recordList;
    }
    public boolean deleteHeartRateRecords(){
        boolean ret = band.delFilesOrRecords(FileType.HEART_RECORD);
        return ret;
    }

    /**
     * Package-private so FirmwareUpdateCallback can set it to null after onError or onSuccess;
     * each updateFirmware call replaces it.
     */
    UpdateCallback firmwareCallback;

    /**
     * Talks to the device at deviceAddr over the BLE vendor raw channel in duplex mode, using the
     * firmware file at path; progress and outcome reach listener through FirmwareUpdateCallback,
     * not through a return value.
     */
    public void updateFirmware(String deviceAddr, String path, final LDUpdateFirmwareListener listener){
        FirmwareUpdater upMgr = FirmwareUpdater.getInstance();
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW);
        deviceInfo.setIdentifier(deviceAddr);
        firmwareCallback = new FirmwareUpdateCallback(this,listener);
        upMgr.open(context,path,deviceInfo,firmwareCallback,true,true,null, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
    }

    /**
     * The path overloads pass a file path and the byte[] overloads pass the content itself; both
     * kinds target the same FileType.
     */
    public void writePowerUpLogo(String path){
        band.writeFile(FileType.POWERUP_LOGO,path);
    }
    public void writeCardScript(String path){
        band.writeFile(FileType.CARD_SCIRPT,path);
    }

    public void writePowerUpLogo(byte[] data){
        band.writeFile(FileType.POWERUP_LOGO,data);
    }
    public void writeCardScript(byte[] data){
        band.writeFile(FileType.CARD_SCIRPT,data);
    }

    /**
     * Reads the card script file and parses it, returning null if parsing throws.
     */
    public LDCardScriptFile getCardScriptFile(){
        byte[] data = band.readFilesOrRecords(FileType.CARD_SCIRPT,null);
        LDCardScriptFile file = new LDCardScriptFile();
        try {
            file.generateFromLandiBytes(data);
        }
        catch (Exception e){
            file = null;
        }
        return file;
    }

    /**
     * Passing null to flushBalance is the same call flushAidEntries makes for an empty list.
     */
    public void clearBalance(){
        band.flushBalance(null);
    }

    /**
     * Every element must be an LDAIDEntry, or the cast throws ClassCastException. Entries are
     * serialized and merged in list order into one payload, so the first entry's bytes come first;
     * an empty list leaves flushData null and sends the same call as clearBalance.
     */
    public void flushAidEntries(List aidList){
        byte[] flushData = null;
        byte[] byteArray;
        for (Object aAidList : aidList) {
            LDAIDEntry aidEntry = (LDAIDEntry) aAidList;
            byteArray = aidEntry.toLandiBytes();
            if (flushData != null) {
                byte[] temp = ArraysUtils.mergeByteArray(flushData, byteArray);
                flushData = temp;
            } else {
                flushData = byteArray;
            }
        }
        band.flushBalance(flushData);
    }

    private int activeCardCount = 0;

    /**
     * Guards activeCardCount and serializes the powerOn and powerOff calls made through this
     * service.
     */
    private Object lock = new Object();

    /**
     * Sends a command APDU to the given slot and returns the response; a null response is logged
     * and still returned as null.
     */
    public byte[] communicate(ICCardSlot icCardSlot, byte[] cApdu){
        byte[] ret = band.communication(icCardSlot, cApdu);
        if(ret == null){
            Log.e(tag,"response apdu is null");
        }
        return ret;
    }

    /**
     * The counter rises before the band is powered on, so the call is counted even when powerOn
     * returns null.
     */
    public byte[] powerOn(ICCardSlot icCardSlot){
    	synchronized (lock) {
    		activeCardCount++;
    		byte [] ret = band.powerOn(icCardSlot);
    		return ret;
		}
    }

    public void powerOff(ICCardSlot icCardSlot){
    	synchronized (lock) {
    		activeCardCount--;
    		band.poweroff(icCardSlot);
		}
    }


    /**
     * fileId and data reach the band's sel78Write unchanged, and its success flag is returned.
     */
    public boolean writeSel78(byte fileId, byte[] data){
        boolean ret = band.sel78Write(fileId,data);
        return ret;
    }

    public byte[] readSel78(byte fileId){
        byte[] ret = band.sel78Read(fileId);
        return ret;
    }

    public void setBluetoothSpeed(byte speedType){
        band.setBlueToothSpeed(speedType);
    }

    public void setMerchantName(String merchantName){
        band.setMerchantName(merchantName);
    }

    public void setBatchNum(String batchNum){
        band.setBatchNum(batchNum);
    }

    public String getBatchNum(){
        return band.getBatchNum();
    }

    public byte[] getNoonBreak(){
        return band.getNoonBreak();
    }

    public void setNoonBreak(byte[] data){
        band.setNoonBreak(data);
    }

    public byte[] getHandUpCtrl(){
        return band.getHandUpCtrl();
    }

    public void setHandUpCtrl(byte[] data){
        band.setHandUpCtrl(data);
    }

    public void setHandUpBackLightTime(int seconds){
        band.setHandUpBackLightTime(seconds);
    }

    public int getHandUpBackLightTime(){
        return band.getHandUpBackLightTime();
    }

    public void setTouchBackLightTime(int seconds){
        band.setTouchBackLightTime(seconds);
    }

    public int getTouchBackLightTime(){
        return band.getTouchBackLightTime();
    }

    public void setSysDormantTime(int highHour, int lowMinu, int highMinu){
        band.setSysDormantTime(highHour,lowMinu,highMinu);
    }

    public void setDisplayFlag(byte flag){
        band.setDisplayFlag(flag);
    }

    public byte getDisplayFlag(){
        return band.getDisplayFlag();
    }

    public int getHeartRate(){
        int ret = band.getHearRate();
        return ret;
    }

    /**
     * The flags are added together, so {1, 2, 4} becomes 7 and an empty array becomes 0; a
     * repeated flag is added twice, so {2, 2} gives 4. The sum is encoded with
     * ByteUtils.intToByteArray before it is sent.
     */
    public void restoreFactory(int[] resetFlag){
        int factFlag = 0;
        for(int i=0;i<resetFlag.length;i++){
            factFlag += resetFlag[i];
        }
        byte[] re = ByteUtils.intToByteArray(factFlag);
        band.restoreFactory(re);

    }

    public void cancelCommand(){
        if(band!= null)
            band.cancelCommand();
    }

}
