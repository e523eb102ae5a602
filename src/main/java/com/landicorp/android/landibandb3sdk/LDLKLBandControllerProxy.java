/*
 * Public entry point of the band SDK. Each operation builds a Request, and sendCommand turns it
 * into a Message, hands it to a ServiceClient for LDDeviceOperatorServices and lets the request
 * parse the reply, so the method can return a getter's value. connectDevice binds that service;
 * once it is bound, ConnectCallback sends the address to connect. State is shared with the helper
 * classes: the static connect listener read by ConnectCallback, updateListener read and cleared by
 * FirmwareUpdateReceiver, and pbocAccountInfo filled by EMVFlowAdapter during a trade. icTransfer
 * starts an EMV trade and creates the trade operator that setSelectApplicationAid,
 * doSecondIssuance and emvFinish then act on.
 */
package com.landicorp.android.landibandb3sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;

import com.landicorp.android.landibandb3sdk.bean.LDAlarmClockRecord;
import com.landicorp.android.landibandb3sdk.bean.LDCalCalorieParameter;
import com.landicorp.android.landibandb3sdk.bean.LDCardScriptFile;
import com.landicorp.android.landibandb3sdk.bean.LDDeviceInfo;
import com.landicorp.android.landibandb3sdk.emv.bean.LDEMVAccountInfo;
import com.landicorp.android.landibandb3sdk.bean.LDPersonalInfo;
import com.landicorp.android.landibandb3sdk.bean.LDRemindType;
import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.landibandb3sdk.bean.LDStepSize;
import com.landicorp.android.landibandb3sdk.emv.LDEMVGetInfoOperator;
import com.landicorp.android.landibandb3sdk.emv.LDEMVTradeOperator;
import com.landicorp.android.landibandb3sdk.emv.bean.LDCandidateAID;
import com.landicorp.android.landibandb3sdk.emv.bean.LDEMVAccountInfo;
import com.landicorp.android.landibandb3sdk.emv.bean.LDIssueData;
import com.landicorp.android.landibandb3sdk.emv.interfaces.LDEMVFlowListener;
import com.landicorp.android.landibandb3sdk.emv.interfaces.LDLKLEMVFlowListener;
import com.landicorp.android.landibandb3sdk.interfaces.LDUpdateFirmwareListener;
import com.landicorp.android.landibandb3sdk.services.FrameCodec;
import com.landicorp.android.landibandb3sdk.services.LDDeviceOperatorServices;
import com.landicorp.android.landibandb3sdk.services.MessageValueReader;
import com.landicorp.android.landibandb3sdk.services.MessageValueWriter;
import com.landicorp.android.landibandb3sdk.services.ServiceClient;
import com.landicorp.android.landibandb3sdk.services.command.AlarmClockRequest;
import com.landicorp.android.landibandb3sdk.services.command.AppDataRequest;
import com.landicorp.android.landibandb3sdk.services.command.BalanceRemindRequest;
import com.landicorp.android.landibandb3sdk.services.command.BatchNoRequest;
import com.landicorp.android.landibandb3sdk.services.command.BatteryRequest;
import com.landicorp.android.landibandb3sdk.services.command.BindDeviceRequest;
import com.landicorp.android.landibandb3sdk.services.command.ClearHeartRateRecords;
import com.landicorp.android.landibandb3sdk.services.command.ClearSleepRecord;
import com.landicorp.android.landibandb3sdk.services.command.ClearSportRecord;
import com.landicorp.android.landibandb3sdk.services.command.ConnectDeviceSyncRequest;
import com.landicorp.android.landibandb3sdk.services.command.ConnectStatusRequest;
import com.landicorp.android.landibandb3sdk.services.command.CurrentCalorieRequest;
import com.landicorp.android.landibandb3sdk.services.command.CurrentDistanceRequest;
import com.landicorp.android.landibandb3sdk.services.command.CurrentSleepRecordRequest;
import com.landicorp.android.landibandb3sdk.services.command.CurrentSportRecordRequest;
import com.landicorp.android.landibandb3sdk.services.command.DeviceInfoRequest;
import com.landicorp.android.landibandb3sdk.services.command.EmvLogRequest;
import com.landicorp.android.landibandb3sdk.services.command.ExecApduCommand;
import com.landicorp.android.landibandb3sdk.services.command.FindDeviceCommand;
import com.landicorp.android.landibandb3sdk.services.command.FlushBalanceCommand;
import com.landicorp.android.landibandb3sdk.services.command.FlushBalanceEmptyCommand;
import com.landicorp.android.landibandb3sdk.services.command.HeartRateRecordsRequest;
import com.landicorp.android.landibandb3sdk.services.command.HeartRateRequest;
import com.landicorp.android.landibandb3sdk.services.command.HistorySleepRecordRequest;
import com.landicorp.android.landibandb3sdk.services.command.HistorySportRecordRequest;
import com.landicorp.android.landibandb3sdk.services.command.LocalConsumeRequest;
import com.landicorp.android.landibandb3sdk.services.command.NoResultRequest;
import com.landicorp.android.landibandb3sdk.services.command.PersonalInfoRequest;
import com.landicorp.android.landibandb3sdk.services.command.QueryStatus;
import com.landicorp.android.landibandb3sdk.services.command.ReadCard7816;
import com.landicorp.android.landibandb3sdk.services.command.ReadCardScript;
import com.landicorp.android.landibandb3sdk.services.command.ReadPowerSeAtr;
import com.landicorp.android.landibandb3sdk.services.command.RemindRequest;
import com.landicorp.android.landibandb3sdk.services.command.Request;
import com.landicorp.android.landibandb3sdk.services.command.Reset;
import com.landicorp.android.landibandb3sdk.services.command.RestoreFactory;
import com.landicorp.android.landibandb3sdk.services.command.SetAlarmClock;
import com.landicorp.android.landibandb3sdk.services.command.SetBalanceRemind;
import com.landicorp.android.landibandb3sdk.services.command.SetBatchNo;
import com.landicorp.android.landibandb3sdk.services.command.SetBtSpeed;
import com.landicorp.android.landibandb3sdk.services.command.SetCallRemind;
import com.landicorp.android.landibandb3sdk.services.command.SetDate;
import com.landicorp.android.landibandb3sdk.services.command.SetMerchantName;
import com.landicorp.android.landibandb3sdk.services.command.SetPersonalInfo;
import com.landicorp.android.landibandb3sdk.services.command.SetRemind;
import com.landicorp.android.landibandb3sdk.services.command.SetSittingRemind;
import com.landicorp.android.landibandb3sdk.services.command.SetSmsRemind;
import com.landicorp.android.landibandb3sdk.services.command.SetSocialRemind;
import com.landicorp.android.landibandb3sdk.services.command.SetSportGoals;
import com.landicorp.android.landibandb3sdk.services.command.SittingRemindRequest;
import com.landicorp.android.landibandb3sdk.services.command.SleepTagsRequest;
import com.landicorp.android.landibandb3sdk.services.command.SportGoalsRequest;
import com.landicorp.android.landibandb3sdk.services.command.SportTagsRequest;
import com.landicorp.android.landibandb3sdk.services.command.StartRealtimeHeartRate;
import com.landicorp.android.landibandb3sdk.services.command.StepSizeRequest;
import com.landicorp.android.landibandb3sdk.services.command.StopRealtimeHeartRate;
import com.landicorp.android.landibandb3sdk.services.command.Synchronize;
import com.landicorp.android.landibandb3sdk.services.command.UpdateFirmware;
import com.landicorp.android.landibandb3sdk.services.command.WriteBootLogoData;
import com.landicorp.android.landibandb3sdk.services.command.WriteBootLogoFile;
import com.landicorp.android.landibandb3sdk.services.command.WriteCard7816;
import com.landicorp.android.landibandb3sdk.services.command.WriteCardScriptData;
import com.landicorp.android.landibandb3sdk.services.command.WriteCardScriptFile;
import com.landicorp.lklB3.BluetoothConnectListener;
import com.landicorp.lklB3.ICCardSlot;
import com.landicorp.lklB3.LakalaBand;
import com.landicorp.util.BERTLV;
import com.landicorp.util.ByteUtils;
import com.landicorp.util.TlvUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LDLKLBandControllerProxy {

    /**
     * Static, so it is shared by every proxy instance; setBTEvenCBFlag updates it and forwards the
     * new value to the service.
     */
    public static boolean BTEventCBFlag = true;

    /**
     * Static but assigned through instance methods, so the listener set most recently through any
     * proxy is the one ConnectCallback reports disconnects to.
     */
    public static BluetoothConnectListener mBluetoothConnectListener;

    /**
     * Client for LDDeviceOperatorServices; connectDevice binds it and every command goes through
     * its sendMessage.
     */
    private ServiceClient serviceHelper;
    /**
     * Set by icTransfer and used afterwards by setSelectApplicationAid, doSecondIssuance and
     * emvFinish, so those calls need a prior icTransfer.
     */
    private LDEMVTradeOperator emvTradeOperator;
    /**
     * The EMVTradeCallback built in the constructor; EMV operators get it through
     * getEMVTradeInterface and drive the device through its commands.
     */
    private FrameCodec emvTradeInterface;

    /**
     * Application context, also used by FirmwareUpdateReceiver to unregister itself.
     */
    Context context;
    /**
     * Replaced by a new receiver on each updateFirmware call.
     */
    private FirmwareUpdateReceiver firmwareReceiver;

    /**
     * Set by updateFirmware; FirmwareUpdateReceiver reports progress, completion and errors to it
     * and clears it once the update succeeds or fails.
     */
    LDUpdateFirmwareListener updateListener;

    /**
     * Replaced with a new instance by each icTransfer call and filled in by EMVFlowAdapter as the
     * trade proceeds.
     */
    LDEMVAccountInfo pbocAccountInfo;

    public FrameCodec getEMVTradeInterface() {
        return emvTradeInterface;
    }

    /**
     * Changes the local static flag first, then sends the same value to the service as a writer
     * message; the result of sendCommand is not checked.
     */
    public void setBTEvenCBFlag(boolean flag) {
        BTEventCBFlag = flag;
        MessageValueWriter writer = new MessageValueWriter(888, "bteventcbflag");
        writer.setValue(flag);
        sendCommand(writer);
    }

    /**
     * The flag is only sent to the service; nothing is kept locally.
     */
    public void setReconnectFlag(boolean flag) {
        MessageValueWriter writer = new MessageValueWriter(999, "reconnectFlag");
        writer.setValue(flag);
        sendCommand(writer);
    }

    /**
     * 构造函数
     * 
     * @param context
     *            安卓的上下文环境对象
     */
    public LDLKLBandControllerProxy(Context context) {
        // The application context is kept rather than the caller's, so the proxy and the receivers
        // it registers do not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.serviceHelper = new ServiceClient(this.context,
                LDDeviceOperatorServices.class);
        // One trade interface per proxy; every EMV operator created later shares it.
        this.emvTradeInterface = new EMVTradeCallback(this);
    }

    /**
     * 注册连接状态监听器
     * 
     * @param connectListener
     *            连接状态监听器
     */
    public void registerConnectListener(
            BluetoothConnectListener connectListener) {
        // Writes the static field, so this replaces the listener for all proxies.
        this.mBluetoothConnectListener = connectListener;
    }

    /**
     * 设备连接
     * 
     * @param address
     *            设备地址
     * @param connectListener
     *            连接状态监听器
     */
    public void connectDevice(String address,
            BluetoothConnectListener connectListener) {
        // The listener is stored before binding, so it is already in place if ConnectCallback
        // reports a disconnect; the address itself is sent from ConnectCallback once the service
        // is bound.
        this.mBluetoothConnectListener = connectListener;
        serviceHelper.bind(new ConnectCallback(this, address));
    }

    /**
     * 断开设备
     */
    public void disconnectDevice() {
        // Disconnecting is done by sending a Reset request; no listener is called here.
        final Request request = new Reset();
        sendCommand(request);
    }

    /**
     * 连接设备 同步方法
     * 
     * @param address
     *            设备地址
     * @return
     */
    public boolean connectDeviceSync(String address) {
        // Unlike connectDevice, this sends the address as an ordinary request and returns the
        // result read from the reply.
        ConnectDeviceSyncRequest request = new ConnectDeviceSyncRequest();
        request.setAddress(address);
        sendCommand(request);
        return request.getResult();
    }

    /**
     * 检查当前连接状态
     * 
     * @return
     */
    public boolean isDeviceConnect() {
        ConnectStatusRequest request = new ConnectStatusRequest();
        sendCommand(request);
        return request.getConnected();
    }

    /**
     * 获取电量
     * 
     * @return
     */
    public int getBattery() {
        BatteryRequest request = new BatteryRequest();
        sendCommand(request);
        return request.getBattery();
    }

    /**
     * 获取设备信息
     * 
     * @return
     */
    public LDDeviceInfo getDeviceInfo() {
        DeviceInfoRequest request = new DeviceInfoRequest();
        sendCommand(request);
        return request.getDeviceInfo();
    }

    /**
     * 计算卡路里
     * 
     * @param parameter
     *            参数
     * @return
     */
    public int getCalorie(LDCalCalorieParameter parameter) {
        // The sex flag passed in is the inverse of isFemale; run steps go in as grunstep and walk
        // steps as wrunstep.
        long cardcarlorie = calculateCalorie(!parameter.isFemale(),
                parameter.getHeight(), parameter.getWeight(),
                parameter.getAge(), parameter.getRunsteps(),
                parameter.getWalksteps());
        // Rounds the raw value to thousands using only the hundreds digit: 12,560 gives 560, then
        // 5, which is above 4, so 12 becomes 13, while 12,499 gives 4 and stays 12.
        long temp = cardcarlorie % (1000);
        temp = temp / 100;

        long integer = cardcarlorie / 1000;
        if (temp > 4) {
            integer += 1;
        }
        return (int) integer;
    }

    /**
     * 寻找手环
     * 
     * @param selectByte
     *            查找选择
     */
    public void findDevice(byte[] selectByte) {
        FindDeviceCommand findDeviceCommand = new FindDeviceCommand();
        findDeviceCommand.setFindDeviceParam(selectByte);
        sendCommand(findDeviceCommand);
    }

    /**
     * 设置系统时间
     * 
     * @param date
     *            系统当前时间
     */
    public void setSysTime(Date date) {
        SetDate setDate = new SetDate();
        setDate.setDate(date);
        sendCommand(setDate);
    }

    /**
     * 绑定设备
     * 
     * @param macAddress
     *            设备地址
     * @return
     */
    public boolean bindingDevice(String macAddress) {
        BindDeviceRequest request = new BindDeviceRequest();
        request.setAddress(macAddress);
        sendCommand(request);
        return request.getBound();
    }

    /**
     * 设置运动目标
     * 
     * @param goal
     *            运动目标
     */
    public void setSportGoals(int goal) {
        SetSportGoals setSportGoals = new SetSportGoals();
        setSportGoals.setGoals(goal);
        sendCommand(setSportGoals);
    }

    /**
     * 获取运动目标
     * 
     * @return
     */
    public int getSportGoals() {
        SportGoalsRequest request = new SportGoalsRequest();
        sendCommand(request);
        return request.getSportGoals();
    }

    /**
     * 设置久坐提醒
     * 
     * @param sittingRemindMsg
     *            提醒字符串
     */
    public void setSittingRemind(byte[] sittingRemindMsg) {
        SetSittingRemind setSittingRemind = new SetSittingRemind();
        setSittingRemind.setParams(sittingRemindMsg);
        sendCommand(setSittingRemind);
    }

    /**
     * 获取久坐提醒
     * 
     * @return
     */
    public byte[] getSittingRemind() {
        SittingRemindRequest request = new SittingRemindRequest();
        sendCommand(request);
        return request.getSittingRemind();
    }

    /**
     * 获取本次运动记录的标志位
     * 
     * @return
     */
    public byte[] getEffectiveSportTagIndexs() {
        SportTagsRequest request = new SportTagsRequest();
        sendCommand(request);
        return request.getSportTags();
    }

    /**
     * 获取本次运动的详情记录
     * 
     * @return
     */
    public LDSportRecord getCurrentSportRecord() {
        CurrentSportRecordRequest request = new CurrentSportRecordRequest();
        sendCommand(request);
        return request.getCurrentSportRecord();
    }

    /**
     * 获取当前的步长
     * 
     * @return
     */
    public LDStepSize getStepLength() {
        StepSizeRequest request = new StepSizeRequest();
        sendCommand(request);
        return request.getStepSize();
    }

    /**
     * 获取本次运动距离
     * 
     * @return
     */
    public int getCurrentDistance() {
        CurrentDistanceRequest request = new CurrentDistanceRequest();
        sendCommand(request);
        return request.getCurrentDistance();
    }

    /**
     * 开始获取实时心率
     * 
     * @return
     */
    public boolean startRealTimeHeartRate() {
        StartRealtimeHeartRate request = new StartRealtimeHeartRate();
        sendCommand(request);
        return request.getStarted();
    }

    /**
     * 结束获取实时心率
     * 
     * @return
     */
    public boolean stopRealTimeHeartRate() {
        StopRealtimeHeartRate request = new StopRealtimeHeartRate();
        sendCommand(request);
        return request.getStopped();
    }

    public void setAppData(String appData) {
        // Sent as a GetAppDataCommand, which carries the string to the service and reads nothing
        // back.
        GetAppDataCommand request = new GetAppDataCommand(this, appData);
        sendCommand(request);
    }

    /**
     * 获取应用数据
     * 
     * @return
     */
    public String getAppData() {
        AppDataRequest appDataRequest = new AppDataRequest();
        sendCommand(appDataRequest);
        return appDataRequest.getAppData();
    }

    /**
     * 获取本次运动的消耗的卡路里
     * 
     * @return
     */
    public int getCurrentCalorie() {
        CurrentCalorieRequest request = new CurrentCalorieRequest();
        sendCommand(request);
        return request.getCurrentCalorie();
    }

    /**
     * 获取历史运动记录
     * 
     * @param index
     *            历史运动记录索引
     * @return
     */
    public LDSportRecord getHistorySportRecord(int index) {
        HistorySportRecordRequest request = new HistorySportRecordRequest();
        request.setIndex(index);
        sendCommand(request);
        return request.getHistorySportRecord();
    }

    /**
     * 清除历史记录
     * 
     * @param index
     *            清除的历史记录索引
     */
    public void clearHistorySportRecord(int index) {
        ClearSportRecord clearSportRecord = new ClearSportRecord();
        clearSportRecord.setParam(index);
        sendCommand(clearSportRecord);
    }

    /**
     * 获取有效的睡眠记录索引
     * 
     * @return
     */
    public byte[] getEffectiveSleepTagIndexs() {
        SleepTagsRequest request = new SleepTagsRequest();
        sendCommand(request);
        return request.getSleepTags();
    }

    /**
     * 获取当前睡眠记录
     * 
     * @return
     */
    public LDSleepRecord getCurrentSleepReocrd() {
        CurrentSleepRecordRequest request = new CurrentSleepRecordRequest();
        sendCommand(request);
        return request.getCurrentSleepRecord();
    }

    /**
     * 获取历史睡眠记录
     * 
     * @param index
     *            历史睡眠记录索引
     * @return
     */
    public LDSleepRecord getHistorySleepRecord(int index) {
        HistorySleepRecordRequest request = new HistorySleepRecordRequest();
        request.setIndex(index);
        sendCommand(request);
        return request.getHistorySleepRecord();
    }

    /**
     * 清楚历史睡眠记录
     * 
     * @param index
     *            历史睡眠记录索引
     */
    public void clearHistorySleepRecord(int index) {
        ClearSleepRecord clearSleepRecord = new ClearSleepRecord();
        clearSleepRecord.setParam(index);
        sendCommand(clearSleepRecord);
    }

    /**
     * 获取提醒
     * 
     * @return
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public byte[] getRemind() {
        RemindRequest request = new RemindRequest();
        sendCommand(request);
        byte[] rawRemind = request.getRemind();
        // No raw value gives null rather than an all-zero array.
        if (rawRemind == null) {
            return null;
        }
        // One output byte per bit of the raw data, indexed by each type's LKL tag and set to 1 or
        // 0.
        byte[] result = new byte[rawRemind.length * 8];
        // BitSet.valueOf numbers bits little-endian: bit n is bit n%8 of byte n/8.
        BitSet bit = BitSet.valueOf(ByteBuffer.wrap(rawRemind));
        int totalBitSize = rawRemind.length * 8;
        for (LDRemindType type : LDRemindType.values()) {
            // Tags outside the bit count of rawRemind are skipped, so their slots stay 0.
            if (type.getLDTag() < 0 || type.getLDTag() >= totalBitSize) {
                continue;
            }
            // LD tags count bytes from the end of the raw array and bits from the low end of each
            // byte. With 4 raw bytes (32 bits), tag 0 maps to 32-8+0=24, bit 0 of the last byte,
            // and tag 9 maps to 32-16+1=17, bit 1 of the third byte.
            int bitIndex = totalBitSize - (type.getLDTag() / 8 + 1) * 8
                    + type.getLDTag() % 8;
            if (bit.get(bitIndex)) {
                result[type.getLklTag()] = 0x1;
            } else {
                result[type.getLklTag()] = 0x0;
            }
        }
        return result;
    }

    /**
     * 设置提醒
     * 
     * @param params
     *            提醒参数
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setRemind(byte[] params) {
        // The current raw bits are read first, so only the types named in params change and all
        // other bits are written back as they were.
        RemindRequest request = new RemindRequest();
        sendCommand(request);
        byte[] rawRemind = request.getRemind();
        if (rawRemind == null) {
            // Without current data nothing is sent.
            return;
        }
        BitSet bit = BitSet.valueOf(rawRemind);
        // Like getRemind, this skips LD tags outside the bit count of rawRemind.
        int totalBitSize = rawRemind.length * 8;
        for (LDRemindType type : LDRemindType.values()) {
            // params must be non-null; a type whose LKL tag lies beyond the end of params is left
            // unchanged.
            if (params.length <= type.getLklTag() || type.getLDTag() < 0
                    || type.getLDTag() >= totalBitSize) {
                continue;
            }
            int bitIndex = totalBitSize - (type.getLDTag() / 8 + 1) * 8
                    + type.getLDTag() % 8;
            byte b = params[type.getLklTag()];
            // Only 0 and 1 change a bit; any other value leaves it as read from the device.
            if (b == 0) {
                bit.set(bitIndex, false);
            } else if (b == 1) {
                bit.set(bitIndex, true);
            }
        }
        // BitSet.toByteArray drops trailing zero bytes, so with 4 raw bytes and only bit 17 set it
        // returns 3; copyOf pads back to the raw length so the device gets the same size it sent.
        byte[] newRemindParams = Arrays.copyOf(bit.toByteArray(),
                rawRemind.length);
        SetRemind setRemind = new SetRemind();
        setRemind.setParams(newRemindParams);
        sendCommand(setRemind);
    }

    /**
     * 获得余额提醒阀值
     * 
     * @return
     */
    public byte[] getBalanceRemind() {
        BalanceRemindRequest request = new BalanceRemindRequest();
        sendCommand(request);
        return request.getBalanceRemind();
    }

    /**
     * 设置余额提醒阀值
     * 
     * @param param
     *            余额提醒阀值
     */
    public void setBalanceRemind(byte[] param) {
        SetBalanceRemind request = new SetBalanceRemind();
        request.setParams(param);
        sendCommand(request);
    }

    /**
     * 设置闹钟
     * 
     * @param index
     *            闹钟索引
     * @param record
     *            要设置的闹钟数据
     */
    public void setAlarmClock(int index, LDAlarmClockRecord record) {
        SetAlarmClock setAlarmClock = new SetAlarmClock();
        setAlarmClock.setIndex(index);
        setAlarmClock.setRecord(record);
        sendCommand(setAlarmClock);
    }

    /**
     * 获取闹钟设置
     * 
     * @param index
     *            闹钟索引
     * @return
     */
    public LDAlarmClockRecord getAlarmClock(int index) {
        AlarmClockRequest request = new AlarmClockRequest();
        request.setIndex(index);
        sendCommand(request);
        return request.getRecord();
    }

    /**
     * 设置个人信息
     * 
     * @param info
     *            个人信息对象
     */
    public void setPersonalInfo(LDPersonalInfo info) {
        SetPersonalInfo setPersonalInfo = new SetPersonalInfo();
        setPersonalInfo.setPersonalInfo(info);
        sendCommand(setPersonalInfo);
    }

    /**
     * 获取个人信息
     * 
     * @return
     */
    public LDPersonalInfo getPersonalInfo() {
        PersonalInfoRequest request = new PersonalInfoRequest();
        sendCommand(request);
        return request.getPersonalInfo();
    }

    /**
     * 设置来电提醒
     * 
     * @param param
     *            参数
     */
    public void setCallRemind(byte[] param) {
        SetCallRemind setCallRemind = new SetCallRemind();
        setCallRemind.setParams(param);
        sendCommand(setCallRemind);
    }

    /**
     * 设置短信提醒
     * 
     * @param param
     *            参数
     */
    public void setSMSRemind(byte[] param) {
        SetSmsRemind setSmsRemind = new SetSmsRemind();
        setSmsRemind.setParams(param);
        sendCommand(setSmsRemind);
    }

    /**
     * 设置社交提醒
     * 
     * @param param
     *            参数
     */
    public void setSocialRemind(byte[] param) {
        SetSocialRemind setSocialRemind = new SetSocialRemind();
        setSocialRemind.setParams(param);
        sendCommand(setSocialRemind);
    }

    /**
     * 获取本地消费记录
     * 
     * @return
     */
    public List getLocalConsumeRecords() {
        LocalConsumeRequest request = new LocalConsumeRequest();
        sendCommand(request);
        return request.getLocalConsume();
    }

    /**
     * 删除本地消费记录
     */
    public void deleteLocalConsumeRecords() {
        // Deleting the records is done by sending a Synchronize request.
        Synchronize synchronize = new Synchronize();
        sendCommand(synchronize);
    }

    /**
     * 获取心率记录
     * 
     * @return
     */
    public List getLocalHeartRateRecord() {
        HeartRateRecordsRequest request = new HeartRateRecordsRequest();
        sendCommand(request);
        return request.getHeartRateRecords();
    }

    /**
     * 清除心率记录
     * 
     * @return
     */
    public boolean clearHeartRateRecord() {
        ClearHeartRateRecords request = new ClearHeartRateRecords();
        sendCommand(request);
        return request.getCleared();
    }

    /**
     * 升级固件
     * 
     * @param filePath
     *            要升级的固件文件路径
     * @param updateListener
     *            升级进度监听器
     */
    public void updateFirmware(String address, String filePath,
            LDUpdateFirmwareListener updateListener) {
        // The listener and receiver are set up before the command is sent, so broadcasts raised
        // during the update find them in place.
        this.updateListener = updateListener;
        this.firmwareReceiver = new FirmwareUpdateReceiver(this);
        // The same receiver is registered for four actions; the receiver's own unregister on
        // success or failure removes it from all of them.
        this.context.registerReceiver(this.firmwareReceiver,
                new IntentFilter(
                        "com.landicorp.android.ldlklbandcontroller.UpdateFirmwareStartBroadCast"));
        this.context.registerReceiver(this.firmwareReceiver, new IntentFilter(
                "com.landicorp.android.ldlklbandcontroller.UpdateFirmwareProgress"));
        this.context.registerReceiver(this.firmwareReceiver, new IntentFilter(
                "com.landicorp.android.ldlklbandcontroller.UpdateFirmwareSuccess"));
        this.context.registerReceiver(this.firmwareReceiver, new IntentFilter(
                "com.landicorp.android.ldlklbandcontroller.UpdateFirmwareFailed"));
        UpdateFirmware request = new UpdateFirmware();
        request.setFilePath(filePath);
        request.setAddress(address);
        sendCommand(request);
    }

    /**
     * 写开机LOGO
     * 
     * @param logoFile
     *            logo图片文件全路径
     */
    public void writeBootLogoFile(String logoFile) {
        WriteBootLogoFile writeBootLogoFile = new WriteBootLogoFile();
        writeBootLogoFile.setLogoFile(logoFile);
        sendCommand(writeBootLogoFile);
    }

    /**
     * 写通讯脚本文件
     * 
     * @param scriptFile
     *            通讯脚本文件全路径
     */
    public void writeCardScriptFile(String scriptFile) {
        WriteCardScriptFile request = new WriteCardScriptFile();
        request.setScriptFile(scriptFile);
        sendCommand(request);
    }

    /**
     * 写开机LOGO
     * 
     * @param logoData
     *            logo字节
     */
    public void writeBootLogoData(byte[] logoData) {
        WriteBootLogoData writeBootLogoData = new WriteBootLogoData();
        writeBootLogoData.setLogoData(logoData);
        sendCommand(writeBootLogoData);
    }

    /**
     * 写通讯脚本数据
     * 
     * @param scriptData
     *            通讯脚本数据
     */
    public void writeCardScriptData(byte[] scriptData) {
        WriteCardScriptData writeCardScriptData = new WriteCardScriptData();
        writeCardScriptData.setScriptData(scriptData);
        sendCommand(writeCardScriptData);
    }

    /**
     * 读取通讯脚本
     * 
     * @return
     */
    public LDCardScriptFile readCardScriptConfigFile() {
        ReadCardScript request = new ReadCardScript();
        sendCommand(request);
        return request.getScriptFile();
    }

    /**
     * 冲正
     */
    public void flushBalance() {
        // The no-argument form sends the flush command without a balance list.
        FlushBalanceEmptyCommand flushBalanceCommand = new FlushBalanceEmptyCommand();
        sendCommand(flushBalanceCommand);
    }

    /**
     * 冲正
     */
    public void flushBalance(List list) {
        FlushBalanceCommand flushBalanceCommand = new FlushBalanceCommand();
        flushBalanceCommand.setBalanceList(list);
        // The list is passed as-is to the command.
        sendCommand(flushBalanceCommand);
    }

    public byte[] execApdu(ICCardSlot slot, byte[] execParam) {
        ExecApduCommand command = new ExecApduCommand();
        command.setExecParam(execParam);
        sendCommand(command);

        return command.getApduResult();
    }

    /**
     * 芯片卡上电
     * 
     * @return
     */
    public byte[] powerOn(ICCardSlot slot) {
        ReadPowerSeAtr readPowerSeAtr = new ReadPowerSeAtr();
        // The ATR bytes parsed from the reply are the return value.
        sendCommand(readPowerSeAtr);
        return readPowerSeAtr.getAtr();
    }

    /**
     * 芯片卡下电
     */
    public void powerOff(ICCardSlot slot) {
        // Power-off is sent as a NoResultRequest, and nothing is read back.
        NoResultRequest nrr = new NoResultRequest();
        sendCommand(nrr);
    }

    /**
     * 写子弹页
     * 
     * @param page
     *            要写的页
     * @param data
     *            要写的值
     * @return
     */
    public boolean writeSEL7816(byte page, byte[] data) {
        WriteCard7816 command = new WriteCard7816();
        command.setPage(page);
        command.setData(data);
        sendCommand(command);

        // Reports the success flag the command read from the reply.
        return command.getSuccess();
    }

    /**
     * 读取子弹页
     * 
     * @param page
     *            要读取的页
     * @return
     */
    public byte[] readSEL7816(byte page) {
        ReadCard7816 command = new ReadCard7816();
        command.setPage(page);
        sendCommand(command);

        return command.getResult();
    }

    /**
     * 设置蓝牙连接波特率
     * 
     * @param rate
     *            波特率
     */
    public void setBTSpeed(byte rate) {
        SetBtSpeed command = new SetBtSpeed();
        command.setSpeed(rate);
        sendCommand(command);
    }

    /**
     * 是否允许主动切换波特率
     * 
     * @param allow
     *            true允许 false不允许
     */
    public void setAutoBTspeed(boolean allow) {
        // No command is sent; this only sets a static on LDDeviceOperatorServices, which every
        // proxy shares.
        LDDeviceOperatorServices.allowBtSpeedChange = allow;
    }

    /**
     * 设置商户名称
     * 
     * @param merchantName
     */
    public void setMerchantName(String merchantName) {
        SetMerchantName command = new SetMerchantName();
        command.setMerchantName(merchantName);
        sendCommand(command);
    }

    /**
     * 设置批次号
     * 
     * @param batchNum
     */
    public void setBatchNum(String batchNum) {
        SetBatchNo command = new SetBatchNo();
        command.setBatchNo(batchNum);
        sendCommand(command);
    }

    /**
     * 获取批次号
     * 
     * @return
     */
    public String getBatchNum() {
        BatchNoRequest command = new BatchNoRequest();
        sendCommand(command);
        return command.getBatchNo();
    }

    /**
     * 获取手环的午休时间设置
     * 
     * @return
     */
    public byte[] getNoonBreak() {
        // Reader and writer commands are built from a message code and a key; getValue returns the
        // raw object, which is cast here to byte[].
        MessageValueReader command = new MessageValueReader(83, "KEY_GET_NOONBREAK     ");
        sendCommand(command);
        return (byte[]) command.getValue();
    }

    /**
     * 设置手环的午休时间设置
     * 
     * @param param
     */
    public void setNoonBreak(byte[] param) {
        MessageValueWriter command = new MessageValueWriter(84, "KEY_SET_NOONBREAK     ");
        command.setValue(param);
        sendCommand(command);
    }

    /**
     * 获取手腕翻动唤醒屏幕的设置
     * 
     * @return
     */
    public byte[] getHandUpCtrl() {
        MessageValueReader command = new MessageValueReader(85, "KEY_GET_HANDUPCTRL    ");
        sendCommand(command);
        return (byte[]) command.getValue();
    }

    /*
     * 设置手腕翻动唤醒屏幕的设置
     */
    public void setHandUpCtrl(byte[] param) {
        MessageValueWriter command = new MessageValueWriter(86, "KEY_SET_HANDUPCTRL    ");
        command.setValue(param);
        sendCommand(command);
    }

    public void setHandUpCtrlLightTime(int timeSeconds) {
        MessageValueWriter command = new MessageValueWriter(
                90, "KEY_SET_HANDUPCTRL_LIGHTTIME");
        command.setValue(timeSeconds);
        sendCommand(command);
    }

    public int getHandUpCtrlLightTime() {
        MessageValueReader command = new MessageValueReader(
                91, "KEY_GET_HANDUPCTRL_LIGHTTIME");
        sendCommand(command);
        Object value = command.getValue();
        // A missing value is returned as -1, which callers must tell apart from a real time.
        return value == null ? -1 : ((Integer) value).intValue();
    }

    public void setTouchBackLightTime(int timeSeconds) {
        MessageValueWriter command = new MessageValueWriter(
                92, "KEY_TOUCHBACK_LIGHTTIME");
        command.setValue(timeSeconds);
        sendCommand(command);
    }

    public int getTouchBackLightTime() {
        MessageValueReader command = new MessageValueReader(
                93, "KEY_TOUCHBACK_LIGHTTIME");
        sendCommand(command);
        Object value = command.getValue();
        return value == null ? -1 : ((Integer) value).intValue();
    }

    public void setSysDormantTime(int lightOff, int lightVague, int sleep) {
        // The three times are sent together as one int array, in the order lightOff, lightVague,
        // sleep.
        int[] param = { lightOff, lightVague, sleep };
        MessageValueWriter command = new MessageValueWriter(
                87, "KEY_SET_SYSDORMANTTIME");
        command.setValue(param);
        sendCommand(command);
    }

    public void setDisplayFlag(byte flag) {
        MessageValueWriter command = new MessageValueWriter(89, "KEY_SET_DISPLAYFLAG   ");
        command.setValue(flag);
        sendCommand(command);
    }

    public byte getDisplayFlag() {
        MessageValueReader command = new MessageValueReader(88, "KEY_GET_DISPLAYFLAG   ");
        sendCommand(command);
        return ((Byte) command.getValue()).byteValue();
    }

    /**
     * 获取心率
     * 
     * @return
     */
    public int getHeartRate() {
        HeartRateRequest request = new HeartRateRequest();
        sendCommand(request);
        return request.getHeartRate();
    }

    /**
     * 恢复出厂设置
     * 
     * @param args
     */
    public void restoreFactory(int[] args) {
        RestoreFactory command = new RestoreFactory();
        // The whole args array is passed as the types to restore.
        command.setTypes(args);
        sendCommand(command);
    }

    /**
     * 取消指令
     */
    public void cancelCommand() {
        // The pending command is cancelled on the LakalaBand singleton first, then QueryStatus is
        // sent through the service.
        LakalaBand.getInstance(context).cancelCommand();
        QueryStatus command = new QueryStatus();
        sendCommand(command);
    }

    /*
     * EMV 部分
     */

    /**
     * 获取eMV交易记录
     * 
     * @param args
     *            参数
     * @return
     */
    public List GetEMVLog(String args) {
        EmvLogRequest request = new EmvLogRequest();
        request.setEmvLogParam(args);
        sendCommand(request);
        return request.getEmvLogs();
    }

    /**
     * 获取EMV交易账户信息
     *
     * @param aid
     *            AID
     * @return
     */
    public LDEMVAccountInfo getPBOCAccountInfo(String aid) {
        // Each call builds a new get-info operator on the shared trade interface and returns what
        // its start produces.
        LDEMVGetInfoOperator operator = new LDEMVGetInfoOperator(
                getEMVTradeInterface());
        operator.setAID(aid);
        return operator.start();
    }

    final boolean sendCommand(Request request) {
        // A request that refuses to send is never turned into a message, and the method reports
        // false.
        if (!request.canSend()) {
            return false;
        }
        Message message = request.toMessage();
        // The reply is returned by sendMessage itself, so the caller waits for it; every public
        // getter relies on this and reads its result from the request right after this returns.
        Message reply = this.serviceHelper.sendMessage(message);
        // A null reply (not connected, or the send failed) leaves the result unread.
        if (reply != null) {
            request.readResult(reply);
        }
        // True means only that a message was handed to the service, not that a reply arrived or
        // the device succeeded.
        return true;
    }

    /**
     * Calories scale with steps, weight and stature. The male branch divides by 170, the female
     * branch divides by 160 and applies a final 0.9 factor, and running steps weigh 1.3 times
     * walking steps.
     */
    private static long calculateCalorie(boolean sex, int stature, int weight,
            int age, int grunstep, int wrunstep) {

        if (sex) {
            // The walking term is all long arithmetic, so each division truncates before the
            // double running term is added. Male, 170 stature, 60 weight, 1000 walking and 1000
            // running steps: 408,000,000/170/60 = 40,000, plus 1.3*1000*40*60*170/170/60 = 52,000,
            // gives 92,000, which getCalorie turns into 92.
            double num = wrunstep * 40L * weight * stature / 170 / 60 + 1.3
                    * grunstep * 40.0 * weight * stature / 170 / 60;

            return (long) num;
        }

        // Female, 160 stature, 50 weight, 1000 walking steps: 320,000,000/160/60 truncates to
        // 33,333; times 0.9 gives 29,999.7, cast down to 29,999, which getCalorie rounds to 30.
        double num = wrunstep * 40L * weight * stature / 160 / 60 + 1.3
                * grunstep * 40.0 * weight * stature / 160 / 60;

        return (long) (num * 0.9);
    }

    public void icTransfer(String aid, int transType, String amount,
            LDLKLEMVFlowListener emvFlowListener) {
        // The card is powered on before the trade operator is created.
        powerOn(ICCardSlot.IC_SLOT_SLE);
        emvTradeOperator = new LDEMVTradeOperator(getEMVTradeInterface());
        emvTradeOperator.setAID(aid);
        emvTradeOperator.setAmount(amount);
        emvTradeOperator.setTransType(transType);
        // A fresh account info is created before the adapter and start, because the adapter writes
        // card data into it during the flow and passes it to the app.
        pbocAccountInfo = new LDEMVAccountInfo();
        LDEMVFlowListener flowListener = new EMVFlowAdapter(this, emvFlowListener);
        emvTradeOperator.setEMVFlowListener(flowListener);
        // start runs the EMV flow, which calls back into EMVFlowAdapter; selection and online
        // authorization are completed later through setSelectApplicationAid and doSecondIssuance.
        emvTradeOperator.start();
    }

    public void setSelectApplicationAid(String appAid) {
        LDCandidateAID candidateAid = new LDCandidateAID();
        // The AID arrives as a hex string and is converted to bytes; emvTradeOperator must already
        // exist from icTransfer.
        candidateAid.setAID(ByteUtils.hex2byte(appAid));
        emvTradeOperator.getComplteSelectApplicationListener()
                .onCompleteSelectionApplication(candidateAid);
    }

    public void doSecondIssuance(String setGenCryptogramResult,
            String bertlvStringOut55) {
        LDIssueData issueData = new LDIssueData();
        // The host response arrives as hex TLV; if it cannot be parsed, the trade is interrupted
        // instead of completed.
        Map mapArr = TlvUtils.parseTLV(ByteUtils
                .hexString2ByteArray(bertlvStringOut55));
        if (mapArr == null) {
            emvTradeOperator.interrupt();
            return;
        }
        BERTLV tlv_89 = (BERTLV) mapArr.get("89");
        BERTLV tlv_91 = (BERTLV) mapArr.get("91");
        BERTLV tlv_71 = (BERTLV) mapArr.get("71");
        BERTLV tlv_72 = (BERTLV) mapArr.get("72");
        StringBuilder field5B = new StringBuilder();
        // The issuer data always starts with this fixed TLV prefix, even when none of the four
        // tags below is present.
        field5B.append("8a023030");

        // Tags 89, 91, 71 and 72 are appended in this fixed order, each only if present with a
        // non-zero length and re-encoded as a full TLV; any other tags in the response are
        // dropped.
        if (tlv_89 != null && tlv_89.getTLVLength() > 0) {
            byte[] bTlv_89 = tlv_89.toBERTLVByteArray();
            field5B.append(ByteUtils.byteArray2HexString(bTlv_89));
        }
        if (tlv_91 != null && tlv_91.getTLVLength() > 0) {
            byte[] bTlv_91 = tlv_91.toBERTLVByteArray();
            field5B.append(ByteUtils.byteArray2HexString(bTlv_91));
        }
        if (tlv_71 != null && tlv_71.getTLVLength() > 0) {
            byte[] bTlv_71 = tlv_71.toBERTLVByteArray();
            field5B.append(ByteUtils.byteArray2HexString(bTlv_71));
        }
        if (tlv_72 != null && tlv_72.getTLVLength() > 0) {
            byte[] bTlv_72 = tlv_72.toBERTLVByteArray();
            field5B.append(ByteUtils.byteArray2HexString(bTlv_72));
        }
        // The assembled hex is turned back into bytes and handed to the trade operator's
        // online-authentication completion, which resumes the flow.
        byte[] bField5B = ByteUtils.hexString2ByteArray(field5B.toString());
        issueData.setIssueData(bField5B);
        emvTradeOperator.getCompleteOnlineAuthenticationListener()
                .onCompleteOnlineAuthentication(issueData);
    }

    public void emvFinish(boolean autoClock) {
        // Ends the trade by interrupting the operator created in icTransfer.
        emvTradeOperator.interrupt();
    }

}
