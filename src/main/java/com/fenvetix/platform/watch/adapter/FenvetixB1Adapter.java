/*
 * Adapts a card-reader controller to the watch-controller interface. When the controller exists,
 * each interface method makes one or a few controller calls, often tag getters and setters, and
 * converts the results into the LKL bean types. The constructor registers this object as both the
 * state listener and the EMV listener, so device and EMV callbacks arrive here and are relayed to
 * the WatchControllerListener stored by setControllerListener. EMV work runs in a fixed order:
 * setAuthKey starts a transaction, onEmvStart stores the transaction controller and info,
 * deleteFile uses them to select an application, and bindAccount continues with second issuance.
 * Most methods return null, 0 or do nothing when the controller is null, which is the case when
 * construction failed.
 */
package com.fenvetix.platform.watch.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.chinamobile.bluetoothapi.icapdu.AccountInfo;
import com.fenvetix.cswiper6.bluetooth.CSwiperController;
import com.fenvetix.cswiper6.bluetooth.CSwiperController.CSwiperStateChangedListener;
import com.fenvetix.cswiper6.bluetooth.CSwiperController.EmvControllerListener;
import com.fenvetix.cswiper6.bluetooth.CSwiperController.UpdateInOTAListener;
import com.fenvetix.cswiper6.bluetooth.TradeDetail;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.device.ByteConvertUtils;
import com.fenvetix.platform.device.entity.AlarmClockRecord;
import com.fenvetix.platform.device.entity.SleepRecord;
import com.fenvetix.platform.device.entity.SportsRecord;
import com.fenvetix.platform.swiper.ICCardInfo;
import com.fenvetix.platform.swiper.ICFieldConstructor;
import com.fenvetix.platform.watch.bean.LKLAIDEntry;
import com.fenvetix.platform.watch.bean.LKLConsumeRecord;
import com.fenvetix.platform.watch.bean.LKLDecodeResult;
import com.fenvetix.platform.watch.bean.LKLDeviceInfo;
import com.fenvetix.platform.watch.bean.LKLFileDataEntry;
import com.fenvetix.platform.watch.bean.LKLFileOperateType;
import com.fenvetix.platform.watch.bean.LKLFileResult;
import com.fenvetix.platform.watch.bean.LKLFileType;
import com.fenvetix.platform.watch.bean.LKLICCardInfo;
import com.fenvetix.platform.watch.bean.LKLPBOCAccountInfo;
import com.fenvetix.platform.watch.bean.LKLPersonalInfo;
import com.fenvetix.platform.watch.bean.LKLTradeDetail;
import com.fenvetix.platform.watch.listener.LKLDeviceConnectListener;
import com.fenvetix.platform.watch.listener.LKLUpdateInOTAListener;
import com.fenvetix.platform.watch.listener.WatchControllerListener;
import com.fenvetix.platform.watch.openmobile.LKLSimCardManager;
import com.newland.me.module.security.GetDeviceInfo;
import com.newland.mtype.conn.BluetoothConnectListener;
import com.newland.mtype.module.common.cardpackageinfo.LocalConsumeRecords;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.manage.FileDataEntry;
import com.newland.mtype.module.common.manage.FileOperateType;
import com.newland.mtype.module.common.manage.FileType;
import com.newland.mtype.module.common.manage.ProFileResult;
import com.newland.mtype.module.common.manage.RestoreType;
import com.newland.mtype.module.common.security.BalanceAidEntry;
import com.newland.mtype.module.common.tlvmsgmanage.PersonalParams;
import com.newland.mtype.tlv.SimpleTLVPackage;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FenvetixB1Adapter extends WatchControllerAdapter implements CSwiperStateChangedListener, EmvControllerListener {
    /**
     * Null when the OS is below API level 18 or when creating the controller throws; the null
     * checks throughout this class depend on that.
     */
    private CSwiperController controller;
    private WatchControllerListener controllerListener;
    /**
     * Both this and emvTransInfo are set only in onEmvStart and are never cleared, so before the
     * first transaction they are null, and afterwards they hold the most recent transaction's
     * objects.
     */
    private EmvTransController emvTransController;
    private EmvTransInfo emvTransInfo;
    private HashMap config = new HashMap();
    /**
     * The outcome last reported to setConnectListener's listener, and only reported through
     * isBonded; isConnected() itself always returns false.
     */
    private boolean isConnected = false;

    public FenvetixB1Adapter(Context context) {
        try {
            // The exception is caught just below, so an old OS leaves controller null instead of
            // failing construction; callers can only detect this through getSessionKey returning
            // null.
            if (Build.VERSION.SDK_INT < 18) throw new IllegalStateException("os version too low,can not init");
            // This adapter is passed twice, once as the state-change listener and once as the EMV
            // listener, which is why both sets of callbacks below are implemented here.
            controller = new CSwiperController(context, this, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final Object getSessionKey() {
        // Hands out the controller itself, so a null session key means initialisation failed.
        return controller;
    }

    @Override
    public final void setControllerListener(WatchControllerListener listener) {
        controllerListener = listener;
    }

    @Override
    public final void setConfig(HashMap kvs) {
        if (controller != null) {
            // The map is raw, so each key is cast to String; a non-String key throws
            // ClassCastException. Entries follow HashMap iteration order, not insertion order.
            Set<String> keys = kvs.keySet();
            String[] keyValues = new String[keys.size()];
            int i = 0;
            for (String key : keys) {
                Object value = kvs.get(key);
                // Each entry becomes "key:value", with the value rendered through %s. For example
                // key "timeout" and value 30 give "timeout:30", and a null value gives
                // "timeout:null". The key is part of the format pattern itself, so a percent sign
                // in a key is read as a format specifier.
                String keyValue = String.format(key + ":%s", value);
                keyValues[i++] = keyValue;
            }

            // An empty map still reaches initBluetooth, as a zero-length array.
            controller.initBluetooth(keyValues);
        }
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public final boolean isBonded() {
        return isConnected;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final boolean isSupported() {
        return false;
    }

    /**
     * Registering a listener also starts the connection. The isConnected flag takes each outcome
     * reported to the listener.
     */
    @Override
    public final void setConnectListener(final LKLDeviceConnectListener listener) {
        // With no controller the listener is never called and isBonded stays false.
        if (controller != null) {
            controller.connect(new BluetoothConnectListener() {
                @Override
                public void isConnected(boolean isConnected, int delay) {
                    // The flag is updated before the listener is told, so a listener that calls
                    // isBonded from inside the callback already sees the new state.
                    FenvetixB1Adapter.this.isConnected = isConnected;
                    if (listener != null) {
                        listener.onConnectStateChanged(isConnected, delay);
                    }
                }
            });
        }
    }

    @Override
    public final int getSignalStrength() {
        return 0;
    }

    @Override
    public final String getAddress() {
        String address = null;
        if (controller != null) {
            address = controller.getFirmwareVersion2();// 固件版本号
        }

        return address;
    }

    @Override
    public final String getBatchNum() {
        String uuid = null;
        if (controller != null) {
            uuid = controller.getDeviceName();
        }

        return uuid;
    }

    @Override
    public final String getSerialNumber() {
        return controller == null ? null : controller.getDeviceInfo2().getFenvetixSn();
    }

    @Override
    public final String getDeviceId() {
        //返回SEID
        String seid = null;
        // Any exception from the SIM manager, including failure to obtain the instance, leaves
        // seid null. The exception message is read and discarded, so only the bare log call
        // records that something happened.
        try {
            LKLSimCardManager manager = LKLSimCardManager.getInstance();
            seid = manager.getSeId();

        } catch (Exception ex) {
            ex.getMessage();
            LogUtil.log();
        }

        return seid;
    }

    @Override
    public final int calcCheckCode(int transactionAmount, int cardNo, int expiryDate, int currencyCode, int cardSequence, int terminalCode) {
        int status = 0;
        if (controller != null) {
            // Only a zero amount selects the days mode. For example, amount 0 gives computeDays
            // true and amount 1500 gives false. The currency code is not passed on, and the result
            // stays 0 without a controller.
            boolean computeDays = transactionAmount == 0;
            status = CSwiperController.computeCode(computeDays, cardNo, expiryDate, cardSequence, terminalCode);
        }

        return status;
    }

    @Override
    public final void connect() {
        if (controller != null) {
            // Builds the list of restore types to send: every RestoreType except the two list
            // types.
            RestoreType[] restoreTypeArray = RestoreType.values();
            // Both excluded constants are members of the enum, so when there are more than two
            // values exactly length minus two entries remain. For example, 10 values give an
            // 8-slot array that the loop fills completely.
            RestoreType[] restoreTypeArray2 = new RestoreType[restoreTypeArray.length > 2 ? restoreTypeArray.length - 2 : 18];
            int i = 0;
            for (RestoreType type : restoreTypeArray) {
                if (type != RestoreType.CARDPACKAGE_LIST && type != RestoreType.CONSUMRECORDS_LIST) {
                    restoreTypeArray2[i++] = type;
                }
            }

            if (restoreTypeArray2.length == 0) {
                controller.restoreFactory2(restoreTypeArray);
            } else {
                controller.restoreFactory2(restoreTypeArray2);
            }
        }
    }

    @Override
    public final void setDate(Date date) {
        if (controller != null) {
            controller.setDeviceDate2(date);
        }
    }

    @Override
    public final int getStepCount() {
        int len;

        if (controller == null) {
            len = 0;
        } else {
            len = controller.getBatteryLevel();
        }

        return len;
    }

    @Override
    public final void sendByte(byte b) {

    }

    @Override
    public final void sendRawData(byte[] data) {// 发送原始数据
        if (controller != null) {
            controller.setTagDf74(data);
        }
    }

    @Override
    public final boolean verifyPin(String PIN) {// 绑定设备
        boolean isSuccess = false;
        if (controller != null) {
            // getBytes uses the default charset, which is UTF-8 on Android. A null PIN throws
            // NullPointerException whenever a controller exists.
            byte[] PINData = PIN.getBytes();
            isSuccess = controller.bindDevice(PINData);
        }

        return isSuccess;
    }

    @Override
    public final LKLDeviceInfo getDeviceInfo() {// 获取设备信息
        LKLDeviceInfo deviceInfo;
        if (controller == null) {
            deviceInfo = null;
        } else {
            GetDeviceInfo getDeviceInfo = controller.getDeviceInfo2();
            deviceInfo = new LKLDeviceInfo();
            // Keeps the first eight characters of the app version and appends the fixed suffix.
            // For example "12345678AB" becomes "1234567801000000". A version shorter than eight
            // characters throws StringIndexOutOfBoundsException.
            deviceInfo.setValue0(getDeviceInfo.getAppVersion().substring(0, 8).concat("01000000"));
            String profileVersionString = getProfileVersionString(getDeviceInfo);
            deviceInfo.setProfileVer(profileVersionString);
            String fenvetixSn = getDeviceInfo.getFenvetixSn();
            byte[] manufacturerUserDefined = getDeviceInfo.getManufacturerUserDefined();
            if (manufacturerUserDefined != null) {
                SimpleTLVPackage stlvp = new SimpleTLVPackage();

                // The manufacturer bytes are read as simple TLV: tag 1 supplies the type code and
                // tag 2 the organization, both decoded with the default charset. When the bytes
                // are absent, both fields are left unset.
                stlvp.unpack(manufacturerUserDefined);
                byte[] bytes1 = stlvp.getValue(1);
                byte[] bytes2 = stlvp.getValue(2);
                String typeCode = new String(bytes1);
                String organization = new String(bytes2);
                deviceInfo.setTypeCode(typeCode);
                deviceInfo.setOrganization(organization);
            }

            deviceInfo.setKsn(getDeviceInfo.getKsn());
            deviceInfo.setSn(fenvetixSn);
        }

        return deviceInfo;
    }

    /**
     * Decodes the profile version as UTF-8 and falls back to an empty string when the device
     * reports none, so callers never receive null from this helper.
     */
    private static String getProfileVersionString(GetDeviceInfo getDeviceInfo) {
        byte[] pCode = getDeviceInfo.getProfileVersion();
        String profileVersionStr;
        if (pCode == null) {
            profileVersionStr = "";
        } else {
            try {
                profileVersionStr = new String(pCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                profileVersionStr = "";
            }
        }
        return profileVersionStr;
    }

    @Override
    public final void startScan() {// 开始扫描-上电
        if (controller != null) {
            // Uses slot IC1, the same slot that stopScan powers off and transceive talks to.
            controller.powerOnCard(ICCardSlot.IC1);
        }
    }

    @Override
    public final void stopScan() {// 停止扫描-下电
        if (controller != null) {
            controller.powerOffCard(ICCardSlot.IC1);
        }
    }

    @Override
    public final void setDeviceName(String name) {
        if (controller != null) {
            try {
                // A failure is logged without details and not reported to the caller.
                controller.setMerchantName(name);
            } catch (Exception e) {
                e.getMessage();
                LogUtil.log();
            }
        }
    }

    @Override
    public final byte[] encrypt(byte[] bytes) {
        return controller == null ? null : controller.writeSel78(bytes);
    }

    @Override
    public final byte[] decrypt(byte[] bytes) {
        return controller == null ? null : controller.readSel78(bytes);
    }

    @Override
    public final List queryTradeDetails(String TradeNumber) {// 交易明细
        // The result is null only without a controller; with one it is always a list, possibly
        // empty.
        List outList = controller == null ? null : new ArrayList();
        try {
            if (controller != null) {
                // If readTradeDetails returns null, the size check throws and the catch below
                // returns the empty list. If a later element fails its cast, the list returned
                // still holds the entries converted before the failure.
                List inList = controller.readTradeDetails();
                if (inList.size() != 0) {
                    for (Object obj : inList) {
                        TradeDetail in = (TradeDetail) obj;
                        LKLTradeDetail out = new LKLTradeDetail();
                        // Fields are copied across by position, not by name. For example,
                        // tradeType feeds the currency code, and cardNumber feeds tradeDate. Keep
                        // this mapping in step with whatever reads LKLTradeDetail.
                        out.setCountryCode(in.getCountryCode());
                        out.setCurrencyCode(in.getTradeType());
                        out.setMerchantName(in.getReferenceNo());
                        out.setOtherAmount(in.getBalance());
                        out.setTradeAmount(in.getAmount());
                        out.setTradeDate(in.getCardNumber());
                        out.setTradeTime(in.getTradeTime());
                        out.setTradeType(in.getStatus());
                        outList.add(out);
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
            LogUtil.log();
        }

        return outList;
    }

    @Override
    public final LKLPBOCAccountInfo getAccountInfo(String cardSeqNum) {
        LKLPBOCAccountInfo pbocAccountInfo = null;
        try {
            if (controller != null) {
                // The bean is created before the SIM call, so if the SIM manager throws the caller
                // receives an empty bean rather than null. Like the trade details, these fields
                // are paired by position: owner name feeds bank code, phone feeds opening date,
                // status feeds expiry date.
                pbocAccountInfo = new LKLPBOCAccountInfo();
                LKLSimCardManager manager = LKLSimCardManager.getInstance();
                AccountInfo accountInfo = manager.getAccountInfo(StringUtil.hexToBytes(cardSeqNum));
                pbocAccountInfo.setBankCode(accountInfo.getOwnerName());
                pbocAccountInfo.setAccountNumber(accountInfo.getAccountId());
                pbocAccountInfo.setOpeningDate(accountInfo.getPhone());
                pbocAccountInfo.setSignature(accountInfo.getSignature());
                pbocAccountInfo.setBalance(accountInfo.getBalance());
                pbocAccountInfo.setCurrencyCode(accountInfo.getAccountType());
                pbocAccountInfo.setExpiryDate(accountInfo.getStatus());
                pbocAccountInfo.setCardInfo(accountInfo.getToken());
            }
        } catch (Exception ex) {
            ex.getMessage();
            LogUtil.log();
        }

        return pbocAccountInfo;
    }

    @Override
    public final void setPersonalInfo(LKLPersonalInfo personalInfo) {// 设置个人信息
        if (controller != null) {
            PersonalParams personalParams = new PersonalParams();

            personalParams.setHeight(personalInfo.getHeight());
            personalParams.setWeight(personalInfo.getWeight());
            // Age is stored in the sex slot, and getPersonalInfo reads that slot back into age, so
            // an age written here returns unchanged as age in a round trip.
            personalParams.setSex(personalInfo.getAge());

            controller.setPersonalParams(personalParams);
        }
    }

    @Override
    public final void startHeartRate() {
        if (controller != null) {
            controller.disconnect();
        }
    }

    @Override
    public final void setDisplayMode(int displayMode) {
        if (controller != null) {
            // Writes the same tag that getSteps reads back with bytesToInt, so the two methods
            // share one device value.
            byte[] displayModeArray = ByteConvertUtils.intToBytes(displayMode);

            controller.setTagDf26(displayModeArray);
        }
    }

    @Override
    public final String getFirmwareVersion() {

        return "";
    }

    @Override
    public final void setDateTime(int month, int day, int hour, int minute, int second, int ms) {

    }

    @Override
    public final void sendCommand(byte[] command) {// 发送命令
        if (controller != null) {
            // Writes the tag that getRawSportsData reads back.
            controller.setTagDf2a(command);
        }
    }

    @Override
    public final int getSteps() {// 步数
        int StepsCount;

        if (controller == null) {
            StepsCount = 0;
        } else {
            // Reads the tag written by setDisplayMode and converts it with the same
            // ByteConvertUtils pair, so the byte order matches.
            StepsCount = ByteConvertUtils.bytesToInt(controller.getTagDf26());
        }

        return StepsCount;
    }

    @Override
    public final byte[] getRawSportsData() {// 运动raw数据
        return controller == null ? null : controller.getTagDf2a();
    }

    @Override
    public final byte[] getRawAlarmData() {// 闹钟数据
        return controller == null ? null : controller.getTagDf5f();
    }

    @Override
    public final SportsRecord getLatestSportsRecord() {// 最新运动状态
        return controller == null ? null : new SportsRecord(controller.getTagDf40());
    }

    @Override
    public final SportsRecord getSportsRecord(int index) {// 指定索引运动状态
        // The index selects the same tag that setBrightness writes through setTagFlag.
        return controller == null ? null : new SportsRecord(controller.getTagFlag(index));
    }

    @Override
    public final void setBrightness(int level) {
        if (controller != null) {
            controller.setTagFlag(level);
        }
    }

    @Override
    public final byte[] getPublicKey() {// 公钥
        return controller == null ? null : controller.getTagDf7e();
    }

    @Override
    public final Object getInfo() {
        // Callers receive a SleepRecord typed as Object, and must cast it themselves.
        return queryLatestSleepRecord();
    }

    private SleepRecord queryLatestSleepRecord() {// 最新睡眠数据
        return controller == null ? null : new SleepRecord(controller.getTagDf60());
    }

    @Override
    public final void selectFile(String fileName) {
    }

    @Override
    public final Object getFileData(int index) {
        // Returns the SleepRecord at this index, read from the tag that setStepGoal writes.
        return querySleepRecord(index);
    }

    private SleepRecord querySleepRecord(int index) {// 指定索引睡眠数据
        return controller == null ? null : new SleepRecord(controller.getTagFlagHigh(index));
    }

    @Override
    public final void setStepGoal(int goal) {// 设置步数下限
        if (controller != null) {
            controller.setTagFlagHigh(goal);
        }
    }

    @Override
    public final int getBattery() {
        return 0;
    }

    @Override
    public final byte[] getRandomNumber() {// 随机数
        return controller == null ? null : controller.getTagDf7f();
    }

    @Override
    public final void processResponse(byte[] data) {// 处理响应数据
        if (controller != null) {
            // Writes the tag that getRandomNumber reads.
            controller.setTagDf7f(data);
        }
    }

    @Override
    public final void sendApdu(byte[] apduRaw) {// 发送apdu
        if (controller != null) {
            // Writes the tag that getCertificate reads.
            controller.setTagDf32(apduRaw);
        }
    }

    @Override
    public final byte[] getCertificate() {// 获取证书
        return controller == null ? null : controller.getTagDf32();
    }

    @Override
    public final AlarmClockRecord getAlarmClock(int Index) {// 获取闹钟信息
        if (controller != null) {
            // Reads by the same index that setAlarmClock writes through setTagValue, so the record
            // layout must match AlarmClockRecord.toBytes.
            byte[] alarmClockBytes = controller.getTagRaw(Index);
            AlarmClockRecord alarmClockRecord = new AlarmClockRecord(alarmClockBytes);
            // 小时为99时视为无闹钟
            return alarmClockRecord.getHour() == 99 ? null : alarmClockRecord;
        }

        return null;
    }

    @Override
    public final void setAlarmClock(int Index, AlarmClockRecord AlarmClock) {// 设置闹钟
        if (controller != null) {
            // A null record throws NullPointerException here whenever a controller exists.
            byte[] bytes = AlarmClock.toBytes();
            controller.setTagValue(Index, bytes);
        }
    }

    @Override
    public final void removeAlarmClock(int Index) {
    }

    @Override
    public final LKLPersonalInfo getPersonalInfo() {// 个人信息
        LKLPersonalInfo personalInfo;
        if (controller == null) {
            personalInfo = null;
        } else {
            PersonalParams params = controller.getPersonalParams();
            personalInfo = new LKLPersonalInfo();
            personalInfo.setHeight(params.getHeight());
            personalInfo.setWeight(params.getWeight());
            // Reads the sex slot into age, mirroring setPersonalInfo.
            personalInfo.setAge(params.getSex());
        }

        return personalInfo;
    }

    @Override
    public final void setReminder(int startHour, int endHour, int maxWaitTime) {
    }

    @Override
    public final int[] getHeartRates() {
        return new int[0];
    }

    @Override
    public final List getRecordList() {
        return null;
    }

    @Override
    public final List getRecords() {// 消费记录
        List records = null;
        if (controller != null) {
            // Unlike queryTradeDetails there is no catch here, so a null list or a wrong element
            // type propagates to the caller. The fields are paired by position: AID feeds the
            // trade number and AID length feeds the record type.
            List in = controller.readConsumeRecords();
            records = new ArrayList();
            if (in.size() != 0) {
                for (Object obj : in) {
                    LocalConsumeRecords consumptionRecords = (LocalConsumeRecords) obj;
                    LKLConsumeRecord consumeRecord = new LKLConsumeRecord();
                    consumeRecord.setTradeNo(consumptionRecords.getAid());
                    consumeRecord.setRecordType(consumptionRecords.getAidLen());
                    consumeRecord.setRemark(consumptionRecords.getData());
                    consumeRecord.setAmount(consumptionRecords.getDataLen());
                    consumeRecord.setBalance(consumptionRecords.getDataNum());
                    consumeRecord.setItems(consumptionRecords.getEachData());
                    records.add(consumeRecord);
                }
            }
        }

        return records;
    }

    @Override
    public final void reset() {
        if (controller != null) {
            // Clears the consumption records that getRecords reads.
            controller.clearConsumeRecords();
        }
    }

    @Override
    public final void setAuthKey(String currencyCode, String transAmount) {// 发起EMV交易
        try {
            if (controller != null) {
                // The amount string is parsed exactly, so "12.50" becomes 12.50. A null or
                // non-numeric amount throws, is logged without details, and no transaction starts;
                // the caller gets no signal. The currency code is not passed on.
                controller.startEmv(new BigDecimal(transAmount));
            }
        } catch (Exception e) {
            e.getMessage();
            LogUtil.log();
        }
    }

    @Override
    public final void deleteFile(String appId) {
        // Null or empty input is normalised to "", so the comparison below never sees null and the
        // first-application fallback applies.
        if (StringUtil.isEmpty(appId)) {
            appId = "";
        }

        if (controller != null) {
            // emvTransInfo must already have been set by onEmvStart. This line sits outside the
            // try, so calling deleteFile before the first transaction throws NullPointerException
            // to the caller.
            Map aidSelectMap = emvTransInfo.getAidSelectMap();
            List<String> aidNameList = new ArrayList<String>();
            List<byte[]> aidByteList = new ArrayList<byte[]>();
            byte[] aidByte = new byte[0];

            for (Map.Entry entry : (Set<Map.Entry>) aidSelectMap.entrySet()) {
                aidNameList.add(((EmvTransInfo.AIDSelect) entry.getValue()).getName());
                new StringBuilder("name = ").append(((EmvTransInfo.AIDSelect) entry.getValue()).getName());
                LogUtil.log();

                aidByteList.add(((EmvTransInfo.AIDSelect) entry.getValue()).getAid());
                // The comparison is exact and case-sensitive, so appId must be written exactly as
                // ISOUtils.hexString renders the AID. If several AIDs match, the last one in map
                // order wins. If none match, aidByte stays a zero-length array and that is what
                // gets selected.
                if (ISOUtils.hexString(((EmvTransInfo.AIDSelect) entry.getValue()).getAid()).equals(appId)) {
                    aidByte = ((EmvTransInfo.AIDSelect) entry.getValue()).getAid();
                }
            }

            try {
                // 未指定AID时选择第一个应用
                if (StringUtil.isEmpty(appId)) {
                    // "First" means first in the map's iteration order. An empty map throws
                    // IndexOutOfBoundsException, which is printed, and no application is selected.
                    aidByte = aidByteList.get(0);
                }
                emvTransController.selectApplication(aidByte);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void bindAccount(String respCode, String issuerData) {// 继续第二次发卡
        if (controller != null) {
            SecondIssuanceRequest secondIssuanceRequest = new SecondIssuanceRequest();
            // The response code is set before any parsing, so it is sent even when the issuer data
            // is missing or fails to decode.
            secondIssuanceRequest.setAuthorisationResponseCode(respCode);

            TLVPackage tlvPackage;
            try {
                tlvPackage = new SimpleTLVPackage();
                if (StringUtil.isNotEmpty(issuerData)) {
                    byte[] base64bytes = issuerData.getBytes();
                    // The issuer data is expected as Base64 of a TLV block; invalid Base64 or TLV
                    // throws into the catch below.
                    byte[] issuerDataBytes = Base64.decode(base64bytes, Base64.DEFAULT);
                    tlvPackage.unpack(issuerDataBytes);

                    byte[] authCode = tlvPackage.getValue(0x89);//授权码
                    byte[] authenticationDataByte = tlvPackage.getValue(0x91);//发卡行认证数据
                    byte[] script1 = tlvPackage.getValue(0x71);//script1
                    byte[] script2 = tlvPackage.getValue(0x72);//script2

                    // Optional fields are copied only when present and non-empty, so the request
                    // never carries empty templates.
                    if (authenticationDataByte != null && authenticationDataByte.length != 0) {
                        secondIssuanceRequest.setIssuerAuthenticationData(authenticationDataByte);
                    }

                    if (script1 != null && script1.length != 0) {
                        secondIssuanceRequest.setIssuerScriptTemplate1(script1);
                    }

                    if (script2 != null && script2.length != 0) {
                        secondIssuanceRequest.setIssuerScriptTemplate2(script2);
                    }

                    // Only an authorisation code of exactly six bytes is used; for example, a
                    // five-byte value is silently dropped.
                    if (authCode != null && authCode.length == 6) {
                        secondIssuanceRequest.setAuthorisationCode(authCode);
                    }
                }
            } catch (Exception e) {
                LogUtil.logThrowable(e);
            } finally {
                try {
                    // Running from finally means second issuance always starts once a controller
                    // exists, even after a parse failure; in that case the request carries the
                    // response code and any fields set before the exception.
                    controller.startSecondIssuance(secondIssuanceRequest);
                } catch (Exception ex) {
                    ex.getMessage();
                    LogUtil.log();
                }
            }
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        if (controller != null) {
            controller.cancelEmv(enabled);
        }
    }

    @Override
    public final void startSync() {// 进入OTA模式
        if (controller != null) {
            controller.enterOtaMode();
        }
    }

    @Override
    public final void stopSync() {// 退出OTA模式
        if (controller != null) {
            controller.releaseOta();
        }
    }

    @Override
    public final void updateFirmware(final String filePath, final String fileName, final LKLUpdateInOTAListener listener) {// 开始升级
        if (controller != null) {
            // A null listener only mutes the progress reports; the update itself still runs.
            controller.startOta(filePath, fileName, new UpdateInOTAListener() {
                @Override
                public final void onUpdateProgress(int percent, int now, int total) {
                    if (listener != null) {
                        listener.onUpdateProgress(percent, now, total);
                    }
                }

                @Override
                public final void onUpdateStatus(int status) {
                    if (listener != null) {
                        // Each status code, whatever its value, reaches the listener as
                        // onUpdateError.
                        listener.onUpdateError(status);
                    }
                }

                @Override
                public final void onUpdateFinished() {
                    if (listener != null) {
                        listener.onUpdateFinished();
                    }
                }
            });
        }
    }

    @Override
    public final void setAutoSync(boolean autoSync) {
    }

    @Override
    public final void setLocale(String defaultLang) {
    }

    @Override
    public final String getDeviceName() {
        return null;
    }

    @Override
    public final void setWeatherCity(String weatherCity) {// 设置天气城市
        if (controller != null) {
            controller.setDeviceName(weatherCity);
        }
    }

    @Override
    public final void setNotify(boolean enabled) {
    }

    @Override
    public final void writeFile(InputStream in, String fileName, LKLFileType type) {
        try {
            if (controller != null) {
                FileType fileType = null;
                // Only these three types are mapped; any other value, including null, leaves
                // fileType null, which is still passed to writeFile2. readFile repeats this
                // mapping, so the two must be kept in step.
                if (type == LKLFileType.TURNON) {
                    fileType = FileType.TURNON;
                } else if (type == LKLFileType.FILEVERSION) {
                    fileType = FileType.FILEVERSION;
                } else if (type == LKLFileType.SCRIPT) {
                    fileType = FileType.SCRIPT;
                }
                controller.writeFile2(in, fileType, fileName);
            }
        } catch (Exception ex) {
            ex.getMessage();
            LogUtil.log();
        }
    }

    @Override
    public final LKLFileResult readFile(LKLFileType type) {
        LKLFileResult result = null;
        if (controller != null) {
            FileType fileType = null;
            if (type == LKLFileType.TURNON) {
                fileType = FileType.TURNON;
            } else if (type == LKLFileType.FILEVERSION) {
                fileType = FileType.FILEVERSION;
            } else if (type == LKLFileType.SCRIPT) {
                fileType = FileType.SCRIPT;
            }

            // There is no catch in this method, so controller errors propagate to the caller, and
            // a null result throws at the next line.
            ProFileResult fileResult = controller.readFile(fileType);
            LKLFileOperateType operateType = null;
            FileOperateType fileOperateType = fileResult.getFileOperateType();
            // Operate types other than READ and DELETE become null in the result.
            if (fileOperateType == FileOperateType.READ) {
                operateType = LKLFileOperateType.READ;
            } else if (fileOperateType == FileOperateType.DELETE) {
                operateType = LKLFileOperateType.DELETE;
            }

            byte[] data = fileResult.getData();
            result = new LKLFileResult(operateType, type, data);

            List<FileDataEntry> fileDataEntryList = fileResult.getFileDataEntryList();
            List<LKLFileDataEntry> entryList = new ArrayList<LKLFileDataEntry>();
            if (fileDataEntryList != null && fileDataEntryList.size() > 0) {
                for (FileDataEntry entry : fileDataEntryList) {
                    entryList.add(new LKLFileDataEntry(entry.getFileNameLen(), entry.getFileName()));
                }
            }

            // Entries are attached only for a non-empty list; otherwise the result keeps whatever
            // its constructor sets.
            if (fileDataEntryList != null && fileDataEntryList.size() > 0) {
                result.setEntries(entryList);
            }
        }

        return result;
    }

    @Override
    public final int[] getStepCounts() {
        return new int[0];
    }

    @Override
    public final void disconnect() {// disconnect调用clearBalance方法
        if (controller != null) {
            controller.clearBalance();
        }
    }

    @Override
    public final void setRecordList(List aidAmountList) {
        // A null list clears the balance here through disconnect and again in the branch below, so
        // clearBalance runs twice.
        if (aidAmountList == null) {
            disconnect();
        }

        if (controller != null) {
            if (aidAmountList == null) {
                //aidAmountList为null时清空余额
                controller.clearBalance();
            } else {
                //aidAmountList不为null,则生成相关对象,并加入到该列表,最后调用setBalanceAids方法
                List<BalanceAidEntry> aidEntryList = new ArrayList<BalanceAidEntry>();
                try {
                    // Each LKLAIDEntry adds two entries in a row. The first treats the AID as text
                    // converted to hex by character codes, and the second treats the AID as hex
                    // already. For example, AID "A0" gives (2, "4130") and then (1, "A0"). A
                    // non-LKLAIDEntry element or invalid hex aborts the whole batch before
                    // setBalanceAids is called.
                    for (Object aidAmountObj : aidAmountList) {
                        LKLAIDEntry entry = (LKLAIDEntry) aidAmountObj;
                        String aidString = stringToHex(entry.getAid());
                        int aidLen = ISOUtils.hex2byte(aidString).length;
                        BalanceAidEntry aidEntry = new BalanceAidEntry(aidLen, aidString);
                        int aidAmountLen = ISOUtils.hex2byte(entry.getAid()).length;
                        BalanceAidEntry aidAmountEntry = new BalanceAidEntry(aidAmountLen, entry.getAid());
                        aidEntryList.add(aidEntry);
                        aidEntryList.add(aidAmountEntry);
                    }
                    controller.setBalanceAids(aidEntryList);
                } catch (Exception ex) {
                    ex.getMessage();
                    LogUtil.log();
                }
            }
        }
    }

    public final int getUnreadCount() {
        return 0;
    }

    /**
     * Appends each character's code in hex with no zero padding. For example "A0" gives "4130",
     * but a tab gives "9" and characters above 0xFF give three or four digits, so the output can
     * have odd length.
     */
    private static String stringToHex(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            sb.append(Integer.toHexString(ch));
        }
        return sb.toString();
    }

    @Override
    public final byte[] transceive(byte[] apdu) {
        // Sends the APDU to slot IC1, the slot startScan powers on.
        return controller == null ? null : controller.callCard(ICCardSlot.IC1, apdu);
    }

    @Override
    public final void onDeviceInfo(String deviceName, String address, int rssi) {
        // The listener is copied to a local before the check, so a concurrent
        // setControllerListener(null) cannot cause a NullPointerException between the check and
        // the call. Every callback below follows this pattern.
        WatchControllerListener listener = controllerListener;
        if (listener != null) {
            listener.onDeviceInfo(deviceName, address, rssi);
        }
    }

    @Override
    public final void onDecodeResult(CSwiperController.DecodeResult decodeResult) {
        WatchControllerListener listener = controllerListener;
        if (listener != null) {// 解码监听
            LKLDecodeResult convDecodeResult = null;
            // Switching on the enum requires a non-null result. Any value other than the four
            // listed leaves convDecodeResult null, and that null is still forwarded.
            switch (decodeResult) {
                case DECODE_SWIPE_FAIL:
                    convDecodeResult = LKLDecodeResult.DECODE_SWIPE_FAIL;
                    break;
                case DECODE_CRC_ERROR:
                    convDecodeResult = LKLDecodeResult.DECODE_CRC_ERROR;
                    break;
                case DECODE_COMM_ERROR:
                    convDecodeResult = LKLDecodeResult.DECODE_COMM_ERROR;
                    break;
                case DECODE_UNKNOWN_ERROR:
                    convDecodeResult = LKLDecodeResult.DECODE_UNKNOWN_ERROR;
                    break;
            }

            listener.onDecodeResult(convDecodeResult);
        }
    }

    @Override
    public final void onPowerOn() {
        WatchControllerListener listener = controllerListener;
        if (listener != null) {// 上电监听
            listener.onPowerOn();
        }
    }

    @Override
    public final void onPowerOff() {
        WatchControllerListener listener = controllerListener;
        if (listener != null) {// 下电监听
            listener.onPowerOff();
        }
    }

    @Override
    public final void onSwipeStart() {
        WatchControllerListener listener = controllerListener;
        if (listener != null) {// 开始滑动监听
            listener.onSwipeStart();
        }
    }

    @Override
    public final void onDeviceReady() {
        WatchControllerListener listener = controllerListener;
        if (listener != null) {// 设备就绪监听
            listener.onDeviceReady();
        }
    }

    @Override
    public final void onDeviceBusy() {
        WatchControllerListener listener = controllerListener;
        if (listener != null) {// 设备忙碌监听
            listener.onDeviceBusy();
        }
    }

    @Override
    public final void onDeviceIdle() {
        WatchControllerListener listener = controllerListener;
        if (listener != null) {// 设备空闲监听
            listener.onDeviceIdle();
        }
    }

    @Override
    public final void onMessage(String message) {
        WatchControllerListener listener = controllerListener;
        if (listener != null) {// 消息监听
            listener.onMessage(message);
        }
    }

    @Override
    public final void onSwipeEnd() {
        WatchControllerListener listener = controllerListener;
        if (listener != null) {// 滑动结束监听
            listener.onSwipeEnd();
        }
    }

    @Override
    public final void onDeviceClosed() {
        WatchControllerListener listener = controllerListener;
        if (listener != null) {// 设备关闭监听
            listener.onDeviceClosed();
        }
    }

    @Override
    public final void onTransactionResult(String PAN, String serialNo, String mac, int IcType, int IsSetAid,
                                    int icCase, String tractData, String cardInfo, String cardSequence, String AppMode) {
        WatchControllerListener listener = controllerListener;
        if (listener != null) {// 交易结果监听
            // Card results are forwarded unchanged as onSwipeResult.
            listener.onSwipeResult(PAN, serialNo, mac, IcType, IsSetAid, icCase, tractData, cardInfo, cardSequence, AppMode);
        }
    }

    @Override
    public final void onEmvStart(EmvTransController controller, EmvTransInfo emvTransInfo) {
        // Both are stored before the listener runs, so a listener that calls deleteFile or
        // bindAccount from onEmvStart finds them in place. They are stored even when no listener
        // is set.
        this.emvTransController = controller;
        this.emvTransInfo = emvTransInfo;
        WatchControllerListener listener = controllerListener;
        if (listener != null) {// EMV开始监听
            try {
                // Listener exceptions are caught so they do not reach the controller's EMV flow.
                listener.onEmvStart();
            } catch (Exception e) {
                e.getMessage();
                LogUtil.log();
            }
        }
    }

    @Override
    public final void onCardInfo(EmvTransInfo transInfo) {
        WatchControllerListener listener = controllerListener;
        if (listener != null) {// EMV卡片信息监听

            // A null card number throws NullPointerException here and the listener is not called.
            String cardNo = transInfo.getCardNo();
            int length = cardNo.length();
            String noUseData = "";
            // Masks all but the first six and last four digits. A 16-digit number gives six stars.
            // For numbers of six to nine digits the loop adds nothing and the head and tail
            // overlap; for example "12345678" becomes "1234565678". Fewer than six digits throws
            // StringIndexOutOfBoundsException.
            for (int i = 0; i < length - 10; i++) {
                noUseData += "*";
            }

            String frontStr = cardNo.substring(0, 6);
            String backStr = cardNo.substring(cardNo.length() - 4);

            String cardNoNoUse = frontStr + noUseData + backStr;
            String emvCode = "1";


            ICCardInfo cardInfo = new ICCardInfo();
            cardInfo.setCardholderName(cardNoNoUse);//屏蔽后的卡号
            cardInfo.setSerialNo(transInfo.getCardNo());//cardNo
            cardInfo.setExpiryDate(transInfo.getCardSequenceNumber());//序列号
            cardInfo.setTrack3(emvCode);

            byte[] track_2_eqv_data = transInfo.getTrack_2_eqv_data();
            if (track_2_eqv_data != null) {
                // The track-2 equivalent bytes are rendered as hex, packed back as BCD and
                // Base64-encoded without line breaks. When the card reports no track-2 data, the
                // card number in cardInfo is left unset.
                byte[] cardNoBytes = ISOUtils.str2bcd(ISOUtils.hexString(track_2_eqv_data), false);
                String cardData = new String(Base64.encode(cardNoBytes, Base64.NO_WRAP));
                cardInfo.setCardNo(cardData);
            }

            // The full transaction TLV is packed and Base64-encoded in the same no-wrap form.
            byte[] track2Bytes = ICFieldConstructor.buildFullTlv(transInfo).pack();
            cardInfo.setTrack2(new String(Base64.encode(track2Bytes, Base64.NO_WRAP)));


            // Fields move across by position: expiry date gets the Base64 track-2 data, holder
            // name the Base64 TLV, track 2 the constant "1", track 3 the card sequence number,
            // card sequence the unmasked number and card number the masked one. Any reader of
            // LKLICCardInfo depends on this mapping.
            LKLICCardInfo iccard = new LKLICCardInfo();
            iccard.setExpiryDate(cardInfo.getCardNo());
            iccard.setCardHolderName(cardInfo.getTrack2());
            iccard.setTrack2(cardInfo.getTrack3());
            iccard.setTrack3(cardInfo.getExpiryDate());
            iccard.setCardSequence(cardInfo.getSerialNo());
            iccard.setCardNumber(cardInfo.getCardholderName());
            listener.onCardInfo(iccard);
        }
    }

    @Override
    public final void onOnlineCardInfo(boolean sign, EmvTransInfo transInfo) {

        WatchControllerListener listener = controllerListener;
        if (listener != null) {// EMV联机卡片信息监听
            ICCardInfo cardInfo = new ICCardInfo();
            // ICCardInfo derives both Base64 strings from the transaction info. The EMV data goes
            // out as the service code and the script data as the issuer name.
            cardInfo.setEmvTransInfo(transInfo);

            LKLICCardInfo iccard = new LKLICCardInfo();
            iccard.setServiceCode(cardInfo.getEmvBase64());
            iccard.setIssuerName(cardInfo.getScriptBase64());

            listener.onOnlineCardInfo(sign, iccard);
        }
    }

    @Override
    public final void onEmvEnd() {
        // The transaction controller and info stored by onEmvStart are not cleared here, so
        // deleteFile after the end still uses the last transaction's AID list.
        WatchControllerListener listener = controllerListener;
        if (listener != null) {// EMV结束监听
            listener.onEmvEnd();
        }
    }
}
