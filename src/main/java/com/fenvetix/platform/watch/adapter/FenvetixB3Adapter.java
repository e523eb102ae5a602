/*
 * Maps the platform's watch-controller calls onto a band SDK controller. Most overrides check that
 * the controller is present and forward to one controller method, converting band beans to and
 * from the platform's LKL and record beans. The controller is created in the constructor and
 * handed out directly by getSessionKey. Connection state lives in the connected field, which the
 * connect listener writes after connectBLEBlueTooth reports. setAuthKey starts an EMV card flow
 * that reports back through this class's LDLKLEMVFlowListener callbacks, which relay to the
 * listener set by setControllerListener; bindAccount and setEnabled feed the second issuance and
 * finish steps of that flow.
 */
package com.fenvetix.platform.watch.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvetix.platform.bean.HeartRateItemBean;
import com.fenvetix.platform.device.entity.AlarmClockRecord;
import com.fenvetix.platform.device.entity.SleepNewRecord;
import com.fenvetix.platform.device.entity.SportsRecord;
import com.fenvetix.platform.util.LDSportRecordLKLDecorator;
import com.fenvetix.platform.watch.bean.LKLAIDEntry;
import com.fenvetix.platform.watch.bean.LKLConsumeRecord;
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
import com.landicorp.android.landibandb3sdk.bean.LDAIDEntry;
import com.landicorp.android.landibandb3sdk.bean.LDAlarmClockRecord;
import com.landicorp.android.landibandb3sdk.bean.LDCardScriptFile;
import com.landicorp.android.landibandb3sdk.bean.LDCardScriptFileEntry;
import com.landicorp.android.landibandb3sdk.bean.LDConsumeRecord;
import com.landicorp.android.landibandb3sdk.bean.LDConsumeRecordLKLDecorator;
import com.landicorp.android.landibandb3sdk.bean.LDDeviceInfo;
import com.landicorp.android.landibandb3sdk.bean.LDEMVTradeRecordLKLDecorator;
import com.landicorp.android.landibandb3sdk.bean.LDHeartRateRecord;
import com.landicorp.android.landibandb3sdk.bean.LDPBOCAccountInfoLKLDecorator;
import com.landicorp.android.landibandb3sdk.bean.LDPersonalInfo;
import com.landicorp.android.landibandb3sdk.bean.LDRestoreType;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.landibandb3sdk.emv.bean.LDEMVAccountInfo;
import com.landicorp.android.landibandb3sdk.emv.bean.LDEMVTradeRecord;
import com.landicorp.android.landibandb3sdk.emv.interfaces.LDLKLEMVFlowListener;
import com.landicorp.android.ldlklsdkcontroller.LDLKLBandControllerAdapter;
import com.landicorp.util.ByteUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FenvetixB3Adapter
  extends WatchControllerAdapter
  implements LDLKLEMVFlowListener
{
  /**
   * Follows each outcome reported to the connect listener (FenvetixB3AdapterConnectListener),
   * including a later disconnect.
   */
  boolean connected = false;
  /**
   * Set in the constructor and not reassigned in this class. Every forwarding method still checks
   * it for null, returning its default (null, 0, false, "" or an empty array) otherwise.
   */
  private LDLKLBandControllerAdapter controller;
  /**
   * Receives the EMV flow callbacks. It stays null until setControllerListener is called, and each
   * callback does nothing while it is null.
   */
  private WatchControllerListener listener;

  public FenvetixB3Adapter(Context context)
  {
    this.controller = new LDLKLBandControllerAdapter(context);
  }

  @Override
  public final Object getInfo()
  {
    // Reads the band's current sleep record through SleepNewRecord.fromRecord; returns null when
    // there is no controller.
    return currentSleepRecord();
  }

  @Override
  public final Object getFileData(int fileType)
  {
    // The fileType argument is used as the id of the history sleep record to read.
    return historySleepRecord(fileType);
  }

  @Override
  public final Object getSessionKey()
  {
    // Returns the controller itself, so callers can reach the band SDK directly alongside this
    // adapter.
    return this.controller;
  }

  @Override
  public final void setControllerListener(WatchControllerListener controllerListener)
  {
    this.listener = controllerListener;
  }

  @Override
  public final void setConfig(HashMap config)
  {
    // The map is passed unchanged to the controller's connect parameters.
    if (this.controller != null)
      this.controller.setConnectParams(config);
  }

  @Override
  public final boolean isBonded()
  {
    // Reports the last BLE result recorded by the connect listener rather than querying the band;
    // it is false until a connect result arrives.
    return this.connected;
  }

  /**
   * The adapter is marked connected only when the BLE result reports it, as it is passed to the
   * listener given here.
   */
  @Override
  public final void setConnectListener(LKLDeviceConnectListener connectListener)
  {
    if (this.controller != null)
    {
      // Setting the listener is what starts the BLE connection attempt.
      this.controller.connectBLEBlueTooth(new FenvetixB3AdapterConnectListener(this, connectListener));
    }
  }

  @Override
  public final String getDeviceId()
  {
    // The device id is the band's SE id.
    String str = null;
    if (this.controller != null)
      str = this.controller.getDeviceSeId();
    return str;
  }

  @Override
  public final String getSerialNumber()
  {
    LDDeviceInfo info = this.controller == null ? null : this.controller.getDeviceInfo();
    // Null when there is no controller or the band returns no device info; otherwise the CSN, the
    // same value getDeviceInfo copies into sn.
    return info == null ? null : info.getCsn();
  }

  @Override
  public final int calcCheckCode(int year, int month, int day, int hour, int minute, int second)
  {
    int i = 0;
    // Returns the band's calorie value for the given date and time, or 0 without a controller.
    if (this.controller != null)
      i = this.controller.getCalorie(year, month, day, hour, minute, second);
    return i;
  }

  @Override
  public final void connect()
  {
    // Runs restoreFactory on the band with a list built from all restore types, skipping the two
    // named below.
    if (this.controller != null)
    {
      // card package list and consume records are kept
      LDRestoreType[] restoreTypes = new LDRestoreType[22];
      // i counts the kept types and is the next free slot; k walks every enum value in declaration
      // order.
      int i = 0;
      LDRestoreType[] allTypes = LDRestoreType.values();
      int j = allTypes.length;
      int k = 0;
      while (k < j)
      {
        LDRestoreType type = allTypes[k];
        if ((type != LDRestoreType.CARDPACKAGE_LIST) && (type != LDRestoreType.CONSUMRECORDS_LIST))
        {
          int m = i + 1;
          restoreTypes[i] = type;
          i = m;
        }
        k++;
      }
      // The array keeps its fixed length, so any slots past i are passed as null.
      this.controller.restoreFactory(restoreTypes);
    }
  }

  @Override
  public final void setDate(Date date)
  {
    if (this.controller != null)
      this.controller.setSysTime(date);
  }

  @Override
  public final int getStepCount()
  {
    // Returns the band's battery reading, or 0 without a controller.
    int i = 0;
    if (this.controller != null)
      i = this.controller.getBattery();
    return i;
  }

  @Override
  public final void sendRawData(byte[] data)
  {
    // The bytes are passed to the band's vibrate call.
    if (this.controller != null)
      this.controller.vibrate(data);
  }

  @Override
  public final boolean verifyPin(String pin)
  {
    // The pin is sent as the binding code. The result is the band's binding result, or false
    // without a controller.
    boolean bool = false;
    if (this.controller != null)
      bool = this.controller.deviceBinding(pin);
    return bool;
  }

  @Override
  public final LKLDeviceInfo getDeviceInfo()
  {
    // Null unless the band returns device info; the version, type, allocation, KSN, firmware and
    // CSN fields are copied across one to one.
    LKLDeviceInfo info = null;
    if (this.controller != null)
    {
      LDDeviceInfo bandInfo = this.controller.getDeviceInfo();
      if (bandInfo != null)
      {
        info = new LKLDeviceInfo();
        info.setProfileVer(bandInfo.getCardScriptVersion());
        info.setTypeCode(bandInfo.getBandType());
        info.setOrganization(bandInfo.getBandAllocation());
        info.setKsn(bandInfo.getKsn());
        info.setFirmwareVersion(bandInfo.getFirmwareVersion());
        info.setSn(bandInfo.getCsn());
        // capability flags, one "1"/"0" character per feature
        StringBuilder capabilities = new StringBuilder();
        // Flags are appended in a fixed order: call, message, hand-up, double nums, long-sit,
        // lost, SE, WeChat sport, heart, SE again, then a constant. This gives 11 characters; for
        // example, a band supporting only heart rate yields 00000000101.
        if (bandInfo.getDeviceCapability().isSupportCallInRemind())
          capabilities.append("1");
        else
          capabilities.append("0");
        if (bandInfo.getDeviceCapability().isSupportMsgInRemind())
          capabilities.append("1");
        else
          capabilities.append("0");
        if (bandInfo.getDeviceCapability().isSupportHandUpRemind())
          capabilities.append("1");
        else
          capabilities.append("0");
        if (bandInfo.getDeviceCapability().isSupportDoubleNums())
          capabilities.append("1");
        else
          capabilities.append("0");
        if (bandInfo.getDeviceCapability().isSupportLongSitRemind())
          capabilities.append("1");
        else
          capabilities.append("0");
        if (bandInfo.getDeviceCapability().isSupportLostRemind())
          capabilities.append("1");
        else
          capabilities.append("0");
        if (bandInfo.getDeviceCapability().isSupportSE())
          capabilities.append("1");
        else
          capabilities.append("0");
        if (bandInfo.getDeviceCapability().isSupportWeChatSport())
          capabilities.append("1");
        else
          capabilities.append("0");
        if (bandInfo.getDeviceCapability().isSupportHeart())
          capabilities.append("1");
        else
          capabilities.append("0");
        // isSupportSE is read a second time, so characters 7 and 10 of the string always match.
        if (bandInfo.getDeviceCapability().isSupportSE())
          capabilities.append("1");
        else
          capabilities.append("0");
        // The final character is 1 whatever the band reports.
        capabilities.append("1");
        info.setValue0(capabilities.toString());
      }
    }
    return info;
  }

  @Override
  public final String getAddress()
  {
    // Returns the band's OS version string, or null without a controller.
    String str = null;
    if (this.controller != null)
      str = this.controller.getOSVersion();
    return str;
  }

  @Override
  public final void startScan()
  {
    // Powers the band on.
    if (this.controller != null)
      this.controller.powerOn();
  }

  @Override
  public final void stopScan()
  {
    // Powers the band off.
    if (this.controller != null)
      this.controller.powerOff();
  }

  @Override
  public final void setDeviceName(String name)
  {
    // The name is stored on the band as its merchant name.
    if (this.controller != null)
      this.controller.setMerchantName(name);
  }

  @Override
  public final byte[] encrypt(byte[] src)
  {
    // Writes src to the SE through writeSEL78 and returns its reply; returns null for null src or
    // no controller.
    byte[] result = null;
    if ((src != null) && (this.controller != null))
      result = this.controller.writeSEL78(src);
    return result;
  }

  @Override
  public final byte[] decrypt(byte[] src)
  {
    byte[] result = null;
    // Reads through readSEL78 with src and a fixed length argument of 16; returns null for null
    // src or no controller.
    if ((src != null) && (this.controller != null))
      result = this.controller.readSEL78(src, 16);
    return result;
  }

  @Override
  public final void startHeartRate()
  {
    // Disconnects the band.
    if (this.controller != null)
      this.controller.disConnect();
  }

  @Override
  public final void setDisplayMode(int mode)
  {
    // mode is stored as the band's current sport target.
    if (this.controller != null)
      this.controller.setCurrentSportTarget(mode);
  }

  @Override
  public final void sendCommand(byte[] data)
  {
    // The bytes are written as the band's sitting-remind settings.
    if (this.controller != null)
      this.controller.setSittingRemind(data);
  }

  @Override
  public final int getSteps()
  {
    // Returns the band's current sport target, or 0 without a controller.
    int i = 0;
    if (this.controller != null)
      i = this.controller.getCurrentSportTarget();
    return i;
  }

  @Override
  public final byte[] getRawSportsData()
  {
    byte[] data = null;
    // Returns the band's raw sitting-remind bytes.
    if (this.controller != null)
      data = this.controller.getSittingRemind();
    return data;
  }

  @Override
  public final byte[] getRawAlarmData()
  {
    byte[] data = null;
    // Returns the band's effective sport tag list as raw bytes.
    if (this.controller != null)
      data = this.controller.effectiveSprotTaglist();
    return data;
  }

  @Override
  public final SportsRecord getLatestSportsRecord()
  {
    // Returns null when the band has no current record or the record has no items. Otherwise the
    // decorator, given the band's step size, supplies the date and the hourly items.
    SportsRecord record = null;
    if (this.controller != null)
    {
      LDSportRecord bandRecord = this.controller.getCurrentSportRecord();
      if ((bandRecord != null) && (bandRecord.getSportRecordItems() != null))
      {
        LDSportRecordLKLDecorator decorator = new LDSportRecordLKLDecorator(bandRecord, this.controller.getStepSize());
        record = new SportsRecord();
        record.setDate(decorator.getDate());
        record.setHourItems(decorator.getHourItems());
      }
    }
    return record;
  }

  @Override
  public final SportsRecord getSportsRecord(int recordId)
  {
    SportsRecord record = null;
    if (this.controller != null)
    {
      LDSportRecord bandRecord = this.controller.getHistorySportRecord(recordId);
      // The decorator is created before bandRecord is checked; it is read only once bandRecord and
      // its items are non-null.
      LDSportRecordLKLDecorator decorator = new LDSportRecordLKLDecorator(bandRecord, this.controller.getStepSize());
      if ((bandRecord != null) && (bandRecord.getSportRecordItems() != null))
      {
        record = new SportsRecord();
        record.setDate(decorator.getDate());
        record.setHourItems(decorator.getHourItems());
      }
    }
    return record;
  }

  @Override
  public final void setBrightness(int brightness)
  {
    // The value is passed to clearHistorySportRecord.
    if (this.controller != null)
      this.controller.clearHistorySportRecord(brightness);
  }

  @Override
  public final byte[] getPublicKey()
  {
    byte[] data = null;
    // Returns the band's effective sleep tag list as raw bytes.
    if (this.controller != null)
      data = this.controller.effectiveSleepTaglist();
    return data;
  }

  /**
   * Used by getInfo; returns whatever SleepNewRecord.fromRecord makes of the band's current sleep
   * record.
   */
  private SleepNewRecord currentSleepRecord()
  {
    SleepNewRecord record = null;
    if (this.controller != null)
      record = SleepNewRecord.fromRecord(this.controller.getCurrentSleepRecord());
    return record;
  }

  /**
   * Used by getFileData; recordId selects a history sleep record on the band.
   */
  private SleepNewRecord historySleepRecord(int recordId)
  {
    SleepNewRecord record = null;
    if (this.controller != null)
      record = SleepNewRecord.fromRecord(this.controller.getHistorySleepRecord(recordId));
    return record;
  }

  @Override
  public final void setStepGoal(int stepGoal)
  {
    // The value is passed to clearHistorySleepRecord.
    if (this.controller != null)
      this.controller.clearHistorySleepRecord(stepGoal);
  }

  @Override
  public final byte[] getRandomNumber()
  {
    byte[] data = null;
    // Returns the band's remind bytes.
    if (this.controller != null)
      data = this.controller.getRemind();
    return data;
  }

  @Override
  public final void processResponse(byte[] response)
  {
    // The bytes are written as the band's remind settings; getRandomNumber reads them back.
    if (this.controller != null)
      this.controller.setRemind(response);
  }

  @Override
  public final void sendApdu(byte[] data)
  {
    // The bytes are written as the band's balance-remind settings; getCertificate reads them back.
    if (this.controller != null)
      this.controller.setBalanceRemind(data);
  }

  @Override
  public final byte[] getCertificate()
  {
    byte[] data = null;
    // Returns the band's balance-remind bytes.
    if (this.controller != null)
      data = this.controller.getBalanceRemind();
    return data;
  }

  @Override
  public final AlarmClockRecord getAlarmClock(int seq)
  {
    // Null when the band has no clock at seq or there is no controller.
    AlarmClockRecord record = null;
    if (this.controller != null)
    {
      LDAlarmClockRecord bandRecord = this.controller.getAlarmClock(seq);
      if (bandRecord != null)
      {
        record = new AlarmClockRecord();
        record.setHour(bandRecord.getHour());
        record.setMinute(bandRecord.getMinute());
        record.setOpen(bandRecord.isOpen());
        record.setTitle(bandRecord.getTitle());
        // space-separated indexes of the repeating days
        StringBuilder repeats = new StringBuilder();
        // Each repeat-list index marked ALARM_REPEAT appends "i " to the string. For example,
        // marks at 1 and 3 give "1 3 ", which becomes "1 3" after trimming.
        for (int i = 0; i < bandRecord.getAlarmClockRepeats().size(); i++)
        {
          Object repeat = bandRecord.getAlarmClockRepeats().get(i);
          LDAlarmClockRecord.AlarmClockRepeat alarmRepeat = LDAlarmClockRecord.AlarmClockRepeat.ALARM_REPEAT;
          // The reference comparison works because enum constants are single instances.
          if (repeat == alarmRepeat)
          {
            Object[] formatArgs = new Object[2];
            formatArgs[0] = Integer.valueOf(i);
            formatArgs[1] = " ";
            repeats.append(String.format("%s%s", formatArgs));
          }
        }
        // Drops the trailing space. It is skipped when no day repeats, which leaves an empty
        // string.
        if (!TextUtils.isEmpty(repeats.toString()))
          repeats.deleteCharAt(-1 + repeats.length());
        record.setRepeat(repeats.toString());
      }
    }
    return record;
  }

  @Override
  public final void setAlarmClock(int index, AlarmClockRecord alarmRecord)
  {
    if (this.controller != null)
    {
      // Builds a fresh band record and marks repeat days from the space-separated string that
      // getAlarmClock produces; for example, "1 3" sets indexes 1 and 3. Other days keep whatever
      // the new record's list starts with.
      LDAlarmClockRecord bandRecord = new LDAlarmClockRecord();
      bandRecord.setHour(alarmRecord.getHour());
      bandRecord.setMinute(alarmRecord.getMinute());
      bandRecord.setOpen(alarmRecord.isOpen());
      bandRecord.setTitle(alarmRecord.getTitle());
      String repeat = alarmRecord.getRepeat();
      if (!TextUtils.isEmpty(repeat))
      {
        String[] days = repeat.split(" ");
        int i = days.length;
        for (int j = 0; j < i; j++)
        {
          // Every token must parse as an int. A double space yields an empty token, which makes
          // Integer.parseInt throw.
          int k = Integer.parseInt(days[j]);
          List repeats = bandRecord.getAlarmClockRepeats();
          LDAlarmClockRecord.AlarmClockRepeat alarmRepeat = LDAlarmClockRecord.AlarmClockRepeat.ALARM_REPEAT;
          // List.set replaces an existing entry, so the new record's repeat list must already be
          // longer than k.
          repeats.set(k, alarmRepeat);
        }
      }
      this.controller.setAlarmClock(index, bandRecord);
    }
  }

  @Override
  public final LKLPersonalInfo getPersonalInfo()
  {
    LKLPersonalInfo info = null;
    if (this.controller != null)
    {
      LDPersonalInfo bandInfo = this.controller.getPersonalParams();
      if (bandInfo != null)
      {
        info = new LKLPersonalInfo();
        info.setHeight(bandInfo.getHeight());
        info.setWeight(bandInfo.getWeight());
        // Sex is carried in the age field: 0 for male, 1 for any other value.
        if (bandInfo.getSex() == LDPersonalInfo.SEX.SEX_MALE)
          info.setAge(0);
        else
          info.setAge(1);
        // The birthday is carried in the name field.
        info.setName(bandInfo.getBirthday());
      }
    }
    return info;
  }

  @Override
  public final void setPersonalInfo(LKLPersonalInfo personalInfo)
  {
    if (this.controller != null)
    {
      LDPersonalInfo bandInfo = new LDPersonalInfo();
      bandInfo.setHeight(personalInfo.getHeight());
      bandInfo.setWeight(personalInfo.getWeight());
      // This reverses getPersonalInfo: age 0 means male, any other value means female, and name
      // holds the birthday.
      if (personalInfo.getAge() == 0)
        bandInfo.setSex(LDPersonalInfo.SEX.SEX_MALE);
      else
        bandInfo.setSex(LDPersonalInfo.SEX.SEX_FEMALE);
      bandInfo.setBirthday(personalInfo.getName());
      this.controller.setPersonalParams(bandInfo);
    }
  }

  @Override
  public final List getRecords()
  {
    // Null when the band returns no local consume records; an empty band list gives an empty
    // result.
    List records = null;
    if (this.controller != null)
    {
      List bandRecords = this.controller.fetchLocalConsumeRecords();
      if (bandRecords != null)
      {
        // Records are merged by combineLDConsumeRecords first. Each merged element is cast to the
        // decorator type, so the combined list must hold only decorators.
        List combined = LDConsumeRecord.combineLDConsumeRecords(bandRecords);
        records = new ArrayList();
        Iterator iterator = combined.iterator();
        while (iterator.hasNext())
        {
          LDConsumeRecordLKLDecorator decorator = (LDConsumeRecordLKLDecorator)iterator.next();
          LKLConsumeRecord record = new LKLConsumeRecord();
          // Fields map by position: AID length becomes the record type, AID becomes the trade
          // number, data length the amount, data count the balance, data the remark, and each-data
          // the items.
          record.setRecordType(decorator.getAIDLen());
          record.setTradeNo(decorator.getAID());
          record.setAmount(decorator.getDataLen());
          record.setBalance(decorator.getDataNum());
          record.setRemark(decorator.getData());
          record.setItems(decorator.getEachData());
          records.add(record);
        }
      }
    }
    return records;
  }

  @Override
  public final void reset()
  {
    // Clears the local consume records on the band.
    if (this.controller != null)
      this.controller.clearLocalConsumeRecords();
  }

  @Override
  public final List queryTradeDetails(String cardNumber)
  {
    // Null only without a controller; a null PBOC log yields an empty list.
    ArrayList details = null;
    if (this.controller != null)
    {
      List bandLog = this.controller.fetchPbocLog(cardNumber);
      details = new ArrayList();
      if (bandLog != null)
      {
        Iterator iterator = bandLog.iterator();
        while (iterator.hasNext())
        {
          LDEMVTradeRecord bandRecord = (LDEMVTradeRecord)iterator.next();
          LDEMVTradeRecordLKLDecorator decorator = new LDEMVTradeRecordLKLDecorator(bandRecord);
          LKLTradeDetail detail = new LKLTradeDetail();
          detail.setTradeDate(decorator.getTradeDate());
          detail.setTradeTime(decorator.getTradeTime());
          detail.setTradeAmount(decorator.getTradeAmount());
          detail.setOtherAmount(decorator.getOtherAmount());
          detail.setCountryCode(decorator.getCountryCode());
          detail.setCurrencyCode(decorator.getCurrencyCode());
          detail.setMerchantName(decorator.getMerchantName());
          detail.setTradeType(decorator.getTradeType());
          details.add(detail);
        }
      }
    }
    return details;
  }

  @Override
  public final LKLPBOCAccountInfo getAccountInfo(String cardNumber)
  {
    LKLPBOCAccountInfo info = null;
    if (this.controller != null)
    {
      LDEMVAccountInfo bandInfo = this.controller.getPBOCAccountInfo(cardNumber);
      info = new LKLPBOCAccountInfo();
      // the band reads no account without a card in its reader: the info then stays empty
      if (bandInfo == null)
        return info;
      LDPBOCAccountInfoLKLDecorator decorator = new LDPBOCAccountInfoLKLDecorator(bandInfo);
      // Fields map by position rather than by name. Expiry date goes to currency code, currency
      // code to bank code, app version to opening date, second track to card info, card sequence
      // number to expiry date, and area 55 data to signature.
      info.setAccountNumber(decorator.getAcctNo());
      info.setBalance(decorator.getBalance());
      info.setCurrencyCode(decorator.getExpiredDate());
      info.setBankCode(decorator.getCurrencyCode());
      info.setOpeningDate(decorator.getAppVer());
      info.setCardInfo(decorator.getSecondTrackData());
      info.setExpiryDate(decorator.getCardSequenceNumber());
      info.setSignature(decorator.getArea55Data());
    }
    return info;
  }

  @Override
  public final void setAuthKey(String authKey, String checkValue)
  {
    // Starts the IC transfer with this adapter as the EMV flow listener, so the on* callbacks
    // below follow. authKey and checkValue are passed around a fixed 98.
    if (this.controller != null)
      this.controller.icTransfer(authKey, 98, checkValue, this);
  }

  @Override
  public final void deleteFile(String fileName)
  {
    // The name is used as the AID of the application to select.
    if (this.controller != null)
      this.controller.setSelectApplicationAid(fileName);
  }

  @Override
  public final void bindAccount(String respCode, String issuerData)
  {
    if (this.controller != null)
    {
      // issuerData is Base64-decoded with flag 0 (DEFAULT) and re-encoded as a hex string for the
      // second issuance. A null issuerData throws at getBytes.
      byte[] issuerBytes = Base64.decode(issuerData.getBytes(), 0);
      this.controller.doSecondIssuance(respCode, ByteUtils.byteArray2HexString(issuerBytes));
    }
  }

  @Override
  public final void setEnabled(boolean enable)
  {
    // Ends the EMV flow, passing enable as its continue flag.
    if (this.controller != null)
      this.controller.emvFinish(enable);
  }

  @Override
  public final boolean isConnected()
  {
    boolean bool = false;
    // Starts real-time heart rate and returns its result. The connection flag is read by isBonded,
    // not here.
    if (this.controller != null)
      bool = this.controller.startRealTimeHearRate();
    return bool;
  }

  @Override
  public final boolean isReady()
  {
    boolean bool = false;
    // Stops real-time heart rate and returns its result.
    if (this.controller != null)
      bool = this.controller.stopRealTimeHearRate();
    return bool;
  }

  @Override
  public final List getRecordList()
  {
    // Returns an empty list without a controller and null when the band returns no history.
    // Otherwise there is one item per non-null record, with the heart rate as value and the time
    // as label.
    ArrayList items = new ArrayList();
    if (this.controller != null)
    {
      List bandRecords = this.controller.getHearRateHistoryRecord();
      items = null;
      if (bandRecords != null)
      {
        items = new ArrayList();
        Iterator iterator = bandRecords.iterator();
        while (iterator.hasNext())
        {
          LDHeartRateRecord bandRecord = (LDHeartRateRecord)iterator.next();
          if (bandRecord != null)
          {
            HeartRateItemBean item = new HeartRateItemBean();
            item.setValue(bandRecord.getHeartRate());
            item.setLabel(bandRecord.getTime());
            items.add(item);
          }
        }
      }
    }
    return items;
  }

  @Override
  public final boolean isSupported()
  {
    boolean bool = false;
    // Clears the heart-rate records on the band and returns the result.
    if (this.controller != null)
      bool = this.controller.clearHeartRateRecords();
    return bool;
  }

  @Override
  public final void startSync()
  {
    // Switches the band's OTA mode with a mode byte of 0.
    if (this.controller != null)
      this.controller.changeOTAMode((byte)0);
  }

  @Override
  public final void updateFirmware(String newFirmwareVer, String oldFirmwareVer, LKLUpdateInOTAListener otaListener)
  {
    // The wrapper turns the band's progress fraction into percentages for otaListener.
    if (this.controller != null)
      this.controller.updateInOTAMode(newFirmwareVer, oldFirmwareVer, new FenvetixB3AdapterOtaUpdateListener(this, otaListener));
  }

  @Override
  public final void stopSync()
  {
    // Stops a running OTA update on the band.
    if (this.controller != null)
      this.controller.stopOTAUpdate();
  }

  @Override
  public final void writeFile(InputStream inputStream, String fileName, LKLFileType type)
  {
    // The file type is sent as its enum ordinal, so reordering the LKLFileType constants changes
    // the value sent.
    if (this.controller != null)
      this.controller.writeProfile(inputStream, fileName, type.ordinal());
  }

  @Override
  public final LKLFileResult readFile(LKLFileType type)
  {
    LKLFileResult result = null;
    if (this.controller != null)
    {
      // Uses the same ordinal mapping as writeFile. The result is tagged READ and SCRIPT whatever
      // type was asked for.
      LDCardScriptFile scriptFile = this.controller.fetchProfile(type.ordinal());
      result = new LKLFileResult(LKLFileOperateType.READ, LKLFileType.SCRIPT, scriptFile.getMainStartContent());
      ArrayList entries = new ArrayList();
      Iterator iterator = scriptFile.getFileEntrys().iterator();
      while (iterator.hasNext())
      {
        LDCardScriptFileEntry scriptEntry = (LDCardScriptFileEntry)iterator.next();
        try
        {
          // Each entry's AID start content is decoded as GBK, and its byte length is kept as the
          // entry length; for example, two Chinese characters are 4 bytes in GBK.
          LKLFileDataEntry entry = new LKLFileDataEntry(scriptEntry.getAidStartContent().length, new String(scriptEntry.getAidStartContent(), "GBK"));
          entries.add(entry);
        }
        catch (UnsupportedEncodingException e)
        {
          // If GBK is unavailable, the whole read returns null and the entries already built are
          // discarded.
          return null;
        }
      }
      result.setEntries(entries);
    }
    return result;
  }

  @Override
  public final void disconnect()
  {
    // Calls the band's flushBalance with no arguments.
    if (this.controller != null)
      this.controller.flushBalance();
  }

  @Override
  public final void setRecordList(List recordList)
  {
    // Converts each LKLAIDEntry to a band AID entry by its AID and flushes balances for those
    // entries. recordList must hold only LKLAIDEntry objects.
    if ((this.controller != null) && (this.controller != null))
    {
      ArrayList aidEntries = new ArrayList();
      Iterator iterator = recordList.iterator();
      while (iterator.hasNext())
      {
        LKLAIDEntry entry = (LKLAIDEntry)iterator.next();
        LDAIDEntry bandEntry = new LDAIDEntry(entry.getAid());
        aidEntries.add(bandEntry);
      }
      this.controller.flushBalance(aidEntries);
    }
  }

  @Override
  public final int getSignalStrength()
  {
    int i = 0;
    // Returns the band's heart rate, or 0 without a controller.
    if (this.controller != null)
      i = this.controller.getHeartRate();
    return i;
  }

  @Override
  public final byte[] transceive(byte[] data)
  {
    byte[] result = null;
    // Runs the APDU on the band and returns its response bytes.
    if (this.controller != null)
      result = this.controller.execAPDU(data);
    return result;
  }

  @Override
  public final void setWeatherCity(String cityName)
  {
    // The city name is stored as the band's batch number, which getBatchNum reads back.
    if (this.controller != null)
      this.controller.setBatchNum(cityName);
  }

  @Override
  public final String getBatchNum()
  {
    String str = null;
    if (this.controller != null)
      str = this.controller.getBatchNum();
    return str;
  }

  @Override
  public final void sendByte(byte value)
  {
    // The byte sets the band's Bluetooth speed.
    if (this.controller != null)
      this.controller.setBtSpeed(value);
  }

  @Override
  public final String getFirmwareVersion()
  {
    // Returns the band's app data, which selectFile writes. It is an empty string rather than null
    // when there is no controller.
    String str = "";
    if (this.controller != null)
      str = this.controller.getAppData();
    return str;
  }

  @Override
  public final void setDateTime(int year, int month, int day, int hour, int minute, int second)
  {
    // The six values are written as the band's sitting-remind options.
    if (this.controller != null)
      this.controller.setSittingRemindOptions(year, month, day, hour, minute, second);
  }

  @Override
  public final int[] getStepCounts()
  {
    // Returns an empty array without a controller.
    int[] values = new int[0];
    if (this.controller != null)
      values = this.controller.getSittingRemindOptions();
    return values;
  }

  @Override
  public final void setReminder(int reminderId, int hour, int minute)
  {
    // The values are written as the band's raise-to-wake options.
    if (this.controller != null)
      this.controller.setRaise2WakeOptions(reminderId, hour, minute);
  }

  @Override
  public final int[] getHeartRates()
  {
    // Returns the band's raise-to-wake options, or an empty array without a controller.
    int[] values = new int[0];
    if (this.controller != null)
      values = this.controller.getRaise2WakeOptions();
    return values;
  }

  @Override
  public final void removeAlarmClock(int seq)
  {
    // seq is stored as the band's light-screen time.
    if (this.controller != null)
      this.controller.setLightScreenTime(seq);
  }

  @Override
  public final int getBattery()
  {
    // Returns the band's light-screen time, or 0 without a controller.
    int i = 0;
    if (this.controller != null)
      i = this.controller.getLightScreenTime();
    return i;
  }

  @Override
  public final void setLocale(String locale)
  {
    // The locale string is stored as the band's display options.
    if (this.controller != null)
      this.controller.setDisplayOptions(locale);
  }

  @Override
  public final String getDeviceName()
  {
    // Returns the band's display options string.
    String str = null;
    if (this.controller != null)
      str = this.controller.getDisplayOptions();
    return str;
  }

  @Override
  public final void selectFile(String fileName)
  {
    // The name is stored as the band's app data.
    if (this.controller != null)
      this.controller.setAppData(fileName);
  }

  @Override
  public final void setAutoSync(boolean autoSync)
  {
    // Turns the band's automatic Bluetooth speed on or off.
    if (this.controller != null)
      this.controller.setAutoBtSpeed(autoSync);
  }

  @Override
  public final void setNotify(boolean isListenNotify)
  {
    // Sets whether the band raises Bluetooth event callbacks.
    if (this.controller != null)
      this.controller.setBTEvenCBFlag(isListenNotify);
  }

  @Override
  public void onRequestSelectApplication(LDEMVAccountInfo accountInfo)
  {
    // Listener exceptions are caught and dropped, so they do not reach the SDK's EMV flow.
    if (this.listener != null)
    {
      try
      {
        this.listener.onCardReady();
      }
      catch (Exception e)
      {
      }
    }
  }

  @Override
  public void onRequestTransferConfirm(LDEMVAccountInfo accountInfo)
  {
    if (this.listener != null)
    {
      try
      {
        this.listener.onTransferConfirmRequested();
      }
      catch (Exception e)
      {
      }
    }
  }

  @Override
  public void onRequestPinEntry(LDEMVAccountInfo accountInfo)
  {
    if (this.listener != null)
    {
      try
      {
        this.listener.onPinEntryRequested();
      }
      catch (Exception e)
      {
      }
    }
  }

  @Override
  public void onRequestOnline(LDEMVAccountInfo accountInfo)
  {
    if (this.listener != null)
    {
      try
      {
        LKLICCardInfo cardInfo = new LKLICCardInfo();
        String pan = accountInfo.getPan();
        // mask all but the first 6 and last 4 digits
        int i = -10 + pan.length();
        String stars = "";
        // For a PAN under 10 digits the loop adds no stars and the head and tail overlap. Under 6
        // digits substring throws, and the catch below drops the whole online request.
        for (int j = 0; j < i; j++)
        {
          Object[] starArgs = new Object[2];
          starArgs[0] = stars;
          starArgs[1] = "*";
          stars = String.format("%s%s", starArgs);
        }
        Object[] maskArgs = new Object[3];
        maskArgs[0] = pan.substring(0, 6);
        maskArgs[1] = stars;
        maskArgs[2] = pan.substring(pan.length() - 4);
        String maskedPan = String.format("%s%s%s", maskArgs);
        // Fields carry card data by position. Card sequence holds the full PAN, card number the
        // masked PAN, track 2 a constant "1", track 3 the PAN sequence number, expiry date the
        // second-track data and card holder name the field 55 data. Both byte fields are Base64
        // with flag 2 (NO_WRAP), so each stays on one line.
        cardInfo.setCardSequence(pan);
        cardInfo.setTrack2("1");
        cardInfo.setCardNumber(maskedPan);
        cardInfo.setTrack3(accountInfo.getPanSN());
        byte[] trackData = accountInfo.getSecondTrackData();
        // Second-track data is optional and is only set when present.
        if (trackData != null)
          cardInfo.setExpiryDate(new String(Base64.encode(trackData, 2)));
        cardInfo.setCardHolderName(new String(Base64.encode(accountInfo.getField55Data(), 2)));
        this.listener.onOnlineRequested(cardInfo);
      }
      catch (Exception e)
      {
        // Failures here and in onEmvFinished are printed, whereas the other callbacks drop them
        // silently.
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onEmvFinished(boolean isContinueTrans, Bundle content)
  {
    if (this.listener != null)
    {
      try
      {
        LKLICCardInfo cardInfo = new LKLICCardInfo();
        // The bundle values under script_icc55 and tc_icc55 are carried in issuer name and service
        // code respectively.
        cardInfo.setIssuerName(content.getString("script_icc55"));
        cardInfo.setServiceCode(content.getString("tc_icc55"));
        this.listener.onEmvFinished(isContinueTrans, cardInfo);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onFallback(LDEMVAccountInfo accountInfo)
  {
    if (this.listener != null)
    {
      try
      {
        this.listener.onFallback();
      }
      catch (Exception e)
      {
      }
    }
  }

  @Override
  public void otherError(int errorCode, String description)
  {
    if (this.listener != null)
    {
      try
      {
        // Relays the SDK's error code and description unchanged.
        this.listener.onError(errorCode, description);
      }
      catch (Exception e)
      {
      }
    }
  }
}
