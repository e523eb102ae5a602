/*
 * Declares every operation a watch or band controller must offer, all abstract, with no fields or
 * code of its own. The operations cover scanning and connecting, data sync, and step, heart-rate
 * and sports readings. They also cover device settings such as time, alarms and brightness, file
 * transfer, and card account and trade queries. The rest handle raw command and APDU exchange, and
 * key and certificate handling. Since nothing here holds state, any shared state or required call
 * order comes from the subclass that implements these methods.
 */
package com.fenvetix.platform.watch.adapter;

import com.fenvetix.platform.device.entity.AlarmClockRecord;
import com.fenvetix.platform.device.entity.SportsRecord;
import com.fenvetix.platform.watch.bean.LKLDeviceInfo;
import com.fenvetix.platform.watch.bean.LKLFileResult;
import com.fenvetix.platform.watch.bean.LKLFileType;
import com.fenvetix.platform.watch.bean.LKLPBOCAccountInfo;
import com.fenvetix.platform.watch.bean.LKLPersonalInfo;
import com.fenvetix.platform.watch.listener.LKLDeviceConnectListener;
import com.fenvetix.platform.watch.listener.LKLUpdateInOTAListener;
import com.fenvetix.platform.watch.listener.WatchControllerListener;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class WatchControllerAdapter {

    public abstract LKLPersonalInfo getPersonalInfo();

    /**
     * getRecords and getRecordList both return a raw List, so callers must cast the elements. The
     * signatures do not say how the two lists differ, and only getRecordList has a matching
     * setter, setRecordList.
     */
    public abstract List getRecords();

    public abstract void reset();

    public abstract boolean isConnected();

    public abstract boolean isReady();

    public abstract List getRecordList();

    public abstract boolean isSupported();

    public abstract String getFirmwareVersion();

    /**
     * Returns an array, while getStepCount and getSteps each return one int. Nothing here links
     * the three step methods, so each subclass decides what they hold.
     */
    public abstract int[] getStepCounts();

    public abstract int[] getHeartRates();

    public abstract int getBattery();

    public abstract String getDeviceName();

    public abstract void startSync();

    public abstract void stopSync();

    public abstract void disconnect();

    public abstract int getSignalStrength();

    public abstract String getBatchNum();

    public abstract Object getInfo();

    /**
     * Takes the same six separate date and time parts as setDateTime and reduces them to one int.
     * The signature fixes no range for any part, not even whether month starts at 0 or 1.
     */
    public abstract int calcCheckCode(int year, int month, int day, int hour, int minute, int second);

    /**
     * Selects a file by its LKLFileType enum and returns an LKLFileResult, whereas getFileData
     * takes a plain int file type and returns an untyped Object.
     */
    public abstract LKLFileResult readFile(LKLFileType type);

    public abstract Object getSessionKey();

    public abstract void sendByte(byte value);

    public abstract void setDisplayMode(int mode);

    public abstract void setReminder(int reminderId, int hour, int minute);

    /**
     * Alarms are written by index here but read and removed by seq in getAlarmClock and
     * removeAlarmClock. Whether the two numbers share the same base is left to the subclass.
     */
    public abstract void setAlarmClock(int index, AlarmClockRecord alarmRecord);

    public abstract void setPersonalInfo(LKLPersonalInfo personalInfo);

    public abstract void setConnectListener(LKLDeviceConnectListener connectListener);

    /**
     * Connection events and general controller events go to two separately registered listeners,
     * while firmware update progress uses the listener handed to updateFirmware on each call.
     */
    public abstract void setControllerListener(WatchControllerListener controllerListener);

    public abstract void writeFile(InputStream inputStream, String fileName, LKLFileType type);

    public abstract void setAuthKey(String authKey, String checkValue);

    public abstract void updateFirmware(String newFirmwareVer, String oldFirmwareVer, LKLUpdateInOTAListener listener);

    public abstract void setDate(Date date);

    public abstract void setConfig(HashMap config);

    public abstract void setRecordList(List recordList);

    public abstract void setEnabled(boolean enable);

    public abstract void sendRawData(byte[] data);

    public abstract SportsRecord getSportsRecord(int recordId);

    public abstract void setDateTime(int year, int month, int day, int hour, int minute, int second);

    public abstract void bindAccount(String bindAccountNo, String idCardNumber);

    public abstract void setAutoSync(boolean autoSync);

    public abstract byte[] encrypt(byte[] src);

    public abstract boolean verifyPin(String pin);

    public abstract void setDeviceName(String name);

    public abstract void setNotify(boolean isListenNotify);

    public abstract byte[] decrypt(byte[] src);

    public abstract void setBrightness(int brightness);

    public abstract List queryTradeDetails(String cardNumber);

    /**
     * sendCommand, sendRawData, sendApdu and sendByte return nothing, while transceive returns a
     * byte array. Of the senders, only transceive hands a reply straight back to the caller.
     */
    public abstract void sendCommand(byte[] data);

    public abstract void setStepGoal(int stepGoal);

    public abstract LKLPBOCAccountInfo getAccountInfo(String cardNumber);

    public abstract void processResponse(byte[] response);

    public abstract AlarmClockRecord getAlarmClock(int seq);

    public abstract void deleteFile(String fileName);

    public abstract void sendApdu(byte[] data);

    public abstract void removeAlarmClock(int seq);

    public abstract void selectFile(String fileName);

    public abstract byte[] transceive(byte[] data);

    public abstract Object getFileData(int fileType);

    public abstract void setLocale(String locale);

    public abstract void setWeatherCity(String cityName);

    public abstract boolean isBonded();

    public abstract String getDeviceId();

    public abstract String getSerialNumber();

    public abstract void connect();

    public abstract int getStepCount();

    public abstract LKLDeviceInfo getDeviceInfo();

    public abstract String getAddress();

    public abstract void startScan();

    public abstract void stopScan();

    public abstract void startHeartRate();

    public abstract int getSteps();

    public abstract byte[] getRawSportsData();

    public abstract byte[] getRawAlarmData();

    public abstract SportsRecord getLatestSportsRecord();

    public abstract byte[] getPublicKey();

    public abstract byte[] getRandomNumber();

    public abstract byte[] getCertificate();
}
