/*
 * Drives an IC card transaction through a WatchControllerManager, acting as that manager's
 * listener and forwarding card info, results and failures to a PBOCTransferCallback.
 * startTransaction fetches the file list on the device executor queue, onCardReady sets the device
 * key, requestOnline sets credentials, and sendSecondIssuance passes the Icc55 data. The
 * transactionId field, stored by startTransaction and requestOnline, is shared with the queued
 * task and with onCardReady. The state field records these steps and is reset to StepNone by
 * onCardOperationFailed and onError.
 */
package com.fenvetix.platform.swiper;

import android.text.TextUtils;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.device.DeviceExecutorQueue;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.device.ExecutorTask;
import com.fenvetix.platform.watch.WatchControllerManager;
import com.fenvetix.platform.watch.bean.LKLDecodeResult;
import com.fenvetix.platform.watch.bean.LKLICCardInfo;
import com.fenvetix.platform.watch.listener.WatchControllerListener;

import org.json.JSONObject;

public class PBOCHandler implements WatchControllerListener {

	private WatchControllerManager manager;
	private HandlerState state = HandlerState.StepNone;
	private PBOCTransferCallback callback;
	String transactionId;

	public PBOCHandler(PBOCTransferCallback callback) {
		super();
		this.callback = callback;
	}

	public final void releaseManager() {
		manager = null;
	}

	public final HandlerState getState() {
		return state;
	}

	/**
	 * Fetches the manager lazily with this handler as its listener; after releaseManager the next
	 * call fetches it again.
	 */
	final WatchControllerManager getManager() {
		if (manager == null) {
			manager = WatchControllerManager.getInstance(this);
		}
		return manager;
	}

	public final void requestOnline(String transactionId, String pinBlock) {
		this.transactionId = transactionId;
		WatchControllerManager manager = getManager();
		try {
			// A null, empty or "0" PIN block is sent as "0"; state becomes RequestOnLine only if
			// setCredentials does not throw.
			if (TextUtils.isEmpty(pinBlock) || "0".equals(pinBlock)) {
				manager.setCredentials(transactionId, "0");
			} else {
				manager.setCredentials(transactionId, pinBlock);
			}
			state = HandlerState.RequestOnLine;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses its own transactionId argument rather than the stored field; optString yields an empty
	 * string when Icc55 is absent.
	 */
	public final void sendSecondIssuance(JSONObject nextReq, String transactionId){
		state = HandlerState.SecondInssuance;
		WatchControllerManager manager = getManager();
		nextReq.optString("AuthCode");
		 manager.setDeviceSecret(transactionId,
				 nextReq.optString("Icc55")
				 );

    }
	
	public final void setCardDetectEnabled(boolean enabled){
		WatchControllerManager manager=getManager();
		manager.setEnabled(enabled);
	}
	
	public final void startTransaction(String transactionId, ExecutingHandler handler) {
		this.transactionId = transactionId;
		DeviceExecutorQueue quene = DeviceExecutorQueue.getInstance();
		ExecutorTask task = new ExecutorTask(handler) {

			@Override
			public void run() {
				try {
					WatchControllerManager manager = getManager();
					// Reads the transactionId field when the task runs, so a later
					// startTransaction or requestOnline call made before execution changes the id
					// used; the result or exception reaches the handler through postResult or
					// postError.
					postResult(null, manager.getFileList(PBOCHandler.this.transactionId));
				} catch (Exception e) {
					e.printStackTrace();
					postError(e);
				}
			}
		};
		quene.execute(task);
	}

	@Override
	public final void onCardOperationFailed() {
		if (callback != null) {
			callback.onError(new IllegalStateException("卡操作失败"));
		}
		state = HandlerState.StepNone;
	}
 
	@Override
	public final void onCardInfo(LKLICCardInfo cardInfo) {
		if (callback != null) {
			callback.onCardInfo(cardInfo);
		}
	}

	@Override
	public final void onEmvFinished(boolean succ, LKLICCardInfo info) {
		// State is set before the callback runs; a null info reports an error even when succ is
		// true.
		state = HandlerState.StepFinish;
		if (callback != null) {
			if (info == null) {
				callback.onError(new IllegalStateException("transaction fail"));
			} else{
				callback.onResult(succ, info);
			}
		}
	}

	@Override
	public final void onCardReady() {
		LogUtil.log();
		WatchControllerManager manager = getManager();
		manager.setDeviceKey(PBOCHandler.this.transactionId);
	}

	/**
	 * This and the following empty listener methods, up to onError, ignore their events and leave
	 * state and callback untouched.
	 */
	@Override
	public final void onTimeout() {

	}

	@Override
	public final void onCancelled() {

	}

	@Override
	public final void onNoDevice() {

	}

	@Override
	public final void onMessage(String content) {

	}

	@Override
	public final void onDeviceBusy() {

	}

	@Override
	public final void onBatteryLow() {

	}

	@Override
	public final void onDeviceInfo(String title, String message, int code) {

	}

	@Override
	public final void onSwipeResult(String cardNo, String track2, String track3, int track1Length,
			int track2Length, int track3Length, String randomNumber, String maskedPan, String expiryDate,
			String serviceCode) {

	}

	@Override
	public final void onDeviceConnected() {

	}

	@Override
	public final void onWaitingForPin() {

	}

	@Override
	public final void onDeviceDisconnected() {

	}

	@Override
	public final void onWaitingForCard() {

	}

	@Override
	public final void onCardRemoved() {

	}

	@Override
	public final void onDecodeResult(LKLDecodeResult decodeResult) {

	}

	@Override
	public final void onError(int code, String message) {
		if (callback != null) {
			callback.onError(new IllegalStateException(message));
		}
		state = HandlerState.StepNone;
	}

}
