package com.fenvetix.platform.watch.listener;

import com.fenvetix.platform.watch.bean.LKLDecodeResult;
import com.fenvetix.platform.watch.bean.LKLICCardInfo;

/**
 * Events of the watch adapters, relayed by WatchControllerManager to its listeners (DeviceManger,
 * PBOCHandler). Each listener overrides only the events it handles; the rest do nothing.
 */
public interface WatchControllerListener {

    default void onConnecting() {
    }

    default void onConnected() {
    }

    default void onDisconnected() {
    }

    default void onSyncStart() {
    }

    default void onSyncEnd() {
    }

    default void onDecodeResult(LKLDecodeResult decodeResult) {
    }

    default void onOtaStart() {
    }

    default void onOtaSuccess() {
    }

    default void onOtaFailed() {
    }

    default void onCardDetected() {
    }

    default void onCardRemoved() {
    }

    default void onCardReady() {
    }

    default void onCardInfo(LKLICCardInfo cardInfo) {
    }

    default void onTimeout() {
    }

    default void onWaitingForCard() {
    }

    default void onCardInserted() {
    }

    default void onCanceled() {
    }

    default void onConnectFailed() {
    }

    default void onDeviceReady() {
    }

    default void onDeviceBusy() {
    }

    default void onDeviceIdle() {
    }

    default void onPowerDown() {
    }

    default void onBatteryState(int state, String bat) {
    }

    default void onSwipeResult(String ksn, String trackData, String randomNumber, int track1Length, int track2Length, int track3Length, String maskedPan, String expiryDate, String serviceCode, String holderName) {
    }

    default void onCardOperationFailed() {
    }

    default void onCancelled() {
    }

    default void onNoDevice() {
    }

    default void onMessage(String content) {
    }

    default void onBatteryLow() {
    }

    default void onDeviceConnected() {
    }

    default void onWaitingForPin() {
    }

    default void onDeviceDisconnected() {
    }

    default void onError(int code, String message) {
    }

    default void onDeviceInfo(String deviceName, String address, int rssi) {
    }

    default void onTransactionResult(String PAN, String serialNo, String mac, int IcType, int IsSetAid, int icCase, String tractData, String cardInfo, String cardSequence, String AppMode) {
    }

    default void onPowerOn() {
    }

    default void onPowerOff() {
    }

    default void onSwipeStart() {
    }

    default void onSwipeEnd() {
    }

    default void onDeviceClosed() {
    }

    default void onEmvStart() {
    }

    default void onEmvEnd() {
    }

    default void onOnlineCardInfo(boolean sign, LKLICCardInfo cardInfo) {
    }

    default void onTransferConfirmRequested() {
    }

    default void onPinEntryRequested() {
    }

    default void onOnlineRequested(LKLICCardInfo cardInfo) {
    }

    default void onEmvFinished(boolean success, LKLICCardInfo cardInfo) {
    }

    default void onFallback() {
    }
}
