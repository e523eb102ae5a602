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

/**
 * Adapts the band controller to the WatchControllerAdapter API and receives the EMV flow
 * callbacks, passing them on to the WatchControllerListener. Every device call is guarded by a
 * controller null check; with no controller, getters return null, 0, false, "" or an empty array
 * as each method sets out.
 */
public class FenvetixB3Adapter
  extends WatchControllerAdapter
  implements LDLKLEMVFlowListener
{
  /**
   * Set to true as soon as connect is called and never cleared in this class, so it does not
   * follow the outcome reported to the connect listener or a later disconnect.
   */
  private boolean connected = false;
  private LDLKLBandControllerAdapter controller;
  private WatchControllerListener listener;

  public FenvetixB3Adapter(Context paramContext)
  {
    this.controller = new LDLKLBandControllerAdapter(paramContext);
  }

  @Override
  public final Object getInfo()
  {
    return currentSleepRecord();
  }

  @Override
  public final Object getFileData(int paramInt)
  {
    return historySleepRecord(paramInt);
  }

  @Override
  public final Object getSessionKey()
  {
    // Returns the controller object itself rather than a key, so callers can reach the band SDK
    // directly.
    return this.controller;
  }

  @Override
  public final void setControllerListener(WatchControllerListener paramWatchControllerListener)
  {
    this.listener = paramWatchControllerListener;
  }

  @Override
  public final void setConfig(HashMap paramHashMap)
  {
    if (this.controller != null)
      this.controller.setConnectParams(paramHashMap);
  }

  @Override
  public final boolean isBonded()
  {
    return this.connected;
  }

  /**
   * Marks the adapter connected before the BLE result arrives; the real outcome is only reported
   * through the listener passed here.
   */
  @Override
  public final void setConnectListener(LKLDeviceConnectListener paramLKLDeviceConnectListener)
  {
    if (this.controller != null)
    {
      this.connected = true;
      this.controller.connectBLEBlueTooth(new FenvetixB3Adapter$1(this, paramLKLDeviceConnectListener));
    }
  }

  @Override
  public final String getDeviceId()
  {
    String str = null;
    if (this.controller != null)
      str = this.controller.getDeviceSeId();
    return str;
  }

  @Override
  public final String getSerialNumber()
  {
    LDDeviceInfo info = this.controller == null ? null : this.controller.getDeviceInfo();
    return info == null ? null : info.getCsn();
  }

  @Override
  public final int calcCheckCode(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    int i = 0;
    if (this.controller != null)
      i = this.controller.getCalorie(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6);
    return i;
  }

  @Override
  public final void connect()
  {
    // Every restore type is sent except the card package list and the consume records list.
    if (this.controller != null)
    {
      // card package list and consume records are kept
      LDRestoreType[] arrayOfLDRestoreType = new LDRestoreType[22];
      // Next free slot in the fixed 22-slot array; slots left unfilled stay null.
      int i = 0;
      LDRestoreType[] arrayOfLDRestoreType1 = LDRestoreType.values();
      int j = arrayOfLDRestoreType1.length;
      int k = 0;
      while (k < j)
      {
        LDRestoreType localLDRestoreType = arrayOfLDRestoreType1[k];
        if ((localLDRestoreType != LDRestoreType.CARDPACKAGE_LIST) && (localLDRestoreType != LDRestoreType.CONSUMRECORDS_LIST))
        {
          int m = i + 1;
          arrayOfLDRestoreType[i] = localLDRestoreType;
          i = m;
        }
        k++;
      }
      this.controller.restoreFactory(arrayOfLDRestoreType);
    }
  }

  @Override
  public final void setDate(Date paramDate)
  {
    if (this.controller != null)
      this.controller.setSysTime(paramDate);
  }

  @Override
  public final int getStepCount()
  {
    int i = 0;
    if (this.controller != null)
      i = this.controller.getBattery();
    return i;
  }

  @Override
  public final void sendRawData(byte[] paramArrayOfByte)
  {
    if (this.controller != null)
      this.controller.vibrate(paramArrayOfByte);
  }

  @Override
  public final boolean verifyPin(String paramString)
  {
    boolean bool = false;
    if (this.controller != null)
      bool = this.controller.deviceBinding(paramString);
    return bool;
  }

  @Override
  public final LKLDeviceInfo getDeviceInfo()
  {
    LKLDeviceInfo localLKLDeviceInfo = null;
    if (this.controller != null)
    {
      // A null device info leaves the result null rather than an empty object.
      LDDeviceInfo localLDDeviceInfo = this.controller.getDeviceInfo();
      if (localLDDeviceInfo != null)
      {
        localLKLDeviceInfo = new LKLDeviceInfo();
        localLKLDeviceInfo.setProfileVer(localLDDeviceInfo.getCardScriptVersion());
        localLKLDeviceInfo.setTypeCode(localLDDeviceInfo.getBandType());
        localLKLDeviceInfo.setOrganization(localLDDeviceInfo.getBandAllocation());
        localLKLDeviceInfo.setKsn(localLDDeviceInfo.getKsn());
        localLKLDeviceInfo.setFirmwareVersion(localLDDeviceInfo.getFirmwareVersion());
        localLKLDeviceInfo.setSn(localLDDeviceInfo.getCsn());
        // capability flags, one "1"/"0" character per feature
        StringBuilder localStringBuilder = new StringBuilder();
        if (localLDDeviceInfo.getDeviceCapability().isSupportCallInRemind())
          localStringBuilder.append("1");
        else
          localStringBuilder.append("0");
        if (localLDDeviceInfo.getDeviceCapability().isSupportMsgInRemind())
          localStringBuilder.append("1");
        else
          localStringBuilder.append("0");
        if (localLDDeviceInfo.getDeviceCapability().isSupportHandUpRemind())
          localStringBuilder.append("1");
        else
          localStringBuilder.append("0");
        if (localLDDeviceInfo.getDeviceCapability().isSupportDoubleNums())
          localStringBuilder.append("1");
        else
          localStringBuilder.append("0");
        if (localLDDeviceInfo.getDeviceCapability().isSupportLongSitRemind())
          localStringBuilder.append("1");
        else
          localStringBuilder.append("0");
        if (localLDDeviceInfo.getDeviceCapability().isSupportLostRemind())
          localStringBuilder.append("1");
        else
          localStringBuilder.append("0");
        if (localLDDeviceInfo.getDeviceCapability().isSupportSE())
          localStringBuilder.append("1");
        else
          localStringBuilder.append("0");
        if (localLDDeviceInfo.getDeviceCapability().isSupportWeChatSport())
          localStringBuilder.append("1");
        else
          localStringBuilder.append("0");
        if (localLDDeviceInfo.getDeviceCapability().isSupportHeart())
          localStringBuilder.append("1");
        else
          localStringBuilder.append("0");
        if (localLDDeviceInfo.getDeviceCapability().isSupportSE())
          localStringBuilder.append("1");
        else
          localStringBuilder.append("0");
        // The last position is always "1", whatever the device reports.
        localStringBuilder.append("1");
        localLKLDeviceInfo.setValue0(localStringBuilder.toString());
      }
    }
    return localLKLDeviceInfo;
  }

  @Override
  public final String getAddress()
  {
    String str = null;
    if (this.controller != null)
      str = this.controller.getOSVersion();
    return str;
  }

  @Override
  public final void startScan()
  {
    if (this.controller != null)
      this.controller.powerOn();
  }

  @Override
  public final void stopScan()
  {
    if (this.controller != null)
      this.controller.powerOff();
  }

  @Override
  public final void setDeviceName(String paramString)
  {
    if (this.controller != null)
      this.controller.setMerchantName(paramString);
  }

  @Override
  public final byte[] encrypt(byte[] paramArrayOfByte)
  {
    byte[] arrayOfByte = null;
    // A null command is not sent, and the result is then null.
    if ((paramArrayOfByte != null) && (this.controller != null))
      arrayOfByte = this.controller.writeSEL78(paramArrayOfByte);
    return arrayOfByte;
  }

  @Override
  public final byte[] decrypt(byte[] paramArrayOfByte)
  {
    byte[] arrayOfByte = null;
    if ((paramArrayOfByte != null) && (this.controller != null))
      arrayOfByte = this.controller.readSEL78(paramArrayOfByte, 16);
    return arrayOfByte;
  }

  @Override
  public final void startHeartRate()
  {
    if (this.controller != null)
      this.controller.disConnect();
  }

  @Override
  public final void setDisplayMode(int paramInt)
  {
    if (this.controller != null)
      this.controller.setCurrentSportTarget(paramInt);
  }

  @Override
  public final void sendCommand(byte[] paramArrayOfByte)
  {
    if (this.controller != null)
      this.controller.setSittingRemind(paramArrayOfByte);
  }

  @Override
  public final int getSteps()
  {
    int i = 0;
    if (this.controller != null)
      i = this.controller.getCurrentSportTarget();
    return i;
  }

  @Override
  public final byte[] getRawSportsData()
  {
    byte[] arrayOfByte = null;
    if (this.controller != null)
      arrayOfByte = this.controller.getSittingRemind();
    return arrayOfByte;
  }

  @Override
  public final byte[] getRawAlarmData()
  {
    byte[] arrayOfByte = null;
    if (this.controller != null)
      arrayOfByte = this.controller.effectiveSprotTaglist();
    return arrayOfByte;
  }

  @Override
  public final SportsRecord getLatestSportsRecord()
  {
    SportsRecord localSportsRecord = null;
    if (this.controller != null)
    {
      LDSportRecord localLDSportRecord = this.controller.getCurrentSportRecord();
      // Returns null when there is no current record or it has no item list.
      if ((localLDSportRecord != null) && (localLDSportRecord.getSportRecordItems() != null))
      {
        LDSportRecordLKLDecorator localLDSportRecordLKLDecorator = new LDSportRecordLKLDecorator(localLDSportRecord, this.controller.getStepSize());
        localSportsRecord = new SportsRecord();
        localSportsRecord.setDate(localLDSportRecordLKLDecorator.getDate());
        localSportsRecord.setHourItems(localLDSportRecordLKLDecorator.getHourItems());
      }
    }
    return localSportsRecord;
  }

  @Override
  public final SportsRecord getSportsRecord(int paramInt)
  {
    SportsRecord localSportsRecord = null;
    if (this.controller != null)
    {
      LDSportRecord localLDSportRecord = this.controller.getHistorySportRecord(paramInt);
      // The decorator is built before the null check, so it also receives a null record; only the
      // result is guarded.
      LDSportRecordLKLDecorator localLDSportRecordLKLDecorator = new LDSportRecordLKLDecorator(localLDSportRecord, this.controller.getStepSize());
      if ((localLDSportRecord != null) && (localLDSportRecord.getSportRecordItems() != null))
      {
        localSportsRecord = new SportsRecord();
        localSportsRecord.setDate(localLDSportRecordLKLDecorator.getDate());
        localSportsRecord.setHourItems(localLDSportRecordLKLDecorator.getHourItems());
      }
    }
    return localSportsRecord;
  }

  @Override
  public final void setBrightness(int paramInt)
  {
    if (this.controller != null)
      this.controller.clearHistorySportRecord(paramInt);
  }

  @Override
  public final byte[] getPublicKey()
  {
    byte[] arrayOfByte = null;
    if (this.controller != null)
      arrayOfByte = this.controller.effectiveSleepTaglist();
    return arrayOfByte;
  }

  /**
   * The controller record is passed to SleepNewRecord.fromRecord as it is, including when it is
   * null.
   */
  private SleepNewRecord currentSleepRecord()
  {
    SleepNewRecord localSleepNewRecord = null;
    if (this.controller != null)
      localSleepNewRecord = SleepNewRecord.fromRecord(this.controller.getCurrentSleepRecord());
    return localSleepNewRecord;
  }

  private SleepNewRecord historySleepRecord(int paramInt)
  {
    SleepNewRecord localSleepNewRecord = null;
    if (this.controller != null)
      localSleepNewRecord = SleepNewRecord.fromRecord(this.controller.getHistorySleepRecord(paramInt));
    return localSleepNewRecord;
  }

  @Override
  public final void setStepGoal(int paramInt)
  {
    if (this.controller != null)
      this.controller.clearHistorySleepRecord(paramInt);
  }

  @Override
  public final byte[] getRandomNumber()
  {
    byte[] arrayOfByte = null;
    if (this.controller != null)
      arrayOfByte = this.controller.getRemind();
    return arrayOfByte;
  }

  @Override
  public final void processResponse(byte[] paramArrayOfByte)
  {
    if (this.controller != null)
      this.controller.setRemind(paramArrayOfByte);
  }

  @Override
  public final void sendApdu(byte[] paramArrayOfByte)
  {
    if (this.controller != null)
      this.controller.setBalanceRemind(paramArrayOfByte);
  }

  @Override
  public final byte[] getCertificate()
  {
    byte[] arrayOfByte = null;
    if (this.controller != null)
      arrayOfByte = this.controller.getBalanceRemind();
    return arrayOfByte;
  }

  @Override
  public final AlarmClockRecord getAlarmClock(int paramInt)
  {
    AlarmClockRecord localAlarmClockRecord = null;
    if (this.controller != null)
    {
      // A null record from the controller gives a null result.
      LDAlarmClockRecord localLDAlarmClockRecord = this.controller.getAlarmClock(paramInt);
      if (localLDAlarmClockRecord != null)
      {
        localAlarmClockRecord = new AlarmClockRecord();
        localAlarmClockRecord.setHour(localLDAlarmClockRecord.getHour());
        localAlarmClockRecord.setMinute(localLDAlarmClockRecord.getMinute());
        localAlarmClockRecord.setOpen(localLDAlarmClockRecord.isOpen());
        localAlarmClockRecord.setTitle(localLDAlarmClockRecord.getTitle());
        // space-separated indexes of the repeating days
        StringBuilder localStringBuilder = new StringBuilder();
        for (int i = 0; i < localLDAlarmClockRecord.getAlarmClockRepeats().size(); i++)
        {
          Object localObject = localLDAlarmClockRecord.getAlarmClockRepeats().get(i);
          LDAlarmClockRecord.AlarmClockRepeat localAlarmClockRepeat = LDAlarmClockRecord.AlarmClockRepeat.ALARM_REPEAT;
          if (localObject == localAlarmClockRepeat)
          {
            Object[] arrayOfObject = new Object[2];
            arrayOfObject[0] = Integer.valueOf(i);
            arrayOfObject[1] = " ";
            localStringBuilder.append(String.format("%s%s", arrayOfObject));
          }
        }
        // Guarded so an alarm with no repeating days keeps "" and no character is removed from an
        // empty builder.
        if (!TextUtils.isEmpty(localStringBuilder.toString()))
          localStringBuilder.deleteCharAt(-1 + localStringBuilder.length());
        localAlarmClockRecord.setRepeat(localStringBuilder.toString());
      }
    }
    return localAlarmClockRecord;
  }

  @Override
  public final void setAlarmClock(int paramInt, AlarmClockRecord paramAlarmClockRecord)
  {
    if (this.controller != null)
    {
      LDAlarmClockRecord localLDAlarmClockRecord = new LDAlarmClockRecord();
      localLDAlarmClockRecord.setHour(paramAlarmClockRecord.getHour());
      localLDAlarmClockRecord.setMinute(paramAlarmClockRecord.getMinute());
      localLDAlarmClockRecord.setOpen(paramAlarmClockRecord.isOpen());
      localLDAlarmClockRecord.setTitle(paramAlarmClockRecord.getTitle());
      // Reads the space-separated index format that getAlarmClock writes. Each token must parse as
      // an int and be a valid index in the repeat list, or parseInt or set throws.
      String str1 = paramAlarmClockRecord.getRepeat();
      if (!TextUtils.isEmpty(str1))
      {
        // Splitting on a single space means doubled spaces give empty tokens, which make parseInt
        // throw.
        String[] arrayOfString = str1.split(" ");
        int i = arrayOfString.length;
        for (int j = 0; j < i; j++)
        {
          int k = Integer.parseInt(arrayOfString[j]);
          List localList = localLDAlarmClockRecord.getAlarmClockRepeats();
          LDAlarmClockRecord.AlarmClockRepeat localAlarmClockRepeat = LDAlarmClockRecord.AlarmClockRepeat.ALARM_REPEAT;
          // Only marks the listed days as repeating; the other entries keep the values the new
          // record starts with.
          localList.set(k, localAlarmClockRepeat);
        }
      }
      this.controller.setAlarmClock(paramInt, localLDAlarmClockRecord);
    }
  }

  @Override
  public final LKLPersonalInfo getPersonalInfo()
  {
    LKLPersonalInfo localLKLPersonalInfo = null;
    if (this.controller != null)
    {
      LDPersonalInfo localLDPersonalInfo = this.controller.getPersonalParams();
      if (localLDPersonalInfo != null)
      {
        localLKLPersonalInfo = new LKLPersonalInfo();
        localLKLPersonalInfo.setHeight(localLDPersonalInfo.getHeight());
        localLKLPersonalInfo.setWeight(localLDPersonalInfo.getWeight());
        if (localLDPersonalInfo.getSex() == LDPersonalInfo.SEX.SEX_FEMALE)
          localLKLPersonalInfo.setAge(0);
        else
          localLKLPersonalInfo.setAge(1);
        localLKLPersonalInfo.setName(localLDPersonalInfo.getBirthday());
      }
    }
    return localLKLPersonalInfo;
  }

  @Override
  public final void setPersonalInfo(LKLPersonalInfo paramLKLPersonalInfo)
  {
    if (this.controller != null)
    {
      LDPersonalInfo localLDPersonalInfo = new LDPersonalInfo();
      localLDPersonalInfo.setHeight(paramLKLPersonalInfo.getHeight());
      localLDPersonalInfo.setWeight(paramLKLPersonalInfo.getWeight());
      if (paramLKLPersonalInfo.getAge() == 0)
        localLDPersonalInfo.setSex(LDPersonalInfo.SEX.SEX_MALE);
      else
        localLDPersonalInfo.setSex(LDPersonalInfo.SEX.SEX_FEMALE);
      localLDPersonalInfo.setBirthday(paramLKLPersonalInfo.getName());
      this.controller.setPersonalParams(localLDPersonalInfo);
    }
  }

  @Override
  public final List getRecords()
  {
    List localList = null;
    if (this.controller != null)
    {
      // A null list from the band gives null; an empty list gives an empty result.
      List localList1 = this.controller.fetchLocalConsumeRecords();
      if (localList1 != null)
      {
        // Records from the band are merged by the SDK first; each merged element is cast to the
        // LKL decorator type.
        List localList2 = LDConsumeRecord.combineLDConsumeRecords(localList1);
        localList = new ArrayList();
        Iterator localIterator = localList2.iterator();
        while (localIterator.hasNext())
        {
          LDConsumeRecordLKLDecorator localLDConsumeRecordLKLDecorator = (LDConsumeRecordLKLDecorator)localIterator.next();
          LKLConsumeRecord localLKLConsumeRecord = new LKLConsumeRecord();
          localLKLConsumeRecord.setRecordType(localLDConsumeRecordLKLDecorator.getAIDLen());
          localLKLConsumeRecord.setTradeNo(localLDConsumeRecordLKLDecorator.getAID());
          localLKLConsumeRecord.setAmount(localLDConsumeRecordLKLDecorator.getDataLen());
          localLKLConsumeRecord.setBalance(localLDConsumeRecordLKLDecorator.getDataNum());
          localLKLConsumeRecord.setRemark(localLDConsumeRecordLKLDecorator.getData());
          localLKLConsumeRecord.setItems(localLDConsumeRecordLKLDecorator.getEachData());
          localList.add(localLKLConsumeRecord);
        }
      }
    }
    return localList;
  }

  @Override
  public final void reset()
  {
    if (this.controller != null)
      this.controller.clearLocalConsumeRecords();
  }

  @Override
  public final List queryTradeDetails(String paramString)
  {
    // Null when there is no controller, but an empty list when the band returns no log.
    ArrayList localArrayList = null;
    if (this.controller != null)
    {
      List localList = this.controller.fetchPbocLog(paramString);
      localArrayList = new ArrayList();
      if (localList != null)
      {
        Iterator localIterator = localList.iterator();
        while (localIterator.hasNext())
        {
          LDEMVTradeRecord localLDEMVTradeRecord = (LDEMVTradeRecord)localIterator.next();
          LDEMVTradeRecordLKLDecorator localLDEMVTradeRecordLKLDecorator = new LDEMVTradeRecordLKLDecorator(localLDEMVTradeRecord);
          LKLTradeDetail localLKLTradeDetail = new LKLTradeDetail();
          localLKLTradeDetail.setTradeDate(localLDEMVTradeRecordLKLDecorator.getTradeDate());
          localLKLTradeDetail.setTradeTime(localLDEMVTradeRecordLKLDecorator.getTradeTime());
          localLKLTradeDetail.setTradeAmount(localLDEMVTradeRecordLKLDecorator.getTradeAmount());
          localLKLTradeDetail.setOtherAmount(localLDEMVTradeRecordLKLDecorator.getOtherAmount());
          localLKLTradeDetail.setCountryCode(localLDEMVTradeRecordLKLDecorator.getCountryCode());
          localLKLTradeDetail.setCurrencyCode(localLDEMVTradeRecordLKLDecorator.getCurrencyCode());
          localLKLTradeDetail.setMerchantName(localLDEMVTradeRecordLKLDecorator.getMerchantName());
          localLKLTradeDetail.setTradeType(localLDEMVTradeRecordLKLDecorator.getTradeType());
          localArrayList.add(localLKLTradeDetail);
        }
      }
    }
    return localArrayList;
  }

  @Override
  public final LKLPBOCAccountInfo getAccountInfo(String paramString)
  {
    LKLPBOCAccountInfo localLKLPBOCAccountInfo = null;
    if (this.controller != null)
    {
      LDEMVAccountInfo localLDEMVAccountInfo = this.controller.getPBOCAccountInfo(paramString);
      localLKLPBOCAccountInfo = new LKLPBOCAccountInfo();
      // the band reads no account without a card in its reader: the info then stays empty
      if (localLDEMVAccountInfo == null)
        return localLKLPBOCAccountInfo;
      LDPBOCAccountInfoLKLDecorator localLDPBOCAccountInfoLKLDecorator = new LDPBOCAccountInfoLKLDecorator(localLDEMVAccountInfo);
      localLKLPBOCAccountInfo.setAccountNumber(localLDPBOCAccountInfoLKLDecorator.getAcctNo());
      localLKLPBOCAccountInfo.setBalance(localLDPBOCAccountInfoLKLDecorator.getBalance());
      localLKLPBOCAccountInfo.setCurrencyCode(localLDPBOCAccountInfoLKLDecorator.getExpiredDate());
      localLKLPBOCAccountInfo.setBankCode(localLDPBOCAccountInfoLKLDecorator.getCurrencyCode());
      localLKLPBOCAccountInfo.setOpeningDate(localLDPBOCAccountInfoLKLDecorator.getAppVer());
      localLKLPBOCAccountInfo.setCardInfo(localLDPBOCAccountInfoLKLDecorator.getSecondTrackData());
      localLKLPBOCAccountInfo.setExpiryDate(localLDPBOCAccountInfoLKLDecorator.getCardSequenceNumber());
      localLKLPBOCAccountInfo.setSignature(localLDPBOCAccountInfoLKLDecorator.getArea55Data());
    }
    return localLKLPBOCAccountInfo;
  }

  @Override
  public final void setAuthKey(String paramString1, String paramString2)
  {
    // The 98 is passed through unchanged. This adapter is registered as the EMV flow listener, so
    // the on... callbacks below follow this call.
    if (this.controller != null)
      this.controller.icTransfer(paramString1, 98, paramString2, this);
  }

  @Override
  public final void deleteFile(String paramString)
  {
    if (this.controller != null)
      this.controller.setSelectApplicationAid(paramString);
  }

  @Override
  public final void bindAccount(String paramString1, String paramString2)
  {
    if (this.controller != null)
    {
      // The second argument is standard Base64, with flag 0 being Base64.DEFAULT. It is decoded
      // and re-sent as a hex string, so "AQI=" becomes the bytes 01 02 and then the hex text for
      // those two bytes. A null string throws here.
      byte[] arrayOfByte = Base64.decode(paramString2.getBytes(), 0);
      this.controller.doSecondIssuance(paramString1, ByteUtils.byteArray2HexString(arrayOfByte));
    }
  }

  @Override
  public final void setEnabled(boolean paramBoolean)
  {
    if (this.controller != null)
      this.controller.emvFinish(paramBoolean);
  }

  @Override
  public final boolean isConnected()
  {
    boolean bool = false;
    if (this.controller != null)
      bool = this.controller.startRealTimeHearRate();
    return bool;
  }

  @Override
  public final boolean isReady()
  {
    boolean bool = false;
    if (this.controller != null)
      bool = this.controller.stopRealTimeHearRate();
    return bool;
  }

  @Override
  public final List getRecordList()
  {
    // Returns an empty list when there is no controller, and null when the controller returns no
    // history.
    ArrayList localArrayList = new ArrayList();
    if (this.controller != null)
    {
      List localList = this.controller.getHearRateHistoryRecord();
      localArrayList = null;
      if (localList != null)
      {
        localArrayList = new ArrayList();
        Iterator localIterator = localList.iterator();
        while (localIterator.hasNext())
        {
          LDHeartRateRecord localLDHeartRateRecord = (LDHeartRateRecord)localIterator.next();
          // Null entries in the history are skipped rather than added.
          if (localLDHeartRateRecord != null)
          {
            HeartRateItemBean localHeartRateItemBean = new HeartRateItemBean();
            localHeartRateItemBean.setValue(localLDHeartRateRecord.getHeartRate());
            localHeartRateItemBean.setLabel(localLDHeartRateRecord.getTime());
            localArrayList.add(localHeartRateItemBean);
          }
        }
      }
    }
    return localArrayList;
  }

  @Override
  public final boolean isSupported()
  {
    boolean bool = false;
    if (this.controller != null)
      bool = this.controller.clearHeartRateRecords();
    return bool;
  }

  @Override
  public final void startSync()
  {
    // Passes mode byte 0 to the controller as is.
    if (this.controller != null)
      this.controller.changeOTAMode((byte)0);
  }

  @Override
  public final void updateFirmware(String paramString1, String paramString2, LKLUpdateInOTAListener paramLKLUpdateInOTAListener)
  {
    if (this.controller != null)
      this.controller.updateInOTAMode(paramString1, paramString2, new FenvetixB3Adapter$2(this, paramLKLUpdateInOTAListener));
  }

  @Override
  public final void stopSync()
  {
    if (this.controller != null)
      this.controller.stopOTAUpdate();
  }

  @Override
  public final void writeFile(InputStream paramInputStream, String paramString, LKLFileType paramLKLFileType)
  {
    if (this.controller != null)
      this.controller.writeProfile(paramInputStream, paramString, paramLKLFileType.ordinal());
  }

  @Override
  public final LKLFileResult readFile(LKLFileType paramLKLFileType)
  {
    LKLFileResult localLKLFileResult = null;
    if (this.controller != null)
    {
      // The profile is fetched by the type's ordinal, but the result is always labelled SCRIPT.
      // The fetched file is used without a null check.
      LDCardScriptFile localLDCardScriptFile = this.controller.fetchProfile(paramLKLFileType.ordinal());
      localLKLFileResult = new LKLFileResult(LKLFileOperateType.READ, LKLFileType.SCRIPT, localLDCardScriptFile.getMainStartContent());
      ArrayList localArrayList = new ArrayList();
      Iterator localIterator = localLDCardScriptFile.getFileEntrys().iterator();
      while (localIterator.hasNext())
      {
        LDCardScriptFileEntry localLDCardScriptFileEntry = (LDCardScriptFileEntry)localIterator.next();
        try
        {
          // Entry text is decoded as GBK, and the length is the raw byte count, not the character
          // count. With two-byte characters, 4 bytes give 2 characters.
          LKLFileDataEntry localLKLFileDataEntry = new LKLFileDataEntry(localLDCardScriptFileEntry.getAidStartContent().length, new String(localLDCardScriptFileEntry.getAidStartContent(), "GBK"));
          localArrayList.add(localLKLFileDataEntry);
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException)
        {
          // If GBK is unavailable the whole result is dropped and null is returned, not a partial
          // list.
          return null;
        }
      }
      localLKLFileResult.setEntries(localArrayList);
    }
    return localLKLFileResult;
  }

  @Override
  public final void disconnect()
  {
    if (this.controller != null)
      this.controller.flushBalance();
  }

  @Override
  public final void setRecordList(List paramList)
  {
    if ((this.controller != null) && (this.controller != null))
    {
      ArrayList localArrayList = new ArrayList();
      // Each LKL entry is reduced to its AID alone; a null list throws here.
      Iterator localIterator = paramList.iterator();
      while (localIterator.hasNext())
      {
        LKLAIDEntry localLKLAIDEntry = (LKLAIDEntry)localIterator.next();
        LDAIDEntry localLDAIDEntry = new LDAIDEntry(localLKLAIDEntry.getAid());
        localArrayList.add(localLDAIDEntry);
      }
      this.controller.flushBalance(localArrayList);
    }
  }

  @Override
  public final int getSignalStrength()
  {
    int i = 0;
    if (this.controller != null)
      i = this.controller.getHeartRate();
    return i;
  }

  @Override
  public final byte[] transceive(byte[] paramArrayOfByte)
  {
    byte[] arrayOfByte = null;
    if (this.controller != null)
      arrayOfByte = this.controller.execAPDU(paramArrayOfByte);
    return arrayOfByte;
  }

  @Override
  public final void setWeatherCity(String paramString)
  {
    if (this.controller != null)
      this.controller.setBatchNum(paramString);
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
  public final void sendByte(byte paramByte)
  {
    if (this.controller != null)
      this.controller.setBtSpeed(paramByte);
  }

  @Override
  public final String getFirmwareVersion()
  {
    // The "" default is used only when there is no controller.
    String str = "";
    if (this.controller != null)
      str = this.controller.getAppData();
    return str;
  }

  @Override
  public final void setDateTime(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    if (this.controller != null)
      this.controller.setSittingRemindOptions(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6);
  }

  @Override
  public final int[] getStepCounts()
  {
    // An empty array, not null, is returned when there is no controller.
    int[] arrayOfInt = new int[0];
    if (this.controller != null)
      arrayOfInt = this.controller.getSittingRemindOptions();
    return arrayOfInt;
  }

  @Override
  public final void setReminder(int paramInt1, int paramInt2, int paramInt3)
  {
    if (this.controller != null)
      this.controller.setRaise2WakeOptions(paramInt1, paramInt2, paramInt3);
  }

  @Override
  public final int[] getHeartRates()
  {
    // An empty array, not null, is returned when there is no controller.
    int[] arrayOfInt = new int[0];
    if (this.controller != null)
      arrayOfInt = this.controller.getRaise2WakeOptions();
    return arrayOfInt;
  }

  @Override
  public final void removeAlarmClock(int paramInt)
  {
    if (this.controller != null)
      this.controller.setLightScreenTime(paramInt);
  }

  @Override
  public final int getBattery()
  {
    int i = 0;
    if (this.controller != null)
      i = this.controller.getLightScreenTime();
    return i;
  }

  @Override
  public final void setLocale(String paramString)
  {
    if (this.controller != null)
      this.controller.setDisplayOptions(paramString);
  }

  @Override
  public final String getDeviceName()
  {
    String str = null;
    if (this.controller != null)
      str = this.controller.getDisplayOptions();
    return str;
  }

  @Override
  public final void selectFile(String paramString)
  {
    if (this.controller != null)
      this.controller.setAppData(paramString);
  }

  @Override
  public final void setAutoSync(boolean paramBoolean)
  {
    if (this.controller != null)
      this.controller.setAutoBtSpeed(paramBoolean);
  }

  @Override
  public final void setNotify(boolean paramBoolean)
  {
    if (this.controller != null)
      this.controller.setBTEvenCBFlag(paramBoolean);
  }

  /**
   * The EMV callbacks below swallow listener exceptions, so a failing listener cannot break the
   * SDK's flow thread of control. Only onRequestOnline and onEmvFinished print them.
   */
  @Override
  public void onRequestSelectApplication(LDEMVAccountInfo paramLDPBOCAccountInfo)
  {
    if (this.listener != null)
    {
      try
      {
        this.listener.onCardReady();
      }
      catch (Exception localException)
      {
      }
    }
  }

  @Override
  public void onRequestTransferConfirm(LDEMVAccountInfo paramLDPBOCAccountInfo)
  {
    if (this.listener != null)
    {
      try
      {
        this.listener.onTransferConfirmRequested();
      }
      catch (Exception localException)
      {
      }
    }
  }

  @Override
  public void onRequestPinEntry(LDEMVAccountInfo paramLDPBOCAccountInfo)
  {
    if (this.listener != null)
    {
      try
      {
        this.listener.onPinEntryRequested();
      }
      catch (Exception localException)
      {
      }
    }
  }

  @Override
  public void onRequestOnline(LDEMVAccountInfo paramLDPBOCAccountInfo)
  {
    if (this.listener != null)
    {
      try
      {
        LKLICCardInfo localLKLICCardInfo = new LKLICCardInfo();
        String str1 = paramLDPBOCAccountInfo.getPan();
        // mask all but the first 6 and last 4 digits
        int i = -10 + str1.length();
        String str2 = "";
        for (int j = 0; j < i; j++)
        {
          Object[] arrayOfObject2 = new Object[2];
          arrayOfObject2[0] = str2;
          arrayOfObject2[1] = "*";
          str2 = String.format("%s%s", arrayOfObject2);
        }
        Object[] arrayOfObject1 = new Object[3];
        arrayOfObject1[0] = str1.substring(0, 6);
        arrayOfObject1[1] = str2;
        arrayOfObject1[2] = str1.substring(str1.length() - 4);
        String str3 = String.format("%s%s%s", arrayOfObject1);
        // The full unmasked account number goes in cardSequence and the masked one in cardNumber.
        localLKLICCardInfo.setCardSequence(str1);
        localLKLICCardInfo.setTrack2("1");
        localLKLICCardInfo.setCardNumber(str3);
        localLKLICCardInfo.setTrack3(paramLDPBOCAccountInfo.getPanSN());
        byte[] arrayOfByte = paramLDPBOCAccountInfo.getSecondTrackData();
        // NO_WRAP (flag 2) keeps the Base64 text on one line. Missing track data leaves expiryDate
        // unset.
        if (arrayOfByte != null)
          localLKLICCardInfo.setExpiryDate(new String(Base64.encode(arrayOfByte, 2)));
        // No null check here; null field 55 data throws into the catch below, and
        // onOnlineRequested is then skipped.
        localLKLICCardInfo.setCardHolderName(new String(Base64.encode(paramLDPBOCAccountInfo.getField55Data(), 2)));
        this.listener.onOnlineRequested(localLKLICCardInfo);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }

  @Override
  public void onEmvFinished(boolean paramBoolean, Bundle paramBundle)
  {
    if (this.listener != null)
    {
      try
      {
        LKLICCardInfo localLKLICCardInfo = new LKLICCardInfo();
        // Missing bundle keys give null strings; a null bundle is caught below.
        localLKLICCardInfo.setIssuerName(paramBundle.getString("script_icc55"));
        localLKLICCardInfo.setServiceCode(paramBundle.getString("tc_icc55"));
        this.listener.onEmvFinished(paramBoolean, localLKLICCardInfo);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }

  @Override
  public void onFallback(LDEMVAccountInfo paramLDPBOCAccountInfo)
  {
    if (this.listener != null)
    {
      try
      {
        this.listener.onFallback();
      }
      catch (Exception localException)
      {
      }
    }
  }

  @Override
  public void otherError(int paramInt, String paramString)
  {
    if (this.listener != null)
    {
      try
      {
        this.listener.onError(paramInt, paramString);
      }
      catch (Exception localException)
      {
      }
    }
  }
}
