/*
 * Shared facade that routes watch operations to one WatchControllerAdapter and fans the adapter's
 * events out to every registered listener. getInstance creates the manager once and adds listeners
 * to a static list. selectAdapterByName then builds the adapter for the watch type and registers
 * the manager as that adapter's controller listener. Until an adapter exists, every operation does
 * nothing and every query returns null, 0, false, an empty array or an empty string. Each event
 * callback relays its arguments unchanged to the listeners, in the order they were added.
 */
package com.fenvetix.platform.watch;

import android.content.Context;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.device.entity.AlarmClockRecord;
import com.fenvetix.platform.device.entity.SportsRecord;
import com.fenvetix.platform.watch.adapter.FenvetixB1Adapter;
import com.fenvetix.platform.watch.adapter.FenvetixB3Adapter;
import com.fenvetix.platform.watch.adapter.WatchControllerAdapter;
import com.fenvetix.platform.watch.adapter.WatchType;
import com.fenvetix.platform.watch.bean.LKLDecodeResult;
import com.fenvetix.platform.watch.bean.LKLDeviceInfo;
import com.fenvetix.platform.watch.bean.LKLFileResult;
import com.fenvetix.platform.watch.bean.LKLFileType;
import com.fenvetix.platform.watch.bean.LKLICCardInfo;
import com.fenvetix.platform.watch.bean.LKLPBOCAccountInfo;
import com.fenvetix.platform.watch.bean.LKLPersonalInfo;
import com.fenvetix.platform.watch.listener.LKLDeviceConnectListener;
import com.fenvetix.platform.watch.listener.LKLUpdateInOTAListener;
import com.fenvetix.platform.watch.listener.WatchControllerListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WatchControllerManager implements WatchControllerListener {
    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static WatchControllerManager instance;
    /**
     * Null until selectAdapterByName picks a type; replaced only when the selected type changes.
     */
    private WatchControllerAdapter adapter;
    /**
     * Last selected type, compared in switchAdapter to skip rebuilding; it stays set even after
     * the adapter is told to disconnect.
     */
    private WatchType watchType;
    /**
     * Static and only ever added to, so a listener registered through any getInstance call stays
     * registered and receives every later event.
     */
    private static List listeners;

    static {
        listeners = new ArrayList();
    }

    private WatchControllerManager() {
        this.adapter = null;
    }

    /**
     * A null listener only fetches the manager. The list keeps duplicates, so a listener passed
     * twice receives each event twice.
     */
    public static WatchControllerManager getInstance(WatchControllerListener watchControllerListener) {
        if (instance == null) {
            instance = new WatchControllerManager();
        }
        if (watchControllerListener != null) {
            listeners.add(watchControllerListener);
        }
        return instance;
    }

    private void switchAdapter(Context context, WatchType watchType) {
        // A null type or the current type leaves the adapter untouched, so reselecting the same
        // type keeps the existing adapter without disconnecting it.
        if (watchType != null && watchType != this.watchType) {
            this.watchType = watchType;
            if (this.adapter != null) {
                // The old adapter is disconnected before it is dropped, so only one adapter is
                // ever held.
                this.adapter.disconnect();
                this.adapter = null;
            }
            // B1, B2 and B1S share FenvetixB1Adapter. The manager registers itself as listener so
            // adapter events reach the callbacks below.
            switch (this.watchType) {
                case FENVETIX_B1:
                case FENVETIX_B2:
                case FENVETIX_B1S:
                    this.adapter = new FenvetixB1Adapter(context);
                    this.adapter.setControllerListener(this);
                    break;
                case FENVETIX_B3:
                    this.adapter = new FenvetixB3Adapter(context);
                    this.adapter.setControllerListener(this);
                    break;
                // Any other type leaves adapter null while watchType already holds the new type,
                // so later calls do nothing; selectAdapterByName only ever passes FENVETIX_B1 or
                // FENVETIX_B3.
                default:
                    return;
            }
        }
    }

    /**
     * Names match by upper-case prefix against each type's string. Empty or unmatched names fall
     * back to B1. B2 and B1S names also select FENVETIX_B1, so getWatchType then reports FENVETIX_B1.
     */
    public final void selectAdapterByName(Context context, String name) {
        if (StringUtil.isEmpty(name)) {
            switchAdapter(context, WatchType.FENVETIX_B1);
        } else if (name.toUpperCase().startsWith(WatchType.FENVETIX_B1.toString()) || name.toUpperCase().startsWith(WatchType.FENVETIX_B2.toString()) || name.toUpperCase().startsWith(WatchType.FENVETIX_B1S.toString())) {
            switchAdapter(context, WatchType.FENVETIX_B1);
        } else if (name.toUpperCase().startsWith(WatchType.FENVETIX_B3.toString())) {
            switchAdapter(context, WatchType.FENVETIX_B3);
        } else {
            switchAdapter(context, WatchType.FENVETIX_B1);
        }
    }

    public final WatchType getWatchType() {
        return this.watchType;
    }

    public final Object getAdapterData() {
        // Null comes back both when no adapter is selected and when the adapter returns null, so
        // callers cannot tell the two apart from the result; the same holds for the other getters
        // below.
        return this.adapter == null ? null : this.adapter.getSessionKey();
    }

    /**
     * The values go only to the adapter current at call time; this class does not hand them on to
     * a replacement adapter, so set them again after a type switch.
     */
    public final void setParams(HashMap values) {
        if (this.adapter != null) {
            this.adapter.setConfig(values);
        }
    }

    public final boolean isConnected() {
        if (this.adapter != null) {
            return this.adapter.isBonded();
        }
        return false;
    }

    /**
     * The connect listener likewise reaches only the current adapter, so register it after
     * selectAdapterByName and again after any type switch.
     */
    public final void setConnectListener(LKLDeviceConnectListener lKLDeviceConnectListener) {
        if (this.adapter != null) {
            this.adapter.setConnectListener(lKLDeviceConnectListener);
        }
    }

    public final String getDeviceId() {
        if (this.adapter != null) {
            return this.adapter.getDeviceId();
        }
        return null;
    }

    public final int sendParams(int year, int month, int day, int hour, int minute, int second) {
        return this.adapter != null ? this.adapter.calcCheckCode(year, month, day, hour, minute, second) : 0;
    }

    public final void syncData() {
        // Nothing is queued when no adapter exists, so a call made before selectAdapterByName is
        // lost rather than replayed later.
        if (this.adapter != null) {
            this.adapter.connect();
        }
    }

    public final void setDateTime(Date date) {
        if (this.adapter != null) {
            this.adapter.setDate(date);
        }
    }

    public final int getStatus() {
        return this.adapter != null ? this.adapter.getBattery() : 0;
    }

    public final void sendBytes(byte[] data) {
        if (this.adapter != null) {
            this.adapter.sendRawData(data);
        }
    }

    public final boolean checkDeviceCode(String str) {
        if (this.adapter != null) {
            return this.adapter.verifyPin(str);
        }
        return false;
    }

    public final LKLDeviceInfo getDeviceInfo() {
        return this.adapter == null ? null : this.adapter.getDeviceInfo();
    }

    public final String getDeviceName() {
        return this.adapter == null ? null : this.adapter.getDeviceName();
    }

    public final void startOperation() {
        if (this.adapter != null) {
            this.adapter.startScan();
        }
    }

    public final void stopOperation() {
        if (this.adapter != null) {
            this.adapter.stopScan();
        }
    }

    public final void disconnect() {
        if (this.adapter != null) {
            this.adapter.startHeartRate();
        }
    }

    public final void setDeviceId(String deviceId) {
        if (this.adapter != null) {
            this.adapter.setDeviceName(deviceId);
        }
    }

    public final String getSerialNumber() {
        return this.adapter != null ? this.adapter.getSerialNumber() : null;
    }

    public final String getBatchNum() {
        return this.adapter != null ? this.adapter.getBatchNum() : null;
    }

    public final void setUserId(String userId) {
        if (this.adapter != null) {
            this.adapter.setWeatherCity(userId);
        }
    }

    /**
     * The input array goes to the adapter as is; null comes back when there is no adapter or the
     * adapter returns null.
     */
    public final byte[] encrypt(byte[] data) {
        return this.adapter == null ? null : this.adapter.encrypt(data);
    }

    public final byte[] decrypt(byte[] data) {
        return this.adapter == null ? null : this.adapter.decrypt(data);
    }

    public final List getFileList(String str) {
        return this.adapter == null ? null : this.adapter.queryTradeDetails(str);
    }

    public final LKLPBOCAccountInfo getAccountInfo(String aid) {
        return this.adapter == null ? null : this.adapter.getAccountInfo(aid);
    }

    public final void setPersonalInfo(LKLPersonalInfo personalInfo) {
        if (this.adapter != null) {
            this.adapter.setPersonalInfo(personalInfo);
        }
    }

    public final void setWatchMode(int mode) {
        if (this.adapter != null) {
            this.adapter.setDisplayMode(mode);
        }
    }

    public final void writeData(byte[] data) {
        if (this.adapter != null) {
            this.adapter.sendCommand(data);
        }
    }

    public final int getDataCount() {
        return this.adapter == null ? 0 : this.adapter.getSteps();
    }

    public final byte[] readData() {
        return this.adapter == null ? null : this.adapter.getRawSportsData();
    }

    public final byte[] readRawData() {
        return this.adapter == null ? null : this.adapter.getRawAlarmData();
    }

    public final SportsRecord getSportsRecord() {
        return this.adapter == null ? null : this.adapter.getLatestSportsRecord();
    }

    public final SportsRecord getSportsRecordByIndex(int index) {
        return this.adapter == null ? null : this.adapter.getSportsRecord(index);
    }

    public final void removeRecord(int index) {
        if (this.adapter != null) {
            this.adapter.setBrightness(index);
        }
    }

    public final byte[] readExtraData() {
        return this.adapter == null ? null : this.adapter.getPublicKey();
    }

    public final Object getRawStatus() {
        return this.adapter == null ? null : this.adapter.getInfo();
    }

    public final Object getDataItem(int index) {
        return this.adapter == null ? null : this.adapter.getFileData(index);
    }

    public final void removeDataItem(int index) {
        if (this.adapter != null) {
            this.adapter.setStepGoal(index);
        }
    }

    public final byte[] readStatusData() {
        return this.adapter == null ? null : this.adapter.getRandomNumber();
    }

    public final void sendBytesData(byte[] data) {
        if (this.adapter != null) {
            this.adapter.processResponse(data);
        }
    }

    public final void sendRawData(byte[] data) {
        if (this.adapter != null) {
            this.adapter.sendApdu(data);
        }
    }

    public final byte[] readFileData() {
        return this.adapter == null ? null : this.adapter.getCertificate();
    }

    public final AlarmClockRecord getAlarmClock(int index) {
        return this.adapter == null ? null : this.adapter.getAlarmClock(index);
    }

    public final void setAlarmClock(int index, AlarmClockRecord alarmClockRecord) {
        if (this.adapter != null) {
            this.adapter.setAlarmClock(index, alarmClockRecord);
        }
    }

    public final LKLPersonalInfo getPersonalInfo() {
        return this.adapter == null ? null : this.adapter.getPersonalInfo();
    }

    public final List getAlarmClockList() {
        return this.adapter == null ? null : this.adapter.getRecords();
    }

    public final void reset() {
        if (this.adapter != null) {
            this.adapter.reset();
        }
    }

    public final void setCredentials(String seId, String securityToken) {
        if (this.adapter != null) {
            this.adapter.setAuthKey(seId, securityToken);
        }
    }

    public final void setDeviceKey(String s) {
        if (this.adapter != null) {
            this.adapter.deleteFile(s);
        }
    }

    public final void setDeviceSecret(String str, String str2) {
        if (this.adapter != null) {
            this.adapter.bindAccount(str, str2);
        }
    }

    public final void setEnabled(boolean enabled) {
        if (this.adapter != null) {
            this.adapter.setEnabled(enabled);
        }
    }

    public final void startTask() {
        if (this.adapter != null) {
            this.adapter.startSync();
        }
    }

    /**
     * The OTA listener is handed to the adapter alone; it is not added to the manager's listener
     * list.
     */
    public final void startOtaUpdate(String url, String version, LKLUpdateInOTAListener listener) {
        if (this.adapter != null) {
            this.adapter.updateFirmware(url, version, listener);
        }
    }

    public final void stopOtaUpdate() {
        if (this.adapter != null) {
            this.adapter.stopSync();
        }
    }

    public final void sendFile(InputStream inputStream, String checksum, LKLFileType type) {
        if (this.adapter != null) {
            // The stream is passed to the adapter as given; this class neither reads nor closes
            // it, and with no adapter the stream is left untouched.
            this.adapter.writeFile(inputStream, checksum, type);
        }
    }

    public final LKLFileResult getFileResult(LKLFileType type) {
        return this.adapter == null ? null : this.adapter.readFile(type);
    }

    public final void cancelFileTransfer() {
        if (this.adapter != null) {
            // The adapter is disconnected but kept, along with watchType, so selecting the same
            // type again reuses this adapter rather than building a new one.
            this.adapter.disconnect();
        }
    }

    public final void setAlarmList(List list) {
        if (this.adapter != null) {
            this.adapter.setRecordList(list);
        }
    }

    public final int getStepCount() {
        return this.adapter == null ? 0 : this.adapter.getSignalStrength();
    }

    public final boolean isBusy() {
        // False both with no adapter and when the adapter reports it is not connected.
        if (this.adapter == null) {
            return false;
        }
        return this.adapter.isConnected();
    }

    public final boolean isReady() {
        if (this.adapter != null) {
            return this.adapter.isReady();
        }
        return false;
    }

    public final List getRecordList() {
        return this.adapter == null ? null : this.adapter.getRecordList();
    }

    public final boolean isFileSupported() {
        if (this.adapter != null) {
            return this.adapter.isSupported();
        }
        return false;
    }

    public final byte[] processData(byte[] data) {
        return this.adapter == null ? null : this.adapter.transceive(data);
    }

    private static boolean hasListeners() {
        return !listeners.isEmpty();
    }

    public final void setCommand(byte param) {
        if (adapter != null) {
            adapter.sendByte(param);
        }
    }

    public final String getDeviceModel() {
        // Unlike the other String getters, this one returns an empty string rather than null when
        // no adapter is selected.
        return adapter == null ? "" : adapter.getFirmwareVersion();
    }

    public final void setDeviceAddress(String address) {
        if (adapter != null) {
            adapter.selectFile(address);
        }
    }

    public final void setAutoSync(boolean auto) {
        if (adapter != null) {
            adapter.setAutoSync(auto);
        }
    }

    public final void setNotifyEnabled(boolean enabled) {
        if (adapter != null) {
            adapter.setNotify(enabled);
        }
    }

    public final void setUserParams(int sex, int age, int height, int stepStride, int weight, int sportsGoal) {
        // The six values reach the adapter in the order given; this class does no range checking.
        if (adapter != null) {
            adapter.setDateTime(sex, age, height, stepStride, weight, sportsGoal);
        }
    }

    public final int[] getDataArray() {
        // A fresh empty array stands in for a missing adapter, so callers can iterate without a
        // null check.
        return adapter == null ? new int[0] : adapter.getStepCounts();
    }

    public final void setDate(int year, int month, int day) {
        if (adapter != null) {
            adapter.setReminder(year, month, day);
        }
    }

    public final int[] getStepArray() {
        // Same empty-array default as getDataArray.
        return adapter == null ? new int[0] : adapter.getHeartRates();
    }

    public final void setUnit(int unit) {
        if (adapter != null) {
            adapter.removeAlarmClock(unit);
        }
    }

    public final int getBatteryLevel() {
        return adapter == null ? 0 : adapter.getStepCount();
    }

    public final void setPassword(String password) {
        if (adapter != null) {
            adapter.setLocale(password);
        }
    }

    public final String getFirmwareVersion() {
        return adapter == null ? null : adapter.getAddress();
    }

    /**
     * Listeners run one after another on the calling thread, in registration order; if one throws,
     * the rest miss this event. The same holds for every callback below.
     */
    @Override
    public final void onConnecting() {
        if (hasListeners()) {
            // The unchecked cast holds because getInstance is the only place that adds to the
            // list, and it accepts only WatchControllerListener. A listener must not register
            // another listener from inside a callback, since adding to the ArrayList during this
            // for-each loop makes its iterator throw ConcurrentModificationException.
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onConnecting();
            }
        }
    }

    @Override
    public final void onConnected() {
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onConnected();
            }
        }
    }

    @Override
    public final void onDisconnected() {
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onDisconnected();
            }
        }
    }

    @Override
    public final void onMessage(String errorMessage) {
        // The message, null included, reaches each listener unchanged.
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onMessage(errorMessage);
            }
        }
    }

    @Override
    public final void onSyncStart() {
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onSyncStart();
            }
        }
    }

    @Override
    public final void onSyncEnd() {
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onSyncEnd();
            }
        }
    }

    @Override
    public final void onSwipeResult(String sn, String address, String start, int state, int battery, int temperature, String psam, String appVer, String bMac, String rsaState) {
        // All ten values reach each listener unchanged and in the same order.
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onSwipeResult(sn, address, start, state, battery, temperature, psam, appVer, bMac, rsaState);
            }
        }
    }

    @Override
    public final void onDeviceInfo(String status, String message, int progress) {
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onDeviceInfo(status, message, progress);
            }
        }
    }

    @Override
    public final void onDecodeResult(LKLDecodeResult decodeResult) {
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onDecodeResult(decodeResult);
            }
        }
    }

    @Override
    public final void onOtaStart() {
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onOtaStart();
            }
        }
    }

    @Override
    public final void onOtaSuccess() {
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onOtaSuccess();
            }
        }
    }

    @Override
    public final void onOtaFailed() {
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onOtaFailed();
            }
        }
    }

    @Override
    public final void onCardDetected() {
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onCardDetected();
            }
        }
    }

    @Override
    public final void onCardRemoved() {
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onCardRemoved();
            }
        }
    }

    @Override
    public final void onCardReady() {
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onCardReady();
            }
        }
    }

    @Override
    public final void onCardInfo(LKLICCardInfo cardInfo) {
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onCardInfo(cardInfo);
            }
        }
    }

    @Override
    public final void onEmvFinished(boolean result, LKLICCardInfo cardInfo) {
        // The result flag and the card info reach each listener together, in a single call.
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onEmvFinished(result, cardInfo);
            }
        }
    }

    @Override
    public final void onTimeout() {
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onTimeout();
            }
        }
    }

    @Override
    public final void onError(int code, String message) {
        // The code and message are relayed as received; this class neither interprets nor filters
        // error codes.
        if (hasListeners()) {
            for (WatchControllerListener listener : (List<WatchControllerListener>)listeners) {
                listener.onError(code, message);
            }
        }
    }
}
