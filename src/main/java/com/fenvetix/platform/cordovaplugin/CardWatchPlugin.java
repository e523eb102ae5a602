/*
 * Bridges a Cordova web page to a connected wearable device and its card applets: execute maps
 * each action name to an integer code and then to one private method, and refuses every action
 * except getStatus while DeviceManger reports no connection. Most methods read positional JSON
 * arguments, hand them with a handler object to a DeviceManger queue call and return at once,
 * leaving the handler to answer the callback later. APDU work goes to SimCardExecutorQueue or
 * DeviceExecutorQueue, channel handles live in the shared channels map, and progress events are
 * pushed to every callback stored by registerNotification. Card app records are read and written
 * through CardAppDao under the session user's login name and the device's seid.
 */
package com.fenvetix.platform.cordovaplugin;

import android.text.TextUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.CardApp;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.CardAppDao;
import com.fenvetix.platform.device.APDUExecutor;
import com.fenvetix.platform.device.APDUExecutorHandler;
import com.fenvetix.platform.device.DeviceExecutorQueue;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.DeviceStateChangedReceiver;
import com.fenvetix.platform.device.LKLAPDUExecutor;
import com.fenvetix.platform.device.SimCardExecutorQueue;
import com.fenvetix.platform.device.entity.AlarmClockRecord;
import com.fenvetix.platform.device.entity.HealthyData;
import com.fenvetix.platform.device.entity.SportsData;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.unionpay.UPTokenTestActivity;
import com.fenvetix.platform.utils.ButtonUtil;
import com.fenvetix.platform.watch.openmobile.LKLChannel;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives executor events through the APDUExecutorHandler methods near the end and turns
 * each into a kept-alive message for the registered callbacks.
 */
