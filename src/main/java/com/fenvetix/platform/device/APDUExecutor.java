/*
 * Runs a server-directed APDU exchange with the secure element. Each TSM response carries a
 * progress percent, a session id and a batch of hex APDUs. run executes the batch on
 * DeviceExecutorQueue and sends the results back in the next request, and the loop ends when a
 * response brings an empty batch or 100 percent, or when a request or transmit fails. Each
 * lifecycle event is broadcast as an intent carrying the tag and is also posted to an optional
 * APDUExecutorHandler on the UI handler. Callers set the parameters and the tag before start.
 */
package com.fenvetix.platform.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.tsm.TSMApi;
import com.fenvetix.platform.watch.openmobile.LKLChannel;
import com.fenvetix.platform.watch.openmobile.LKLSimCardManager;

import java.io.IOException;
import java.net.ConnectException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于下载应用或者个性化
 */
public class APDUExecutor extends IHttpRequestEvents implements Runnable {

	/**
	 * This channel is reused across the commands of a batch. It is replaced when a SELECT command
	 * arrives and is closed through closeChannel when the run finishes.
	 */
	LKLChannel channel;

	private final LKLSimCardManager simCardManager = LKLSimCardManager.getInstance();
	private final Context context = ApplicationEx.getInstance();
	private Handler uiHandler = ApplicationEx.getInstance().getHandler();

	private String terminalId;
	private String cardNo;
	private String atr;
	/**
	 * 唯一标示
	 */
	private String tag;

	/**
	 * 自定义标题
	 */
	private String title;

	private String sessionId;

	private JSONArray apduList;

	private int progress;
	private boolean finished;
	private boolean started;

	/**
	 * When this is non-empty, start sends a user-binding request instead of an exec-APDU request.
	 */
	private String requestData;

	private static void log(String msg) {
		if (Config.isDebug())
			Log.e("APDUExecutor", msg);
	}

	APDUExecutorHandler handler;

	public void setHandler(APDUExecutorHandler handler) {
		this.handler = handler;
	}

	public String getTitle() {
		return title;
	}

	public String getTag() {
		return tag;
	}

	public boolean isStarted() {
		return started;
	}

	public int getProgress() {
		return progress;
	}

	public final void resetProgress() {
		progress = 0;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * The close is queued on DeviceExecutorQueue, the same queue that runs run, so it happens
	 * after any batch already queued there.
	 */
	private void closeChannel() {
		if (channel != null && !channel.isClosed()) {
			Runnable closeTask = new Runnable() {
				@Override
				public void run() {
					channel.close();
					log("Close APDUExecutor Channel");
				}
			};
			DeviceExecutorQueue.getInstance().execute(closeTask);
		}
	}

	private Intent createIntent(String action) {
		Intent intent = new Intent(action);
		intent.putExtra("tag", tag);
		return intent;
	}

	private void notifyStarted() {
		started = true;

		Intent intent = createIntent("com.fenvetix.cardwath.apduexecutor.action.start");
		context.sendBroadcast(intent);

		if (handler != null) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					handler.onStarted(APDUExecutor.this);
				}
			});
		}

	}

	/**
	 * Both notifySuccess and notifyFailed call this first, so the finish broadcast and the
	 * onFinished callback are issued before the success or fail ones.
	 */
	private void notifyFinished() {
		closeChannel();
		finished = true;

		Intent intent = createIntent("com.fenvetix.cardwath.apduexecutor.action.finish");
		context.sendBroadcast(intent);

		if (handler != null) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					handler.onFinished(APDUExecutor.this);
				}
			});
		}
	}

	private void notifyProgress(final int progress) {
		this.progress = progress;

		Intent intent = createIntent("com.fenvetix.cardwath.apduexecutor.action.process");
		context.sendBroadcast(intent);
		if (handler != null) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					handler.onProgress(APDUExecutor.this, progress);
				}
			});
		}

	}

	private void notifySuccess() {
		notifyFinished();

		Intent intent = createIntent("com.fenvetix.cardwath.apduexecutor.action.success");
		context.sendBroadcast(intent);

		if (handler != null) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					handler.onSuccess(APDUExecutor.this);
				}
			});
		}

	}

	private void notifyFailed(final Exception exception) {
		notifyFinished();

		Intent intent = createIntent("com.fenvetix.cardwath.apduexecutor.action.fail");
		intent.putExtra("exception", exception);
		context.sendBroadcast(intent);

		if (handler != null) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					handler.onFailed(APDUExecutor.this, exception);
				}
			});
		}

	}

	/**
	 * request.execute always runs on the UI thread, whether the request comes from start or from
	 * run.
	 */
	private void dispatchRequest(final BusinessRequest request) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				request.setTag(tag);
				request.execute();
			}
		});
	}

	public final void setParams(String terminalId, String cardNo, String atr) {
		this.cardNo = cardNo;
		this.terminalId = terminalId;
		this.atr = atr;
	}

	public final void setParamsWithData(String terminalId, String atr, String data) {
		// The cardNo field is passed through unchanged, so any card number set earlier is kept.
		setParams(terminalId, cardNo, atr);
		this.requestData = data;
	}

	public void setTagAndTitle(String tag, String title) {
		this.tag = tag;
		this.title = title;
	}

	/**
	 * 异步发送请求
	 */
	public APDUExecutor startWithHandler(APDUExecutorHandler handler) {
		setHandler(handler);
		return start();
	}

	/**
	 * start returns at once; the request executes later on the UI thread, and its response arrives
	 * through onSuccess or onFailure.
	 */
	public APDUExecutor start() {
		BusinessRequest request;
		if (StringUtil.isEmpty(requestData)) {
			request = buildBusinessRequest(null);
		} else {
			request = buildRequestWithData(requestData);
		}

		dispatchRequest(request);
		notifyStarted();
		return this;
	}

	private BusinessRequest buildBusinessRequest(JSONObject params) {

		// The exec request carries the connected device's seid together with the sessionId from
		// the previous response, or null before the first response.
		String seid = DeviceManger.getInstance().getDevice().getSeid();
		BusinessRequest request = TSMApi.buildExecApduRequest(context, seid, terminalId, cardNo, sessionId, params, this);
		return request;
	}

	private BusinessRequest buildRequestWithData(String data) {
		String seid = "";
		String sn = "";
		// When no device is connected, the binding request is sent with empty seid and sn.
		if (DeviceManger.getInstance().isConnected()) {
			Device device = DeviceManger.getInstance().getDevice();
			if (device != null) {
				seid = device.getSeid();
				sn = device.getSn();
			}
		}

		BusinessRequest request = TSMApi.buildUserBindingRequest(context, terminalId, seid, sn, data, this);
		return request;
	}

	/**
	 * 请求失败的回调
	 * 
	 * @param httpRequest
	 * 
	 * @param exception
	 *            callback
	 */
	@Override
	public final void onFailure(HttpRequest httpRequest, BaseException exception) {
		exception.printStackTrace();
		// Any HTTP failure is reported to listeners as a ConnectException carrying the original
		// message.
		final ConnectException e = new ConnectException(exception.getMessage());
		notifyFailed(e);
	}

	/**
	 * 请求成功的回调
	 * 
	 * @param httpRequest
	 *            callback
	 */
	@Override
	public final void onSuccess(HttpRequest httpRequest) {

		JSONObject response = (JSONObject) httpRequest.getResponse().getData();

		// optInt yields 0 when progressPercent is absent.
		final int progress = response.optInt("progressPercent");
		notifyProgress(progress);

		sessionId = response.optString("sessionID");
		apduList = response.optJSONObject("apduList").optJSONArray("apdu");

		// apduList为空或者进度已经100,发送执行结果.
		if (apduList.length() == 0 || progress == 100) {
			notifySuccess();
			return;
		}

		// 执行
		DeviceExecutorQueue.getInstance().execute(this);
	}

	/**
	 * 执行Apdu指令
	 * */
	private byte[] transmit(byte[] selectApdu) throws IOException {

		channel = LKLSimCardManager.getInstance().openChannel(selectApdu, true);

		return channel.getSelectResponse();
	}

	@Override
	public void run() {
		APDU lastApduRes = null;
		int size = apduList.length();
		int executeItemsNum = 0; // 执行次数
		String lastExcuteApdu = null;
		for (int index = 0; index < size; index++) {
			String apdu;
			apdu = apduList.optString(index);

			lastExcuteApdu = apdu;

			byte[] apdus = StringUtil.hexToBytes(apdu);
			log("execute command is :" + apdu);
			final byte[] result;
			try {
				// -92 is the signed byte 0xA4, so INS A4 with P1 04 is a SELECT by AID. The AID is
				// the Lc bytes after the 5-byte header; for example, header 00 A4 04 00 08 takes
				// bytes 5 to 12.
				if (apdus[1] == -92 && apdus[2] == 4) {
					// 选择应用APDU指令的特殊处理
					if ((channel != null) && !channel.isClosed())
						channel.close();

					int aidLen = apdus[4];
					byte[] aid = new byte[aidLen];
					System.arraycopy(apdus, 5, aid, 0, aidLen);
					// SELECT is not sent on the current channel. Instead, a new channel is opened
					// for the AID and its select response is taken as the result.
					result = transmit(aid);
				} else {
					if ((channel == null) || channel.isClosed()) {
						// Other commands reuse the open channel, or first open one with the stored
						// ATR bytes decoded from hex.
						channel = simCardManager.openChannel(StringUtil.hexToBytes(atr), true);
					}
					result = channel.transmit(apdus);
				}
				log("execute result  is :" + StringUtil.bytesToHex(result));
			} catch (Exception e1) {
				e1.printStackTrace();
				notifyFailed(e1);
				return;
			}
			// The count includes a command whose status word fails, because the loop breaks only
			// after counting it.
			executeItemsNum++; // 指令执行次数
			lastApduRes = new APDU(result);
			if (!lastApduRes.isSuccess()) {
				break;
			}
		}

		// The report holds the number of commands run, the last hex command, the last response and
		// its status word. The server uses it to decide the next batch or the final progress.
		final JSONObject object = new JSONObject();
		try {
			object.put("APDUSum", executeItemsNum);
			object.put("LastApdu", lastExcuteApdu);
			object.put("LastData", lastApduRes.toString());
			object.put("LastApduSW", StringUtil.bytesToHex(lastApduRes.getStatusWord()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The follow-up request is built on the UI thread, and its response re-enters onSuccess,
		// which continues the loop.
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				BusinessRequest request = buildBusinessRequest(object);
				dispatchRequest(request);
			}
		});

	}
}