public class CardWatchPlugin extends CordovaPlugin implements
		APDUExecutorHandler {

	/**
	 * Registered in initialize and unregistered in onDestroy, so it receives broadcasts only while
	 * the plugin lives.
	 */
	private final CardWatchPlugin$APDUExecutorReceiver apduReceiver = new CardWatchPlugin$APDUExecutorReceiver(this, (byte) 0);

	/**
	 * Maps a channel handle string to its LKLChannel; transmit and closeChannel look channels up
	 * here and skip any that report isClosed.
	 */
	final Map channels = new ConcurrentHashMap();
	/**
	 * Maps a JavaScript callback id to its CallbackContext; filled by registerCallback, emptied
	 * one entry at a time by unregisterCallback, and read by every broadcast method.
	 */
	private final Map registeredCallbacks = new ConcurrentHashMap();
	/**
	 * Set by openChannel to the requested tag before the tag is checked, so it can hold an empty
	 * string.
	 */
	String pendingTag;

	/**
	 * Package-level static entry points that let other classes in this package reach the plugin's
	 * private methods and fields.
	 */
	static void postMessageFor(CardWatchPlugin plugin, String msg) {
		plugin.postMessage(msg);
	}

	static void watchCard(CardWatchPlugin plugin, String aid, CallbackContext callbackContext) {
		plugin.checkDefaultTrafficCard(aid, callbackContext);
	}

	static void requestUpTokenFor(CardWatchPlugin plugin, JSONObject args, CallbackContext callbackContext) {
		plugin.requestUpToken(args, callbackContext);
	}

	/**
	 * Always returns null after clearing the field.
	 */
	static String clearPendingTag(CardWatchPlugin plugin) {
		plugin.pendingTag = null;
		return null;
	}

	static void notifyAddedFor(CardWatchPlugin plugin, String tag) {
		plugin.notifyAdded(tag);
	}

	static void sendJsonResult(CardWatchPlugin plugin, JSONObject json, CallbackContext callbackContext) {
		callbackContext.success(json);
	}

	/**
	 * Calls super first so this.cordova is set before the receiver is registered on the host
	 * activity.
	 */
	@Override
	public void initialize(CordovaInterface ci, CordovaWebView webView) {
		super.initialize(ci, webView);
		ci.getActivity().registerReceiver(this.apduReceiver,
				DeviceStateChangedReceiver.createFullFilter());
	}

	/**
	 * Unregisters the receiver before touching the device, then hands the channel cleanup to the
	 * device queue.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.cordova.getActivity().unregisterReceiver(this.apduReceiver);
		this.cleanupDevice();
	}

	void cleanupDevice() {
		if (this.channels.isEmpty()) {
			DeviceExecutorQueue.getInstance().execute(new CloseAllChannelsTask(this));
		}

	}

	static boolean isDeviceConnected() {
		return DeviceManger.getInstance().isConnected();
	}

	/**
	 * The action string is first turned into an integer code and the code then picks the method,
	 * so adding an action needs an entry in both switches. getStatus is answered even when
	 * disconnected; any other action on a disconnected device fails at once with an error string.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean b = true;
		if ("getStatus".equals(action)) {
			b = reportStatus(callbackContext);
		} else if (!isDeviceConnected()) {
			callbackContext.error("设备未连接");
			// The extra trace message is skipped when ButtonUtil.isFastClick(200) returns true, so
			// repeated calls in quick succession post it fewer times.
			if (!ButtonUtil.isFastClick(200)) {
				this.postMessage("false-设备未连接");
			}
		} else {
			int retValue;
			switch (action) {
			case "setDefaultTrafficCard":
				retValue = 39;
				break;
			case "isOpenNotification":
				retValue = 29;
				break;
			case "setLightScreenTime":
				retValue = 51;
				break;
			case "setSittingRemindOptions":
				retValue = 47;
				break;
			case "flushBalance":
				retValue = 31;
				break;
			case "noChannelTransmit":
				retValue = 13;
				break;
			case "addAirDownOperation":
				retValue = 9;
				break;
			case "getAlarmClock":
				retValue = 7;
				break;
			case "batchTransmit":
				retValue = 14;
				break;
			case "setRaise2WakeOptions":
				retValue = 49;
				break;
			case "openPalmRemind":
				retValue = 24;
				break;
			case "setBtSpeed":
				retValue = 43;
				break;
			case "getDefaultCard":
				retValue = 35;
				break;
			case "setBTEvenCBFlag":
				retValue = 45;
				break;
			case "isOpenCallRemind":
				retValue = 23;
				break;
			case "getCardAppInfo":
				retValue = 32;
				break;
			case "setDisplayOptions":
				retValue = 53;
				break;
			case "isOpenBalanceRemind":
				retValue = 21;
				break;
			case "getRaise2WakeOptions":
				retValue = 50;
				break;
			case "closeChannel":
				retValue = 15;
				break;
			case "isOpenLoseRemind":
				retValue = 27;
				break;
			case "removeOperation":
				retValue = 10;
				break;
			case "setAlarmClock":
				retValue = 6;
				break;
			case "openNotification":
				retValue = 28;
				break;
			case "powerOn":
				retValue = 42;
				break;
			case "getOperations":
				retValue = 16;
				break;
			case "getSportsData":
				retValue = 5;
				break;
			case "unRegisterNotification":
				retValue = 1;
				break;
			case "getDefaultTrafficCard":
				retValue = 38;
				break;
			case "basicTransmit":
				retValue = 46;
				break;
			case "deleteCardAppInfo":
				retValue = 34;
				break;
			case "setHealthyData":
				retValue = 2;
				break;
			case "registerNotification":
				retValue = 0;
				break;
			case "getDisplayOptions":
				retValue = 54;
				break;
			case "writeCardProfile":
				retValue = 40;
				break;
			case "getDeviceInfo":
				retValue = 17;
				break;
			case "setSportsData":
				retValue = 4;
				break;
			case "openCallRemind":
				retValue = 22;
				break;
			case "getSittingRemindOptions":
				retValue = 48;
				break;
			case "openChannel":
				retValue = 11;
				break;
			case "setRemind":
				retValue = 19;
				break;
			case "setAutoBtSpeed":
				retValue = 44;
				break;
			case "getRemind":
				retValue = 18;
				break;
			case "powerOff":
				retValue = 41;
				break;
			case "openLoseRemind":
				retValue = 26;
				break;
			case "cancelDefaultCard":
				retValue = 37;
				break;
			case "saveCardAppInfo":
				retValue = 33;
				break;
			case "openBalanceRemind":
				retValue = 20;
				break;
			// transmit (12) and batchTransmit (14) both reach transmitApdu; the argument type, not
			// the action name, decides single or batch mode there.
			case "transmit":
				retValue = 12;
				break;
			case "setDefaultCard":
				retValue = 36;
				break;
			case "addOperation":
				retValue = 8;
				break;
			case "getLightScreenTime":
				retValue = 52;
				break;
			case "isOpenPalmRemind":
				retValue = 25;
				break;
			case "getHealthyData":
				retValue = 3;
				break;
			case "getCardInfo":
				retValue = 30;
				break;
			// An unknown action gets code -1 and falls through to CordovaPlugin.execute, which
			// returns false and so tells Cordova the action is not handled.
			default:
				retValue = -1;
				break;
			}

			switch (retValue) {
			case 0:
				b = this.registerCallback(callbackContext);
				break;
			case 1:
				b = this.unregisterCallback(args, callbackContext);
				break;
			case 2:
				b = this.setHealthyData(args, callbackContext);
				break;
			case 3:
				b = this.getHealthyData(callbackContext);
				break;
			case 4:
				b = this.setSportsData(args, callbackContext);
				break;
			case 5:
				b = this.getSportsData(callbackContext);
				break;
			case 6:
				b = this.setAlarmClock(args, callbackContext);
				break;
			case 7:
				b = this.getAlarmClock(callbackContext);
				break;
			case 8:
				b = queueApduOperation(args, callbackContext);
				break;
			case 9:
				b = queueAirDownOperation(args, callbackContext);
				break;
			case 10:
				b = cancelOperation(args, callbackContext);
				break;
			case 11:
				b = this.openChannel(args, callbackContext);
				break;
			case 12:
				b = this.transmitApdu(args, callbackContext);
				break;
			case 13:
				b = this.transmitWithoutChannel(args, callbackContext);
				break;
			case 14:
				b = this.transmitApdu(args, callbackContext);
				break;
			case 15:
				b = this.closeChannel(args, callbackContext);
				break;
			case 16:
				b = listOperations(callbackContext);
				break;
			case 17:
				b = getDeviceInfo(callbackContext);
				break;
			case 18:
				b = this.getRemind(callbackContext);
				break;
			case 19:
				b = this.setRemind(args, callbackContext);
				break;
			case 20:
				b = this.setBalanceRemind(args, callbackContext);
				break;
			case 21:
				b = this.queryBalanceRemind(callbackContext);
				break;
			case 22:
				b = this.setCallRemind(args, callbackContext);
				break;
			case 23:
				b = this.queryCallRemind(callbackContext);
				break;
			case 24:
				b = this.setPalmRemind(args, callbackContext);
				break;
			case 25:
				b = this.queryPalmRemind(callbackContext);
				break;
			case 26:
				b = this.setLoseRemind(args, callbackContext);
				break;
			case 27:
				b = this.queryLoseRemind(callbackContext);
				break;
			case 28:
				b = this.openNotification(args, callbackContext);
				break;
			case 29:
				b = this.queryNotification(callbackContext);
				break;
			case 30:
				b = this.getCardInfo(args, callbackContext);
				break;
			case 31:
				b = this.flushBalance(args, callbackContext);
				break;
			case 32:
				b = getCardAppInfo(args, callbackContext);
				break;
			case 33:
				b = saveCardAppInfo(args, callbackContext);
				break;
			case 34:
				b = deleteCardAppInfo(args, callbackContext);
				break;
			case 35:
				b = this.getDefaultCard(callbackContext);
				break;
			case 36:
				b = this.setDefaultCard(args, callbackContext);
				break;
			case 37:
				b = this.cancelDefaultCard(args, callbackContext);
				break;
			case 38:
				b = this.getDefaultTrafficCard(callbackContext);
				break;
			case 39:
				b = this.setDefaultTrafficCard(args, callbackContext);
				break;
			case 40:
				b = this.writeCardProfile(args, callbackContext);
				break;
			case 41:
				b = this.powerOff(callbackContext);
				break;
			case 42:
				b = this.powerOn(callbackContext);
				break;
			case 43:
				b = setBtSpeed(args, callbackContext);
				break;
			case 44:
				b = setAutoBtSpeed(args, callbackContext);
				break;
			case 45:
				b = setBtEvenCbFlag(args, callbackContext);
				break;
			case 46:
				b = this.basicTransmit(args, callbackContext);
				break;
			case 47:
				b = this.setSittingRemindOptions(args, callbackContext);
				break;
			case 48:
				b = this.getSittingRemindOptions(callbackContext);
				break;
			case 49:
				b = this.setRaise2WakeOptions(args, callbackContext);
				break;
			case 50:
				b = this.getRaise2WakeOptions(callbackContext);
				break;
			case 51:
				b = this.setLightScreenTime(args, callbackContext);
				break;
			case 52:
				b = this.getLightScreenTime(callbackContext);
				break;
			case 53:
				b = this.setDisplayOptions(args, callbackContext);
				break;
			case 54:
				b = this.getDisplayOptions(callbackContext);
				break;
			default:
				b = super.execute(action, args, callbackContext);
			}
		}

		return b;
	}

	private boolean queryPalmRemind(CallbackContext callbackContext) {
		DeviceManger.getInstance().queueOpQ(
				new QueryRemindSwitchHandler(this, callbackContext));
		return true;
	}

	/**
	 * Any first argument other than the integer 1 turns the switch off, including a missing
	 * argument, since optInt then yields 0.
	 */
	private boolean setPalmRemind(JSONArray args,
			CallbackContext callbackContext) {
		boolean open = args.optInt(0) == 1;
		DeviceManger.getInstance().queueFlagE(open,
				new SetRemindSwitchHandler(this, callbackContext));
		return true;
	}

	private boolean setBtSpeed(JSONArray args, CallbackContext callbackContext) {
		// Defaults to mode 2 when the first argument is missing; the int is narrowed to a byte
		// before sending.
		int mode = args.optInt(0, 2);
		DeviceManger.getInstance().queueByte((byte) mode,
				new SetBtSpeedHandler(this, callbackContext));
		return true;
	}

	/**
	 * Shares SetBtSpeedHandler with setBtSpeed, so both report back in the same way.
	 */
	private boolean setAutoBtSpeed(JSONArray args,
			CallbackContext callbackContext) {
		boolean isAuto = args.optBoolean(0, true);
		DeviceManger.getInstance().queueFlag(isAuto,
				new SetBtSpeedHandler(this, callbackContext));
		return true;
	}

	private boolean setBtEvenCbFlag(JSONArray args,
			CallbackContext callbackContext) {
		boolean isForceOpenBT = args.optBoolean(0, true);
		DeviceManger.getInstance().queueFlagB(isForceOpenBT,
				new SetBtEvenCbFlagHandler(this, callbackContext));
		return true;
	}

	private boolean setLoseRemind(JSONArray args, CallbackContext callbackContext) {
		boolean open = args.optInt(0) == 1;
		DeviceManger.getInstance().queueFlagD(open,
				new SetRemindSwitchHandler(this, callbackContext));
		return true;
	}

	private boolean queryLoseRemind(CallbackContext callbackContext) {
		DeviceManger.getInstance()
				.queueOpP(new QueryRemindSwitchHandler(this, callbackContext));
		return true;
	}

	private boolean queryCallRemind(CallbackContext callbackContext) {
		DeviceManger.getInstance()
				.queueOpO(new QueryRemindSwitchHandler(this, callbackContext));
		return true;
	}

	private boolean setCallRemind(JSONArray args, CallbackContext callbackContext) {
		boolean open = args.optInt(0) == 1;
		DeviceManger.getInstance().queueFlagC(open,
				new SetRemindSwitchHandler(this, callbackContext));
		return true;
	}

	/**
	 * Replies synchronously with a JSON object whose two fields are integer flags, 1 or 0, rather
	 * than booleans.
	 */
	private static boolean reportStatus(CallbackContext callbackContext)
			throws JSONException {
		JSONObject status = new JSONObject();
		status.put("isConnected", isDeviceConnected() ? 1 : 0);
		DeviceManger.getInstance();
		status.put("isBusying", DeviceManger.isQueueIdle() ? 1 : 0);
		callbackContext.success(status);
		return true;
	}

	/**
	 * Stores this callback under its own callback id and answers with keepCallback set, so the
	 * same JavaScript callback can keep receiving the later added, start, progress, finish, fail
	 * and success messages. The returned handle is the value that unregisterNotification expects
	 * as its first argument.
	 */
	private boolean registerCallback(CallbackContext callbackContext)
			throws JSONException {
		String handle = callbackContext.getCallbackId();
		JSONObject message = new JSONObject();
		message.put("type", "registerSuccess");
		message.put("handle", handle);
		PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,
				message);
		pluginResult.setKeepCallback(true);
		this.registeredCallbacks.put(handle, callbackContext);
		callbackContext.sendPluginResult(pluginResult);
		return true;
	}

	/**
	 * An empty handle and an unknown handle give two different error strings; a known handle is
	 * removed and answered with NO_RESULT.
	 */
	private boolean unregisterCallback(JSONArray args,
			CallbackContext callbackContext) {
		String handle = args.optString(0);
		if (!TextUtils.isEmpty(handle)) {
			CallbackContext context = (CallbackContext) this.registeredCallbacks
					.get(handle);
			if (context != null) {
				this.registeredCallbacks.remove(handle);
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.NO_RESULT));
			} else {
				callbackContext.error("句柄无效");
			}
		} else {
			callbackContext.error("参数错误");
		}

		return true;
	}

	/**
	 * Arguments are aid, parameter APDU, tag and display text in that order; the third value
	 * passed to setParams is a fixed hex string. The call answers NO_RESULT at once, so progress
	 * for the queued executor has to be followed through the registered callbacks.
	 */
	private static boolean queueApduOperation(JSONArray args,
			CallbackContext callbackContext) {
		String aid = args.optString(0);
		String parameterApdu = args.optString(1);
		String tag = args.optString(2);
		String text = args.optString(3);
		APDUExecutor executor = new APDUExecutor();
		executor.setParams(aid, parameterApdu, "D1560001420001600000000100000000");
		executor.setTagAndTitle(tag, text);
		SimCardExecutorQueue.getInstance().addExecutor(executor);
		callbackContext.sendPluginResult(new PluginResult(
				PluginResult.Status.NO_RESULT));
		return true;
	}

	/**
	 * Arguments are app id, app version, order number, tag, text and a params object at index 5.
	 * The session user's token goes into the command info, and buildCommandRequest is called only
	 * after command info, params and tag are set; the callback gets success as soon as the
	 * executor is queued.
	 */
	private static boolean queueAirDownOperation(JSONArray args,
			CallbackContext callbackContext) {
		String appId = args.optString(0);
		String appVersion = args.optString(1);
		String orderNo = args.optString(2);
		String tag = args.optString(3);
		String text = args.optString(4);
		JSONObject params = args.optJSONObject(5);
		LKLAPDUExecutor executor = new LKLAPDUExecutor();
		executor.setCommandInfo(orderNo, appId, appVersion, ApplicationEx.getInstance().getSession().getUser().getToken());
		executor.setParams(params);
		executor.setTagAndTitle(tag, text);
		executor.buildCommandRequest();
		SimCardExecutorQueue.getInstance().addExecutor(executor);
		callbackContext.success();
		return true;
	}

	/**
	 * Removes queued executors by tag; an empty tag is rejected before the queue is touched.
	 */
	private static boolean cancelOperation(JSONArray args,
			CallbackContext callbackContext) {
		String tag = args.optString(0);
		if (!TextUtils.isEmpty(tag)) {
			SimCardExecutorQueue.getInstance().removeByTag(tag);
			callbackContext.success();
		} else {
			callbackContext.error("参数错误");
		}

		return true;
	}

	/**
	 * Lists what is in the SimCardExecutorQueue at the moment of the call, one object per executor
	 * with tag, text and percentage; an empty queue yields an empty array.
	 */
	private static boolean listOperations(CallbackContext callbackContext)
			throws JSONException {
		JSONArray results = new JSONArray();
		for (APDUExecutor executor : (List<APDUExecutor>) SimCardExecutorQueue.getInstance().getExecutors()) {
			JSONObject parameter = new JSONObject();
			parameter.put("tag", executor.getTag());
			parameter.put("text", executor.getTitle());
			parameter.put("percentage", executor.getProgress());
			results.put(parameter);
		}

		callbackContext.success(results);
		return true;
	}

	/**
	 * The second argument is 1 to set the regist flag. A valid tag is opened on
	 * DeviceExecutorQueue by OpenChannelTask, which answers the callback itself.
	 */
	private boolean openChannel(JSONArray args,
			CallbackContext callbackContext) {
		String tag = args.optString(0);
		boolean regist = args.optInt(1) == 1;
		this.pendingTag = tag;
		if (TextUtils.isEmpty(tag)) {
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.ERROR, "参数错误"));
		} else {
			DeviceExecutorQueue.getInstance()
					.execute(new OpenChannelTask(this, tag, regist, callbackContext));
		}

		return true;
	}

	/**
	 * Needs no handle: the APDU array from index 0 is sent with the batch flag true and the fixed
	 * label noChannelTransmit in place of a handle.
	 */
	private boolean transmitWithoutChannel(JSONArray args,
			CallbackContext callbackContext) {
		JSONArray apdus = (JSONArray) args.opt(0);
		boolean continueOnFailed = args.optInt(1) == 1;
		CardWatchPlugin$TransmitTask task = new CardWatchPlugin$TransmitTask(
				this, true, continueOnFailed, "noChannelTransmit", apdus,
				callbackContext, (byte) 0);
		DeviceExecutorQueue.getInstance().execute(task);
		return true;
	}

	/**
	 * Arguments are handle, APDUs and a continue-on-failure flag at index 2. A single string APDU
	 * is wrapped in a one-element array and sent with the batch flag false, for example "00A4..."
	 * becomes ["00A4..."]; a JSON array is sent as is with the flag true; any other type gives an
	 * error.
	 */
	private boolean transmitApdu(JSONArray args,
			CallbackContext callbackContext) {
		String handle = args.optString(0);
		boolean continueOnFailed = args.optInt(2) == 1;
		if (!TextUtils.isEmpty(handle)) {
			LKLChannel channel = (LKLChannel) this.channels.get(handle);
			if (channel != null && !channel.isClosed()) {
				CardWatchPlugin$TransmitTask task = null;
				Object apdus = args.opt(1);
				if (apdus instanceof String) {
					JSONArray tmp = new JSONArray();
					tmp.put(apdus);
					task = new CardWatchPlugin$TransmitTask(this, false,
							continueOnFailed, handle, tmp, callbackContext, (byte) 0);
				}

				if (apdus instanceof JSONArray) {
					task = new CardWatchPlugin$TransmitTask(this, true,
							continueOnFailed, handle, (JSONArray) apdus,
							callbackContext, (byte) 0);
				}

				if (task != null) {
					DeviceExecutorQueue.getInstance().execute(task);
				} else {
					callbackContext.error("参数错误");
				}
			} else {
				callbackContext.error("句柄无效");
			}
		} else {
			callbackContext.error("参数错误");
		}

		return true;
	}

	/**
	 * Always answers NO_RESULT, whether or not the handle names an open channel; the actual close
	 * runs later on DeviceExecutorQueue.
	 */
	private boolean closeChannel(JSONArray args,
			CallbackContext callbackContext) {
		String handle = args.optString(0);
		if (!TextUtils.isEmpty(handle)) {
			LKLChannel channel = (LKLChannel) this.channels.get(handle);
			if (channel != null && !channel.isClosed()) {
				DeviceExecutorQueue.getInstance()
						.execute(new CloseChannelTask(this, channel, handle));
			}
		}

		callbackContext.sendPluginResult(new PluginResult(
				PluginResult.Status.NO_RESULT));
		return true;
	}

	/**
	 * Answers synchronously from the cached Device, serialised by its toJson.
	 */
	private static boolean getDeviceInfo(CallbackContext callbackContext) {
		Device d = DeviceManger.getInstance().getDevice();
		if (d != null) {
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.OK, d.toJson()));
		} else {
			callbackContext.error("手环未连接");
		}

		return true;
	}

	/**
	 * The first argument must be an object; height, weight and sex default to 0, 0 and -1 and are
	 * narrowed to bytes, so a height of 180 arrives as -76. getString throws when birthday is
	 * absent, and the JSONException leaves execute.
	 */
	private boolean setHealthyData(JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		JSONObject healthDataJson = args.optJSONObject(0);
		HealthyData healthyData = new HealthyData();
		healthyData.setHeight((byte) healthDataJson.optInt("height", 0));
		healthyData.setWeight((byte) healthDataJson.optInt("weight", 0));
		healthyData.setSex((byte) healthDataJson.optInt("sex", -1));
		String birthday = healthDataJson.getString("birthday");
		healthyData.setName(birthday == null ? "" : birthday);
		DeviceManger.getInstance().queueHealthyData(healthyData,
				new SetHealthyDataHandler(this, callbackContext));
		return true;
	}

	private boolean getHealthyData(CallbackContext callbackContext) {
		DeviceManger.getInstance()
				.queueOpU(new GetHealthyDataHandler(this, callbackContext));
		return true;
	}

	private boolean setAlarmClock(JSONArray args,
			CallbackContext callbackContext) {
		JSONArray alarmClockJdArray = args.optJSONArray(0);
		List alarmClocks = AlarmClockRecord.fromJsonArray(alarmClockJdArray);
		DeviceManger.getInstance().queueList(alarmClocks,
				new SetAlarmClockHandler(this, callbackContext));
		return true;
	}

	private boolean getAlarmClock(CallbackContext callbackContext) {
		DeviceManger.getInstance()
				.queueOpT(new GetAlarmClockHandler(this, callbackContext));
		return true;
	}

	private boolean setSportsData(JSONArray args,
			CallbackContext callbackContext) {
		// Only keys present in the object are copied: openSedentaryReminder is read only together
		// with sedentaryReminder, and sportGoal only when present, so an empty object queues a
		// SportsData with nothing set.
		JSONObject sportsDataJson = args.optJSONObject(0);
		SportsData sportsData = new SportsData();
		if (sportsDataJson.has("sedentaryReminder")) {
			sportsData.setSedentaryReminder(Byte.valueOf((byte) sportsDataJson.optInt(
					"sedentaryReminder", 0)));
			sportsData.setOpenSedentaryReminder(sportsDataJson.optBoolean("openSedentaryReminder"));
		}

		if (sportsDataJson.has("sportGoal")) {
			sportsData.setSportGoal(Integer.valueOf(sportsDataJson.optInt(
					"sportGoal", 0)));
		}

		DeviceManger.getInstance().queueSportsData(sportsData,
				new SetSportsDataHandler(this, callbackContext));
		return true;
	}

	private boolean getSportsData(CallbackContext callbackContext) {
		DeviceManger.getInstance()
				.queueOpE(new GetSportsDataHandler(this, callbackContext));
		return true;
	}

	/**
	 * Turns each character of the first argument into one byte: '1' (49) gives 1, '0' (48) gives 0
	 * and anything else gives 3, so "10x" becomes {1, 0, 3}. An empty or missing argument gives an
	 * empty array.
	 */
	private boolean setRemind(JSONArray args, CallbackContext callbackContext) {
		String remindStatusStr = args.optString(0);
		char[] remindStatusChars = remindStatusStr.toCharArray();
		byte[] remindStatus = new byte[remindStatusChars.length];

		for (int i = 0; i < remindStatusChars.length; ++i) {
			if (remindStatusChars[i] == 49) {
				remindStatus[i] = 1;
			} else if (remindStatusChars[i] == 48) {
				remindStatus[i] = 0;
			} else {
				remindStatus[i] = 3;
			}
		}

		DeviceManger.getInstance().queueBytes(remindStatus,
				new SetRemindHandler(this, callbackContext));
		return true;
	}

	private boolean getRemind(CallbackContext callbackContext) {
		DeviceManger.getInstance()
				.queueOpN(new GetRemindHandler(this, callbackContext));
		return true;
	}

	private boolean setBalanceRemind(JSONArray args,
			CallbackContext callbackContext) {
		boolean open = args.optInt(0) == 1;
		DeviceManger.getInstance().queueFlagF(open,
				new SetBalanceRemindHandler(this, callbackContext));
		return true;
	}

	private boolean queryBalanceRemind(CallbackContext callbackContext) {
		DeviceManger.getInstance()
				.queueOpS(new QueryBalanceRemindHandler(this, callbackContext));
		return true;
	}

	private boolean openNotification(JSONArray args,
			CallbackContext callbackContext) {
		boolean open = args.optInt(0) == 1;
		DeviceManger.getInstance().queueFlagG(open,
				new OpenNotificationHandler(this, callbackContext));
		return true;
	}

	private boolean queryNotification(CallbackContext callbackContext) {
		DeviceManger.getInstance().queueOpX(
				new QueryNotificationHandler(this, callbackContext));
		return true;
	}

	/**
	 * Passes the first argument unchanged to the device queue; GetCardInfoHandler answers the
	 * callback.
	 */
	private boolean getCardInfo(JSONArray args, CallbackContext callbackContext) {
		String pdol = args.optString(0);
		DeviceManger.getInstance().queueStringC(pdol,
				new GetCardInfoHandler(this, callbackContext));
		return true;
	}

	private boolean flushBalance(JSONArray args, CallbackContext callbackContext) {
		String aid = args.optString(0);
		DeviceManger.getInstance().queueStringD(aid,
				new FlushBalanceHandler(this, callbackContext));
		return true;
	}
	
	/**
	 * Looks up the stored record for the session user's login name, the device seid (empty when no
	 * device is cached) and the given aid. A missing record still answers OK, with an empty string
	 * instead of the stored content.
	 */
	private static boolean getCardAppInfo(JSONArray args,CallbackContext callbackContext) {
		String aid = args.optString(0);
		String seid = "";
		Device device = DeviceManger.getInstance().getDevice();
		if(device!=null){
			seid = device.getSeid();
		}
		String owner =ApplicationEx
				.getInstance().getSession().getUser().getLoginName();
		CardApp cardApp = CardAppDao.getInstance().findCardApp(owner, seid, aid);
		PluginResult pluginResult;
		if(cardApp == null){
			pluginResult = new PluginResult(PluginResult.Status.OK, "");
		} else {
			pluginResult = new PluginResult(PluginResult.Status.OK, cardApp.getContent());
		}
		
		callbackContext.sendPluginResult(pluginResult);
		
		return true;
	}
	
	/**
	 * Stores a record keyed the same way as getCardAppInfo, with the FCI data and full FCI from
	 * arguments 1 and 2. A failure in the DAO is logged and answered with a bare ERROR status
	 * carrying no message.
	 */
	private static boolean saveCardAppInfo(JSONArray args,
			CallbackContext callbackContext) {
		String aid = args.optString(0);
		String fciData = args.optString(1);
		String fciAll = args.optString(2);
		String seid = "";
		Device device = DeviceManger.getInstance().getDevice();
		if (device != null) {
			seid = device.getSeid();
		}
		String owner = ApplicationEx.getInstance().getSession().getUser().getLoginName();
		CardApp cardApp = new CardApp();
		cardApp.setOwner(owner);
		cardApp.setSeId(seid);
		cardApp.setAid(aid);
		cardApp.setFciData(fciData);
		cardApp.setFciAll(fciAll);
		try {
			CardAppDao.getInstance().saveCardApp(cardApp);
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
			callbackContext.sendPluginResult(pluginResult);
		} catch (Exception e) {
			e.getMessage();
			LogUtil.log();
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.ERROR));
		}
		return true;
	}

	/**
	 * Builds a record with only owner, seid and aid set and passes it to the DAO for deletion;
	 * failures are handled as in saveCardAppInfo.
	 */
	private static boolean deleteCardAppInfo(JSONArray args,
			CallbackContext callbackContext) {
		String aid = args.optString(0);
		String seid = "";
		Device device = DeviceManger.getInstance().getDevice();
		if (device != null) {
			seid = device.getSeid();
		}
		String owner = ApplicationEx.getInstance().getSession().getUser().getLoginName();
		CardApp cardApp = new CardApp();
		cardApp.setOwner(owner);
		cardApp.setSeId(seid);
		cardApp.setAid(aid);
		try {
			CardAppDao.getInstance().deleteCardApp(cardApp);
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
			callbackContext.sendPluginResult(pluginResult);
		} catch (Exception e) {
			e.getMessage();
			LogUtil.log();
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.ERROR));
		}
		return true;
	}
	
	/**
	 * getDefaultCard, setDefaultCard and checkDefaultTrafficCard share queueFlagAsync and differ
	 * only in their handler and the flag; the two default-card calls pass true and the two
	 * traffic-card calls pass false.
	 */
	private boolean getDefaultCard(CallbackContext callbackContext) {
		DeviceManger.getInstance().queueFlagAsync(
				new GetDefaultCardHandler(this, callbackContext), true);
		return true;
	}

	private boolean getDefaultTrafficCard(CallbackContext callbackContext) {
		DeviceManger.getInstance().queueFlagAsync(
				new GetDefaultTrafficCardHandler(this, callbackContext), false);
		return true;
	}

	/**
	 * Writes one key and value pair through queueStringPairB; writeCardProfileData uses the same
	 * queue call with a handler that also carries the args object.
	 */
	private boolean writeCardProfile(JSONArray args,CallbackContext callbackContext) {
		String key = args.optString(0);
		String value = args.optString(1);
		DeviceManger.getInstance().queueStringPairB(key,value,
				new WriteCardProfileHandler(this, callbackContext));
		return true;
	}
	
	private boolean setDefaultCard(JSONArray args,
			CallbackContext callbackContext) {
		String aid = args.optString(0);
		DeviceManger.getInstance().queueFlagAsync(
				new DefaultCardSwitchHandler(this, aid, callbackContext), true);
		return true;
	}
	
	private boolean basicTransmit(JSONArray args,
			CallbackContext callbackContext) {
		JSONArray apdus = args.optJSONArray(0);
		DeviceManger.getInstance().queueJsonArray(apdus,
				new BasicTransmitHandler(this, callbackContext));
		return true;
	}
	
	private boolean cancelDefaultCard(JSONArray args,
			CallbackContext callbackContext) {
		String aid = args.optString(0);
		DeviceManger.getInstance().queueStringG(aid,
				new CancelDefaultCardHandler(this, callbackContext, aid));
		return true;
	}

	/**
	 * An aid equal to the full AID string or to any part of it takes the select-response path,
	 * where the full 20-character AID is cut to its first 18 characters, "A00000000386980701"; any
	 * other aid goes to the short-aid handler unchanged.
	 */
	private boolean setDefaultTrafficCard(JSONArray args,
			CallbackContext callbackContext) {
		String aid = args.optString(0);
		if ("A00000000386980701AA".contains(aid)) {
			// this full AID is passed on without its last byte
			String p = aid.equals("A00000000386980701AA") ? aid.substring(0, aid.length() - 2) : aid;
			DeviceManger.getInstance()
					.queueOpW(new TrafficCardSelectResponseHandler(this, p, callbackContext));
		} else {
			DeviceManger.getInstance()
					.queueOpV(new TrafficCardShortAidHandler(this, aid, callbackContext));
		}

		return true;
	}

	/**
	 * Reached only through the static watchCard entry point, not through execute.
	 */
	private void checkDefaultTrafficCard(String aid, CallbackContext callbackContext) {
		DeviceManger.getInstance().queueFlagAsync(
				new TrafficCardSwitchHandler(this, aid, callbackContext), false);
	}

	/**
	 * Builds an up-token request from the cached device's serial, seid, KSN, type code, name and
	 * firmware version; with no device cached nothing is sent and the callback gets no answer.
	 */
	private void requestUpToken(JSONObject args, CallbackContext callbackContext) {
		Device device = DeviceManger.getInstance().getDevice();
		if (device != null) {
			BusinessRequest request = CommonRequestFactory.createUpTokenRequest(
					UPTokenTestActivity.TOKEN_TYPE, device.getSn(), device.getSeid(),
					device.getKsn(), device.getTypeCode(), device.getName(),
					device.getFirmwareVersion());
			request.setRequestEvents(new UpTokenRequestEvents(this,args,callbackContext));
			request.execute();
		}

	}

	final void writeCardProfileData(String key, String value, JSONObject args, CallbackContext callbackContext) {
		DeviceManger.getInstance().queueStringPairB(key, value,
				new WriteCardProfileDataHandler(this, callbackContext, args));
	}

	private boolean powerOff(CallbackContext callbackContext) {
		DeviceManger.getInstance()
				.queueOpJJ(new PowerOffHandler(this, callbackContext));
		return true;
	}

	private boolean powerOn(CallbackContext callbackContext) {
		DeviceManger.getInstance()
				.queueOpII(new PowerOnHandler(this, callbackContext));
		return true;
	}

	/**
	 * Arguments arrive as start, end, status, interval, lunch-on and lunch-off, but calculateAsync
	 * takes them as start, end, interval, lunch-on, lunch-off, status, so status moves to the last
	 * position.
	 */
	private boolean setSittingRemindOptions(JSONArray args,
			CallbackContext callbackContext) {
		int sittingRemindStartTime = args.optInt(0);
		int sittingRemindEndTime = args.optInt(1);
		int status = args.optInt(2);
		int interval = args.optInt(3);
		int lunchAlarmOnTime = args.optInt(4);
		int lunchAlarmOffTime = args.optInt(5);
		DeviceManger.getInstance().calculateAsync(sittingRemindStartTime,
				sittingRemindEndTime, interval, lunchAlarmOnTime,
				lunchAlarmOffTime, status,
				new SetSittingRemindOptionsHandler(this, callbackContext));
		return true;
	}

	private boolean getSittingRemindOptions(CallbackContext callbackContext) {
		DeviceManger.getInstance().queueOpY(
				new GetSittingRemindOptionsHandler(this, callbackContext));
		return true;
	}

	/**
	 * Arguments are status, start time and end time at indices 0 to 2, passed on in the same
	 * order.
	 */
	private boolean setRaise2WakeOptions(JSONArray args,
			CallbackContext callbackContext) {
		int status = args.optInt(0);
		int startTime = args.optInt(1);
		int endTime = args.optInt(2);
		DeviceManger.getInstance().sendThreeParams(status, startTime, endTime,
				new SetRaise2WakeOptionsHandler(this, callbackContext));
		return true;
	}

	private boolean getRaise2WakeOptions(CallbackContext callbackContext) {
		DeviceManger.getInstance().queueOpZ(
				new GetRaise2WakeOptionsHandler(this, callbackContext));
		return true;
	}

	private boolean setLightScreenTime(JSONArray args,
			CallbackContext callbackContext) {
		int time = args.optInt(0);
		DeviceManger.getInstance().queueIntCommand(time,
				new SetLightScreenTimeHandler(this, callbackContext));
		return true;
	}

	private boolean getLightScreenTime(CallbackContext callbackContext) {
		DeviceManger.getInstance().queueOpAA(
				new GetLightScreenTimeHandler(this, callbackContext));
		return true;
	}

	/**
	 * Sends the first argument as one string; its format is left to the device side.
	 */
	private boolean setDisplayOptions(JSONArray args,
			CallbackContext callbackContext) {
		String content = args.optString(0);
		DeviceManger.getInstance().queueStringB(content,
				new SetDisplayOptionsHandler(this, callbackContext));
		return true;
	}

	private boolean getDisplayOptions(CallbackContext callbackContext) {
		DeviceManger.getInstance().queueOpBB(
				new GetDisplayOptionsHandler(this, callbackContext));
		return true;
	}

	/**
	 * Pushes an added message with the tag to each registered callback; keepCallback keeps every
	 * callback usable for the next event. A JSONException is printed and skips only that callback.
	 */
	private void notifyAdded(String tag) {
		for (CallbackContext client : (Collection<CallbackContext>) this.registeredCallbacks.values()) {
			JSONObject message = new JSONObject();

			try {
				message.put("type", "added");
				message.put("tag", tag);
				PluginResult e = new PluginResult(PluginResult.Status.OK,
						message);
				e.setKeepCallback(true);
				client.sendPluginResult(e);
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
			}
		}

	}

	/**
	 * The executor event methods below build one message per registered callback with a type field
	 * and the executor's tag, and send it with keepCallback set as notifyAdded does.
	 */
	@Override
	public final void onStarted(APDUExecutor executor) {
		for (CallbackContext client : (Collection<CallbackContext>) this.registeredCallbacks.values()) {
			JSONObject message = new JSONObject();

			try {
				message.put("type", "start");
				message.put("tag", executor.getTag());
				PluginResult e = new PluginResult(PluginResult.Status.OK,
						message);
				e.setKeepCallback(true);
				client.sendPluginResult(e);
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
			}
		}

	}

	/**
	 * The percentage sent comes from executor.getProgress(), and the executor's title goes out as
	 * description.
	 */
	@Override
	public final void onProgress(APDUExecutor executor, int percen) {
		for (CallbackContext client : (Collection<CallbackContext>) this.registeredCallbacks.values()) {
			JSONObject message = new JSONObject();

			try {
				message.put("type", "progress");
				message.put("tag", executor.getTag());
				message.put("description", executor.getTitle());
				message.put("percen", executor.getProgress());
				PluginResult e = new PluginResult(PluginResult.Status.OK,message);
				e.setKeepCallback(true);
				client.sendPluginResult(e);
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
			}
		}

	}

	/**
	 * A null executor sends nothing at all.
	 */
	@Override
	public final void onFinished(APDUExecutor executor) {
		if (executor != null) {
			for (CallbackContext client : (Collection<CallbackContext>) this.registeredCallbacks.values()) {
				JSONObject message = new JSONObject();

				try {
					message.put("type", "finish");
					message.put("tag", executor.getTag());
					PluginResult e = new PluginResult(PluginResult.Status.OK,
							message);
					e.setKeepCallback(true);
					client.sendPluginResult(e);
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
				}
			}

		}
	}

	/**
	 * The tag is added only for a non-null executor with a non-empty tag. When the exception has
	 * no message, put with a null value leaves the error key out of the JSON.
	 */
	@Override
	public final void onFailed(APDUExecutor executor, Exception fail) {
		for (CallbackContext client : (Collection<CallbackContext>) this.registeredCallbacks.values()) {
			JSONObject message = new JSONObject();

			try {
				message.put("type", "fail");
				message.put("error", fail.getMessage());
				if (executor != null && StringUtil.isNotEmpty(executor.getTag())) {
					message.put("tag", executor.getTag());
				}

				PluginResult e = new PluginResult(PluginResult.Status.OK,message);
				e.setKeepCallback(true);
				client.sendPluginResult(e);
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
			}
		}

	}

	@Override
	public final void onSuccess(APDUExecutor executor) {
		for (CallbackContext client : (Collection<CallbackContext>) this.registeredCallbacks.values()) {
			JSONObject message = new JSONObject();

			try {
				message.put("type", "success");
				message.put("tag", executor.getTag());
				PluginResult e = new PluginResult(PluginResult.Status.OK,message);
				e.setKeepCallback(true);
				client.sendPluginResult(e);
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
			}
		}

	}

	/**
	 * Posts a ReportTraceEventTask to the application's handler; any exception while posting is
	 * logged and not rethrown, so callers such as execute are never stopped by it.
	 */
	void postMessage(String msg) {
		try {
			ApplicationEx.getInstance().getHandler().post(new ReportTraceEventTask(this, msg));
		} catch (Exception exception) {
			exception.toString();
			LogUtil.log();
		}

	}
}
