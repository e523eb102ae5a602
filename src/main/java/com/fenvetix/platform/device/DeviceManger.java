/*
 * Keeps a single process-wide manager for one Bluetooth watch. It tracks the connection state and
 * cached device data, and turns caller requests into tasks on DeviceExecutorQueue that report back
 * through ExecutingHandler callbacks posted to the application handler. Connection goes from
 * connect to connectDevice, which picks the watch adapter, passes it the Bluetooth address and
 * installs a ConnectCallback. disconnect, disconnectAndClear and the onDisconnected event undo
 * that and clear cached state through resetState. The card-level methods open a session with
 * startOperation, exchange hex commands with processData, close it with stopOperation, and judge
 * each reply by its last four hex digits.
 */
package com.fenvetix.platform.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import com.fenvetix.library.util.FileUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.FirmwareUpdateManager;
import com.fenvetix.platform.common.LinkStatusManager;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.device.entity.HealthyData;
import com.fenvetix.platform.device.entity.SportsData;
import com.fenvetix.platform.watch.WatchControllerManager;
import com.fenvetix.platform.watch.bean.LKLDecodeResult;
import com.fenvetix.platform.watch.bean.LKLICCardInfo;
import com.fenvetix.platform.watch.listener.WatchControllerListener;
import com.newland.mtype.module.common.manage.DeviceManager;
import com.newland.mtype.tlv.SimpleTLVPackage;
import com.veltedor.lib.bluetooth.BTLinkerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Once init has run, this one object is also the controller's listener, so adapter callbacks and
 * the queued tasks, which all receive this, share the same fields.
 */
public class DeviceManger implements WatchControllerListener {
    /**
     * Used as the log message in the card-reading methods and as the wake-lock tag in
     * createWakeLock.
     */
    final static String logTag = DeviceManager.class.getSimpleName();
    private static DeviceManger instance;
    /**
     * Taken from ApplicationEx at construction. postResult, postError and postFailure send every
     * callback through it, so handlers hear results on that handler's thread and not on the thread
     * that produced them.
     */
    private final Handler mainHandler;

    WatchControllerManager watchController;
    /**
     * isConnected treats null as not connected, and every disconnect path, including
     * onDisconnected, sets it back to null.
     */
    Device device;
    String address;
    /**
     * 设备连接状态
     */
    DeviceConnectState connectState;

    /**
     * Cached device data, nulled by resetState; queueOpU answers straight from healthyData while
     * it is non-null.
     */
    HealthyData healthyData;
    SportsData sportsData;
    List recordList;
    List sportsList;
    List healthyList;

    /**
     * Ready flags that let the matching queue methods answer true without touching the device; see
     * resetState for which ones a disconnect clears.
     */
    boolean aidReady;
    boolean deviceInfoReady;
    boolean cardInfoReady;
    boolean keyReady;
    boolean firmwareReady;
    boolean intervalEnabled;
    boolean switchEnabled;
    boolean modeEnabled;

    /**
     * Takes the controller with a null listener, so building the singleton registers no callbacks;
     * init fetches it again with this as listener. The manager starts in STATE_NONE.
     */
    private DeviceManger() {
        mainHandler = ApplicationEx.getInstance().getHandler();
        watchController = WatchControllerManager.getInstance((WatchControllerListener) null);
        connectState = DeviceConnectState.STATE_NONE;

    }

    /**
     * Creates the instance on the first call; the null check is not synchronized.
     */
    public static DeviceManger getInstance() {
        if (instance == null)
            instance = new DeviceManger();
        return instance;
    }

    /**
     * Registers this manager with the watch controller, so adapter events such as onDisconnected
     * reach it. Called once at start.
     */
    public final void init() {
        WatchControllerManager.getInstance(this);
    }

    /**
     * Broadcasts an Intent carrying only the action through the application context; connectDevice
     * and onDisconnected use it to announce auto-connect and disconnect.
     */
    static void sendAction(String action) {
        ApplicationEx.getInstance().sendBroadcast(new Intent(action));
    }

    public final Device getDevice() {
        return device;
    }

    public final DeviceConnectState getConnectState() {
        return connectState;
    }

    /**
     * No transition checks: any state may follow any other, and callers outside this class can
     * move it as well.
     */
    public final void setConnectState(DeviceConnectState state) {
        this.connectState = state;
    }

    public final WatchControllerManager getWatchController() {
        return watchController;
    }

    public final String getAddress() {
        return address;
    }

    /**
     * True only while the default adapter reports STATE_ON and a device is held; the adapter being
     * on alone is not enough.
     */
    public final boolean isConnected() {
        return BluetoothAdapter.getDefaultAdapter()
                .getState() == BluetoothAdapter.STATE_ON &&
                device != null;
    }

    public static boolean isQueueIdle() {
        return DeviceExecutorQueue.getInstance().isBusy();
    }

    /**
     * Local teardown only: unlike disconnectAndClear it neither calls watchController.disconnect
     * nor clears the stored default device, so a later connect to the same address reuses that
     * record.
     */
    public final void disconnect() {
        resetState();
        stopFirmwareUpdate();
        device = null;
        lastIndex = -1;
        setConnectState(DeviceConnectState.STATE_NONE);
        LogUtil.logMessage("Link Trace >>> + xju");
    }

    /**
     * Full teardown: it also drops the link through the controller and removes the default device
     * from DeviceDao, so the next connect builds a fresh Device.
     */
    public final void disconnectAndClear() {
        resetState();
        stopFirmwareUpdate();
        watchController.disconnect();

        lastIndex = -1;
        DeviceDao.getInstance().clearDefault();
        device = null;
        setConnectState(DeviceConnectState.STATE_NONE);
        LogUtil.logMessage("Link Trace >>> + xju");
    }

    /**
     * Clears address, the cached data and aidReady, deviceInfoReady and cardInfoReady, so the next
     * queueOpP, queueOpR or queueOpX goes to the device again. keyReady, firmwareReady and the
     * enabled flags are left as they are, and nothing in this class clears firmwareReady, so
     * queueOpO keeps answering from it after a disconnect.
     */
    final void resetState() {
        address = null;
        healthyData = null;
        sportsData = null;
        recordList = null;
        sportsList = null;
        healthyList = null;

        aidReady = false;
        deviceInfoReady = false;
        cardInfoReady = false;
    }

    static void stopFirmwareUpdate() {
        FirmwareUpdateManager.getInstance().cancelUpdate();
    }

    /**
     * Reuses the stored default Device when its address matches the scanned one, keeping fields
     * such as seid and sn that connectDevice checks. Otherwise it builds a new Device with the
     * Bluetooth name as both sn and name and the session user's channel number as user id.
     */
    public final void connect(Context context, BluetoothDevice dev, ExecutingHandler handler) {
        Device localDevice = DeviceDao.getInstance().getDefaultDevice();
        if (localDevice != null && dev.getAddress().equals(localDevice.getAddress())) {
            //use existing.
        } else {
            localDevice = new Device();
            localDevice.setSn(dev.getName());
            localDevice.setName(dev.getName());
            localDevice.setUserId(ApplicationEx.getInstance().getSession().getUser().getChannelNo());
            localDevice.setAddress(dev.getAddress());
        }
        connectDevice(context, localDevice, handler);
    }

    /**
     * Closes any open card session on the controller; the return value is false in every case.
     */
    public final boolean stopWatchOperation() {
        if (watchController != null) {
            watchController.stopOperation();
        }
        return false;
    }

    /**
     * There are three outcomes. If already connected with seid and sn both non-empty, the state
     * becomes STATE_CONNECTED and the handler hears null at once. If an attempt is already
     * pending, the handler also hears null at once and no second attempt starts. Otherwise a new
     * attempt starts and the handler is handed to ConnectCallback.
     */
    public final void connectDevice(Context context, Device dev, ExecutingHandler handler) {
        if (isConnected() && StringUtil.isNotEmpty(dev.getSeid()) && StringUtil.isNotEmpty(dev.getSn())) {
            connectState = DeviceConnectState.STATE_CONNECTED;
            LogUtil.logMessage("Link Trace >>> + xju");
            postResult(handler, null);
        } else {
            // The caller gets null here too, so the result alone does not tell this case apart
            // from the already-connected one.
            if (connectState == DeviceConnectState.STATE_CONNECTING) {
                LogUtil.logMessage("Link Trace >>> + xju");
                postResult(handler, null);
            } else {
                // The state is set before the adapter work, so a call arriving meanwhile takes the
                // pending branch above.
                connectState = DeviceConnectState.STATE_CONNECTING;
                LinkStatusManager.getInstance().setStatus(LinkStatusManager.LINK_STATUS.CONNECTING);
                sendAction("com.fenvetix.cardwath.apduexecutor.action.auto_connecting");
                // The adapter is chosen by device name, then given the address under the btaddr
                // key, before the connect listener is installed last.
                watchController.selectAdapterByName(context, dev.getName());

                HashMap param = new HashMap<String, String>();
                param.put("btaddr", dev.getAddress());
                watchController.setParams(param);
                LogUtil.logMessage("Link Trace >>> + xju");
                new StringBuilder()
                        .append("DeviceManager Connect Device Device Info :")
                        .append("Name = ").append(dev.getName()).append(" ")
                        .append("address = ").append(dev.getAddress());
                LogUtil.logMessage("Link Trace >>> + xju");
                watchController.setConnectListener(new ConnectCallback(this, dev, context, handler));
            }
        }
    }

    /**
     * Posts a NetworkPostTask only when the adapter state is anything but STATE_OFF, so turning-on
     * and turning-off states pass, and the session user has a non-empty user id.
     */
    static void postIfBluetoothOn(String eventCategory, String eventAction) {
        if (BluetoothAdapter.getDefaultAdapter().getState() !=
                BluetoothAdapter.STATE_OFF &&
                !StringUtil.isEmpty(ApplicationEx.getInstance()
                        .getSession()
                        .getUser()
                        .getUserId())) {
            ApplicationEx.getInstance().getHandler().post(new NetworkPostTask(eventCategory,
                    eventAction));
        }
    }

    /**
     * Only the enqueuing is synchronized; the ConnectTask itself runs later on the queue.
     */
    synchronized void enqueueConnect(
            Context context, Device device, ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new ConnectTask(this, handler, device, context));
    }

    /**
     * Runs startTask on the device queue. Success is reported with the current device and true,
     * and any exception goes to the task's postError.
     */
    public final void enterUpgradeMode(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new ExecutorTask(handler) {
            @Override
            public void run() {
                try {
                    watchController.startTask();
                    postResult(device, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    postError(e);
                }
            }
        });
    }

    /**
     * Fetches url into the file filePath off the main thread; the handler hears (device, true)
     * once the file is complete, or onFailure.
     */
    public final void downloadFile(final String url, final String filePath, ExecutingHandler handler) {
        // Runs on its own thread rather than on DeviceExecutorQueue, so a download neither waits
        // behind nor holds up queued device commands.
        new Thread(new ExecutorTask(handler) {
            @Override
            public void run() {
                InputStream in = null;
                OutputStream out = null;
                try {
                    File file = new File(filePath);
                    // Parent directories are created before the file stream is opened.
                    FileUtil.makeDirs(file.getParent());
                    in = new URL(url).openStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    // Copies in 4096-byte chunks until read returns a non-positive count, which
                    // for an InputStream means end of stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    // Closed here before success is posted, so every byte is written out when the
                    // handler hears true. The finally block closes both streams again quietly,
                    // which also covers the failure path.
                    out.close();
                    postResult(device, true);
                } catch (Exception e) {
                    postError(e);
                } finally {
                    FileUtil.closeQuietly(in);
                    FileUtil.closeQuietly(out);
                }
            }
        }).start();
    }

    public final void fetchState(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new FetchStateTask(this, handler));
    }

    /**
     * Reset to -1 by disconnect and disconnectAndClear.
     */
    int lastIndex = -1;

    /**
     * When connected, the device computes the code through sendParams. Otherwise
     * BTLinkerUtils.calculate computes it locally, and the value is rounded from thousandths to a
     * whole number on its hundreds digit.
     */
    public final int calculateCode(int m1, int h1, int m2, int h2, int m3, int h3) {
        if (isConnected()) {
            return watchController.sendParams(m1, h1, m2, h2, m3, h3);
        } else {
            int m = (int) BTLinkerUtils.calculate(m1 != 1, h1, m2, m3, h3);
            // For example, m = 12560 gives first = 12 and second = 5, so the result rounds up to
            // 13, while m = 12499 gives 12 and 4 and stays 12. Only the hundreds digit decides, so
            // 12500 and 12599 both round up. For negative m the remainder is negative, so m =
            // -12560 gives -12 with no rounding.
            int first = (int) (m / 1000L);
            int second = (int) (m % 1000L) / 100;
            return first + (second > 4 ? 1 : 0);
        }
    }

    /**
     * Each queue method below only wraps a task on DeviceExecutorQueue, handing it this manager
     * and the handler; the task, not the method, talks to the device and reports back.
     */
    public final void queueOpB(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new FetchHealthyDataTask(this, handler));
    }

    /**
     * Checks whether the flag at the given position is set in the device's
     * version string. Legal position values are 1-16.
     */
    public final boolean hasFlag(int order) {
        boolean hasFlag = false;
        if (isConnected() && order > 0 && order <= 16) {
            Device device = DeviceManger.getInstance().getDevice();
            if (device != null) {
                String version = device.getAppVer();
                // Removing every 0 and 1 leaves a non-empty string when any other character is
                // present, and such a version never reports a flag. Example: version 0101 gives
                // true for order 2 or 4, false for 1 or 3, and false for order 5 because it is
                // past the end.
                int length =
                        version.replaceAll("0", "").replaceAll("1", "").length();
                if (length > 0 || order > version.length()) {
                    hasFlag = false;
                } else {
                    String flag = version.substring(order - 1, order);
                    hasFlag = flag.equals("1");
                }
            }
        }
        return hasFlag;
    }

    public final void queueOpC(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new FetchDeviceInfoTask(this,
                handler));
    }

    public final void queueOpD(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new FetchRecordListTask(this, handler));
    }

    /**
     * The SportsData value is handed to the task as given; this method neither checks nor stores
     * it.
     */
    public final void queueSportsData(SportsData value, ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new SyncSportsDataTask(this, handler, value));
    }

    public final void queueOpE(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new FetchSportsDataTask(this, handler));
    }

    public final void queueOpF(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new SyncDeviceInfoTask(this, handler));
    }

    public final void queueOpG(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new ClearSportsDataTask(this, handler));
    }

    public final void queueOpH(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new FetchSportsListTask(this, handler));
    }

    public final void queueOpI(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new FetchHealthyListTask(this, handler));
    }

    public final void queueOpJ(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new FetchDeviceVerificationDataTask(this, handler));
    }

    /**
     * This and the other queueFlag methods pass the boolean straight to their task, so its meaning
     * lives in the task.
     */
    public final void queueFlag(boolean flag, ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new ParameterCommandTask(this, handler, flag));
    }

    public final void queueFlagB(boolean flag, ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new SOSCommandTask(this, handler, flag));
    }

    public final void queueString(String value, ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new UserConfigTask(this, handler, value));
    }

    public final void queueOpK(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new SetAlarm2CommandTask(this, handler));
    }

    public final void queueByte(byte value, ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new CountDownTimerCommandTask(this, handler, value));
    }

    public final void queueOpL(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new ClearDeviceInfoBCmdTask(this, handler));
    }

    public final void queueOpM(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new ClearAlarmTask(this, handler));
    }

    public final void queueOpN(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new SyncTimerudTimeTask(this, handler));
    }

    public final void queueBytes(byte[] value, ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new SetAlarm4CommandTask(this, handler, value));
    }

    public final void queueFlagC(boolean flag, ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new SetQTFflagTask(this, handler, flag));
    }

    /**
     * Answers true at once when firmwareReady is set, skipping the DeviceConfigTask entirely.
     */
    public final void queueOpO(ExecutingHandler handler) {
        if (firmwareReady) {
            postResult(handler, true);
        } else {
            DeviceExecutorQueue.getInstance().execute(new DeviceConfigTask(this, handler));
        }
    }

    public final void queueFlagD(boolean flag, ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new PowerCommandTask(this, handler, flag));
    }

    /**
     * Answers true at once while aidReady is set; resetState clears it on disconnect.
     */
    public final void queueOpP(ExecutingHandler handler) {
        if (aidReady) {
            postResult(handler, true);
        } else {
            DeviceExecutorQueue.getInstance().execute(new FetchAidListTask(this, handler));
        }
    }

    public final void queueFlagE(boolean flag, ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new PersonalPayConfigTask(this, handler, flag));
    }

    public final void queueOpQ(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new SwipeConfigTask(this, handler));
    }

    public final void queueFlagF(boolean flag, ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new MotherAbroadTask(this, handler, flag));
    }

    /**
     * Answers true at once while deviceInfoReady is set; resetState clears it on disconnect.
     */
    public final void queueOpR(ExecutingHandler handler) {
        if (deviceInfoReady) {
            postResult(handler, true);
        } else {
            DeviceExecutorQueue.getInstance().execute(new DeviceInfoTask(this, handler));
        }
    }

    public final void queueOpS(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new AgainUdTask(this, handler));
    }

    public final void queueOpT(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new FetchHealthyFunctionListTask(this, handler));
    }

    public final void queueList(List value, ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new UploadFunctionListCommandTask(this, handler, value));
    }

    /**
     * Posts the cached HealthyData object itself, not true, while it is present, so the handler
     * receives a HealthyData in this path.
     */
    public final void queueOpU(ExecutingHandler handler) {
        if (healthyData != null) {
            postResult(handler, healthyData);
        } else {
            DeviceExecutorQueue.getInstance().execute(new FetchFirstHealthyDataTask(this, handler));
        }
    }

    public final void queueHealthyData(HealthyData value, ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new SyncFirstHealthyDataTask(this, handler, value));
    }

    /**
     * Static and not on DeviceExecutorQueue. It builds an LKLAPDUExecutor from the commands, the
     * session token and a JSON body holding uid, starts it with the handler, and only then adds it
     * to SimCardExecutorQueue. A JSONException while building the body is printed and the executor
     * is never queued, and this method reports nothing to the handler.
     */
    public static void executeApdu(String commands, String uid,
                                   final APDUExecutorHandler executorHandler) {
        LKLAPDUExecutor executor;
        try {
            executor = new LKLAPDUExecutor();
            executor.setCommandInfo(commands, "", "TSM00010", ApplicationEx.getInstance().getSession().getUser().getToken());
            JSONObject reqParams = new JSONObject();
            reqParams.put("uid", uid);
            executor.setParams(reqParams);
            executor.setTagAndTitle("setAts", "");
            executor.buildCommandRequest();
            executor.startWithHandler(executorHandler);
            SimCardExecutorQueue.getInstance().addExecutor(executor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	public final void queueOpV(ExecutingHandler handler)
	{
		DeviceExecutorQueue.getInstance().execute(new FetchAuthTokenTask(this, handler));
	}

	/**
	 * Opens a session, sends a select and then a read command, and closes the session before
	 * looking at the reply; the select's own reply is not checked. A reply longer than 20 hex
	 * characters yields characters 6 to 13, that is bytes 3 to 6. For example,
	 * AABBCCDDEEFF0011223344 gives DDEEFF00, and shorter or empty replies give an empty string.
	 */
	final String readCardAidShort()
	{
		String response;
		watchController.startOperation();
		String selectCmd = "00A4040010D1560001420001600000000100000000";
		String aidReaderCmd = "80CA010A00";
		watchController.processData(StringUtil.hexToBytes(selectCmd));
		byte[] responseBytes = watchController.processData(StringUtil.hexToBytes(aidReaderCmd));

		response = "";
		watchController.stopOperation();
		if (responseBytes == null || responseBytes.length == 0) {
			response = "";
		} else {
            new StringBuilder("getDefaultCardAid response is  : ").append(StringUtil.bytesToHex(responseBytes));
            LogUtil.logMessage(logTag);
			String aid = StringUtil.bytesToHex(responseBytes);
			if (aid.length() > 20) {
				response = aid.substring(6, 14);
			}
		}
		return response;
	}

	public final void queueOpW(ExecutingHandler handler)
	{
		DeviceExecutorQueue.getInstance().execute(new ReadCardAidTask(this, handler));
	}

	/**
	 * Same select-then-read pattern as readCardAidShort, but it returns the whole reply in hex,
	 * status word included, or an empty string when there is no reply.
	 */
	final String readAidSelectResponse()
	{
		String response = "";
		watchController.startOperation();
		String selectCmd = "00A4040009A00000000386980701";
		String reader = "80ca000009";
		watchController.processData(StringUtil.hexToBytes(selectCmd));
		byte[] responseBytes = watchController.processData(StringUtil.hexToBytes(reader));
		watchController.stopOperation();
		if (responseBytes == null || responseBytes.length == 0) {
			response = "";
		} else {
			response = StringUtil.bytesToHex(responseBytes);
        }
		return response;
	}

	public final void queueFlagG(boolean flag, ExecutingHandler handler)
	{
		DeviceExecutorQueue.getInstance().execute(new DefaultAidTask(this, handler, flag));
	}

	public final void queueOpX(ExecutingHandler handler)
	{
		// Answers true at once while cardInfoReady is set; resetState clears it on disconnect.
		if (cardInfoReady) {
			postResult(handler, true);
		} else {
			DeviceExecutorQueue.getInstance().execute(new CardInfoTask(this, handler));
		}
	}

	/**
	 * Queued counterpart of calculateCode; the task receives all six values.
	 */
	public final void calculateAsync(
			int m1, int h1, int m2, int h2, int m3,
			int h3, ExecutingHandler handler) {
		DeviceExecutorQueue.getInstance().execute(new CalculateCodeTask(this, handler, m1, h1, m2, h2, m3, h3));
	}

	public final void queueOpY(ExecutingHandler handler)
	{
		DeviceExecutorQueue.getInstance().execute(new LboActivateTask(this, handler));
	}

	public final void sendThreeParams(
			int param1, int param2, int param3,
			ExecutingHandler handler) {
		DeviceExecutorQueue.getInstance().execute(new SendThreeParamsTask(this, handler, param1, param2, param3));
	}

	public final void queueOpZ(ExecutingHandler handler)
	{
		DeviceExecutorQueue.getInstance().execute(new FetchCameraConfigurationTask(this, handler));
	}

	public final void queueIntCommand(int param, ExecutingHandler handler)
	{
		DeviceExecutorQueue.getInstance().execute(new CameraCommandTask(this, handler, param));
	}

	public final void queueOpAA(ExecutingHandler handler)
	{
		DeviceExecutorQueue.getInstance().execute(new FetchIotConfigurationTask(this, handler));
	}

	public final void queueStringB(String value, ExecutingHandler handler)
	{
		DeviceExecutorQueue.getInstance().execute(new WriteCardAidTask(this, handler, value));
	}

	public final void queueOpBB(ExecutingHandler handler)
	{
		DeviceExecutorQueue.getInstance().execute(new FetchCardNumberTask(this, handler));
	}

	public final void queueOpCC(ExecutingHandler handler)
	{
		DeviceExecutorQueue
				.getInstance()
				.execute(new FetchCardNumberB(this, handler));
	}

	public final void queueOpDD(ExecutingHandler handler)
	{
		DeviceExecutorQueue.getInstance().execute(new FetchCardInfoTask(this, handler));
	}

	public final void queueStringC(String cardAid, ExecutingHandler handler) {
		DeviceExecutorQueue.getInstance().execute(new WriteCardAid25Task(this,
				handler, cardAid));
	}

	public final void queueOpEE(ExecutingHandler handler)
	{
		DeviceExecutorQueue.getInstance().execute(new GetIccAidTask(this, handler));
	}

	/**
	 * The device reference is taken when the task is enqueued, so a disconnect that nulls the
	 * field before the task runs does not change what the task holds.
	 */
	public final void queueStringPair(String value1, String value2, ExecutingHandler handler)
	{
		DeviceExecutorQueue.getInstance().execute(new UpdateFirmwareTask(this, handler, value1, value2, device));
	}

	/**
	 * Only a manager in STATE_OTA queues the power-on task; in any other state the handler hears
	 * true at once.
	 */
	public final void queueOpFF(ExecutingHandler handler)
	{
		if (this.connectState == DeviceConnectState.STATE_OTA) {
			DeviceExecutorQueue.getInstance().execute(new PowerOnForFirmwareTask(this, handler));
		} else {
			postResult(handler, true);
		}
	}

	/**
	 * The arguments reach UpdateScriptTask in swapped order, value2 first and value1 second, so
	 * keep that order when changing either side.
	 */
	public final void queueStringPairB(String value1, String value2, ExecutingHandler handler)
	{
		DeviceExecutorQueue.getInstance().execute(new UpdateScriptTask(this, handler, value2, value1));
	}

	public final void queueOpGG(ExecutingHandler handler)
	{
		DeviceExecutorQueue.getInstance().execute(new ClearAidTask(this, handler));
	}

	public final void queueStringD(String value, ExecutingHandler handler) {
		DeviceExecutorQueue.getInstance().execute(new ActiveAidTask(this, handler, value));
	}

	/**
	 * Lets a caller run a multi-command exchange in steps. Index 0 opens the session and sends the
	 * first command, 1 sends within the open session, and 2 sends an optional last command and
	 * then closes. A sequence must start with 0 and end with 2 or the session stays open. Any
	 * other index returns null without touching the controller, and null with index 2 just closes.
	 */
	public final byte[] transceive(byte[] value, int apduOpindex)
	{
		byte[] bytes = (byte[]) null;
		if (apduOpindex == 0) {
			watchController.startOperation();
			bytes = watchController.processData(value);
		} else if (apduOpindex == 1) {
			bytes = watchController.processData(value);
		} else if (apduOpindex == 2) {
			if (value != null)
				bytes = watchController.processData(value);
			watchController.stopOperation();
		}
		return bytes;
	}

	public final void queueFlagAsync(ExecutingHandler handler, boolean enable)
	{
		DeviceExecutorQueue.getInstance().execute(new DeleteAlarmTask(this, handler, enable));
	}

	public final void queueOpHH(ExecutingHandler handler)
	{
		DeviceExecutorQueue.getInstance().execute(new FetchCardAidB(this, handler));
	}

	public final void queueStringE(String value, ExecutingHandler handler)
	{
		DeviceExecutorQueue.getInstance().execute(new WriteCardAidb(this, handler, value));
	}

	public final void queueStringPairFlag(String value1, String value2, boolean enable, ExecutingHandler handler)
	{
		DeviceExecutorQueue.getInstance().execute(new UpdateAidTask(this, handler, value1, value2, enable));
	}

	/**
	 * Values shorter than 50 characters are dropped without queuing anything or calling the
	 * handler, so it never hears back; a null value throws NullPointerException.
	 */
	public final void queueStringF(String value, ExecutingHandler handler)
	{
		if (value.length() >= 50) {
			DeviceExecutorQueue.getInstance().execute(new LboRegisterTask(this, handler, value));
		}
	}

	public final void queueStringG(String value, ExecutingHandler handler) {
		DeviceExecutorQueue.getInstance().execute(new DeleteCardAidTask(this,
				handler, value));
	}

	/**
	 * Sends one select in its own session and closes it before parsing. The reply is walked as
	 * nested TLV: the reply itself, then the value under tag 111, then under 165. When tag 48908
	 * has a value, that value is unpacked, then the one under 97, and the hex of the value under
	 * 79 is the result. If 48908 is missing or empty, the result is an empty string.
	 */
	final String readDefaultAid()
	{
		String result = "";
		watchController.startOperation();
		String aidReaderCmd = "00A404000E325041592E5359532E4444463031";
		byte[] responseBytes = watchController.processData(StringUtil.hexToBytes(aidReaderCmd));
		watchController.stopOperation();

		if (responseBytes == null || responseBytes.length == 0) {
			result = "";
		} else {
            new StringBuilder("getDefaultCardAid response is  : ").append(StringUtil.bytesToHex(responseBytes));
            LogUtil.logMessage(logTag);
			SimpleTLVPackage simpleTLVPackage = new SimpleTLVPackage();
			simpleTLVPackage.unpack(responseBytes);
			simpleTLVPackage.unpack(simpleTLVPackage.getValue(111));
			simpleTLVPackage.unpack(simpleTLVPackage.getValue(165));
			byte[] nextTlv = simpleTLVPackage.getValue(48908);
			if ((nextTlv == null) || (nextTlv.length == 0)) {
				result = "";
			} else {
				simpleTLVPackage.unpack(nextTlv);
				simpleTLVPackage.unpack(simpleTLVPackage.getValue(97));
				result = StringUtil.bytesToHex(simpleTLVPackage.getValue(79));
			}
		}

		return result;
	}

    /**
     * findAid tries these entries in this order and returns the first one that passes. The entry
     * 636F6D2E6101 is a prefix of three others and sits before 636F6D2E610103, so a reply holding
     * that longer value is tested against the shorter entry first.
     */
    private String[] knownAids = new String[]{
            "9156000014010001",
            "535A542E57414C4C45542E454E56",
            "5943542E55534552",
            "636F6D2E610106",
            "636F6D2E610107",
            "636F6D2E6101",
            "636F6D2E610103",
            "325041592E5359532E44444630311301",
            "A00000000386980701", };

    /**
     * Returns one entry of knownAids found in the card's reply, or an empty string. Calling
     * stopOperation before startOperation closes any session still open before a fresh one begins.
     * Every return path closes the session.
     */
    final String readCardNumber() {

        watchController.stopOperation();
        watchController.startOperation();

        String selectCmd = "00A4040009A00000015143525300";
        byte[] senddata = StringUtil.hexToBytes(selectCmd);
        byte[] result = watchController.processData(senddata);

        String response = StringUtil.bytesToHex(result);
        // A reply is judged by its last four hex characters, the status word, and the select must
        // end in 9000.
        boolean isSelectSuccess = !StringUtil.isEmpty(response)
                &&
                "9000".equals(response.substring(response.length() - 4, response.length()));
        if (!isSelectSuccess) {
            LogUtil.logMessage(logTag);
            watchController.stopOperation();
            return "";
        }
        // First listing request. A reply ending 9000 is complete, 6310 means more parts follow,
        // and any other status gives an empty result.
        String record = "80F24000024F00";
        senddata = StringUtil.hexToBytes(record);
        result = watchController.processData(senddata);
        String recordString = StringUtil.bytesToHex(result);
        if (StringUtil.isEmpty(recordString)
                ||
                !("9000".equals(recordString.substring(recordString.length() - 4, recordString.length())) ||
                        "6310".equals(recordString.substring(recordString.length() - 4, recordString.length())))) {
            LogUtil.logMessage(logTag);
            watchController.stopOperation();
            return "";
        }

        // On 9000 the single reply is searched, and if no known entry is found the method falls
        // through to the empty result at the end.
        if ("9000".equals(recordString.substring(recordString.length() - 4, recordString.length()))) {
            if (StringUtil.isNotEmpty(findAid(result))) {
                watchController.stopOperation();
                return findAid(result);
            }
        } else {
            if (!"6310".equals(recordString.substring(recordString.length() - 4,
                    recordString.length())))
                if (!StringUtil.isNotEmpty(recordString)
                        ||
                        !"9000".equals(recordString.substring(recordString.length() - 4, recordString.length()))
                        ||
                        !StringUtil.isNotEmpty(findAid(result))) {
                    watchController.stopOperation();
                    return "";
                } else {
                    watchController.stopOperation();
                    return findAid(result);
                }
            // On 6310 the first part is searched before any further part is requested.
            if (StringUtil.isNotEmpty(findAid(result))) {
                watchController.stopOperation();
                return findAid(result);
            }
            // Keeps asking for the next part with the follow-up command while the status stays
            // 6310, and returns the first known entry found in any part. Once a part ends with
            // another status and holds none, the result is empty.
            while ("6310".equals(recordString.substring(recordString.length() - 4, recordString.length()))) {
                record = "80F24001024F00";
                result = watchController.processData(StringUtil.hexToBytes(record));
                recordString = StringUtil.bytesToHex(result);
                if (StringUtil.isNotEmpty(findAid(result))) {
                    watchController.stopOperation();
                    return findAid(result);
                }
            }
        }
        watchController.stopOperation();
        return "";
    }

    /**
     * Sends one command in its own session. It returns the full reply hex, status word included,
     * when the reply ends in 9000, and an empty string otherwise.
     */
    final String readCardInfo() {
        watchController.startOperation();
        String selectCmd = "80CA004100";
        byte[] senddata = StringUtil.hexToBytes(selectCmd);
        byte[] result = watchController.processData(senddata);
        String stringResq = StringUtil.bytesToHex(result);
        if (StringUtil.isEmpty(stringResq)
                ||
                !"9000".equals(stringResq.substring(stringResq.length() - 4, stringResq.length()))) {
            LogUtil.logMessage(logTag);
            watchController.stopOperation();
            return "";
        }
        watchController.stopOperation();
        return stringResq;
    }

    /**
     * Uppercases the reply hex and, for each entry in order, takes the text after its first
     * occurrence. It needs at least 10 characters there, with characters 6 to 9 equal to 0701.
     * Example: a reply of XX, then the entry, then 112233070199 gives split[1] = 112233070199,
     * whose characters 6 to 9 are 0701, so that entry is returned. An entry at the very end of the
     * reply leaves a one-element array and no match.
     */
    private String findAid(byte[] resq) {
        String reqString = StringUtil.bytesToHex(resq).toUpperCase();

        for (int i = 0, aidLength = knownAids.length; i < aidLength; i++) {
            if (reqString.contains(knownAids[i])) {

                String[] split = reqString.split(knownAids[i]);
                if (split.length > 1 && split[1].length() >= 10 && split[1].substring(6, 10).equals("0701")) {
                    return knownAids[i];
                }
            }
        }
        return "";
    }

    /**
     * Writes aid as a TLV with the command header 80F00101 after a select, and returns true only
     * when both replies end in 9000. An empty aid returns false without opening a session, and
     * every failure closes the session first.
     */
    boolean writeTlvAid(String aid) {
        boolean state = false;
        if (!StringUtil.isEmpty(aid)) {
            watchController.startOperation();
            String selectCmd = "00A4040009A00000015143525300";
            byte[] senddata = StringUtil.hexToBytes(selectCmd);
            byte[] result = watchController.processData(senddata);
            String resqString = StringUtil.bytesToHex(result);

            boolean isValid = !StringUtil.isEmpty(resqString)
                    &&
                    "9000".equals(resqString.substring(resqString.length() - 4, resqString.length()));
            if (!isValid) {
                watchController.stopOperation();
                return state;
            }

            // Example: aid A00000000386980701 is 18 characters, so 9 bytes and length 09, and the
            // TLV is 4F09 plus the aid. That TLV is 11 bytes, giving Lc 0b and the command
            // 80F001010b4F09A00000000386980701. Only one-digit lengths are padded, so more than
            // 255 bytes would give three hex digits.
            int lenthHexInt = aid.length() / 2;
            String lenthHexString = Integer.toHexString(lenthHexInt);
            if (lenthHexString.length() == 1) {
                lenthHexString = "0" + lenthHexString;
            }
            String defaultAid = "4F" + lenthHexString + aid;

            int defaultlenthHexInt = defaultAid.length() / 2;
            String defaultlenthHexString =
                    Integer.toHexString(defaultlenthHexInt);
            if (defaultlenthHexString.length() == 1) {
                defaultlenthHexString = "0" + defaultlenthHexString;
            }
            String data = "80F00101" + defaultlenthHexString + defaultAid;
            byte[] cmd = StringUtil.hexToBytes(data);
            result = watchController.processData(cmd);
            resqString = StringUtil.bytesToHex(result);
            if (StringUtil.isEmpty(resqString)
                    ||
                    !"9000".equals(resqString.substring(resqString.length() - 4, resqString.length()))) {
                watchController.stopOperation();
                return false;
            }
            watchController.stopOperation();
            state = true;
        }
        return state;
    }

    /**
     * Returns true only when every step ends in 9000: the select, then queryTlv for currentAid
     * when currentAid is non-empty, then queryTlvAlt for resultAid. An empty resultAid returns
     * false without opening a session, and each failure closes the session before returning.
     */
    boolean authenticate(String currentAid, String resultAid,
                                 boolean isCheckCardAid) {
        String selectResult;
        boolean state = false;
        if (!StringUtil.isEmpty(resultAid)) {
            watchController.startOperation();
            String selectCmd = "00A4040009A00000015143525300";
            byte[] senddata = StringUtil.hexToBytes(selectCmd);
            byte[] result = watchController.processData(senddata);
            selectResult = StringUtil.bytesToHex(result);

            boolean isValid = !StringUtil.isEmpty(selectResult)
                    &&
                    "9000".equals(selectResult.substring(selectResult.length() - 4, selectResult.length()));
            if (!isValid) {
                watchController.stopOperation();
                return state;
            }
            if (!StringUtil.isEmpty(currentAid)) {
                selectResult = queryTlv(currentAid);
                if (StringUtil.isEmpty(selectResult)
                        ||
                        !"9000".equals(selectResult.substring(selectResult.length() - 4, selectResult.length()))) {
                    watchController.stopOperation();
                    return state;
                }
            }
            String data = queryTlvAlt(resultAid);
            if (StringUtil.isEmpty(data)
                    ||
                    !"9000".equals(data.substring(data.length() - 4, data.length()))) {
                watchController.stopOperation();
                return state;
            }
            // when the card reports no default AID, write the result AID again
            if (isCheckCardAid) {
                // readDefaultAid opens and closes its own session, so the session is reopened and
                // the select resent before the two follow-up commands; the reply to that select is
                // not checked.
                String carAid = readDefaultAid();
                if (StringUtil.isEmpty(carAid)) {
                    watchController.startOperation();
                    watchController.processData(StringUtil.hexToBytes(selectCmd));
                    String s1 = queryTlv(resultAid);
                    if (StringUtil.isEmpty(s1)
                            ||
                            !"9000".equals(s1.substring(s1.length() - 4, s1.length()))) {
                        watchController.stopOperation();
                        return state;
                    }
                    String data1 = queryTlvAlt(resultAid);
                    if (StringUtil.isEmpty(data1)
                            ||
                            !"9000".equals(data1.substring(data1.length() - 4,
                                    data1.length()))) {
                        watchController.stopOperation();
                        return state;
                    }
                }
            }
            watchController.stopOperation();
            state = true;
        }
        return state;
    }

    /**
     * Builds 80F00100, then Lc, then 4F, the key length and the key, with the same length
     * arithmetic as writeTlvAid. It returns the raw reply hex with its status word and neither
     * opens nor closes a session, so callers must already hold one.
     */
    private String queryTlv(String key) {
        int length = key.length() / 2;
        String valueLength = Integer.toHexString(length);
        if (valueLength.length() == 1)
            valueLength = "0" + valueLength;
        String tlv = "4F" + valueLength + key;
        int keyLength = tlv.length() / 2;
        String data = Integer.toHexString(keyLength);
        if (data.length() == 1)
            data = "0" + data;
        String cmd = "80F00100" + data + tlv;
        byte[] cmdByte = StringUtil.hexToBytes(cmd);
        byte[] result = watchController.processData(cmdByte);
        return StringUtil.bytesToHex(result);
    }

    /**
     * Same as queryTlv except that the fourth header byte is 01 instead of 00, which matches the
     * command writeTlvAid sends.
     */
    String queryTlvAlt(String key) {
        int length = key.length() / 2;
        String valueLength = Integer.toHexString(length);
        if (valueLength.length() == 1)
            valueLength = "0" + valueLength;
        String tlv = "4F" + valueLength + key;
        int keyLength = tlv.length() / 2;
        String data = Integer.toHexString(keyLength);
        if (data.length() == 1)
            data = "0" + data;
        String cmd = "80F00101" + data + tlv;
        byte[] cmdByte = StringUtil.hexToBytes(cmd);
        byte[] result = watchController.processData(cmdByte);
        return StringUtil.bytesToHex(result);
    }

    public final void queueJsonArray(JSONArray commands, ExecutingHandler handler)
	{
        DeviceExecutorQueue.getInstance().execute(new PadExecuteApdu(this, handler, commands));
    }

    public final void queueOpII(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new GetSim2AccountTask(this, handler));
    }

    public final void queueOpJJ(ExecutingHandler handler) {
        DeviceExecutorQueue.getInstance().execute(new ObtainUserPrivateDataTask(this, handler));
    }

    /**
     * 连接状态
     */
    public enum DeviceConnectState {
    	/**
    	 * 未连接
    	 */
    	STATE_NONE,

    	/**
    	 * 搜索中
    	 */
    	STATE_SEARCH,

    	/**
    	 * 搜索完成
    	 */
    	STATE_SEARCH_DONE,

    	/**
    	 * 连接中
    	 */
    	STATE_CONNECTING,

    	/**
    	 * 已经连接
    	 */
    	STATE_CONNECTED,

    	/**
    	 * 获取KSN,公钥阶段
    	 */
    	STATE_FETCH_KSN,

    	/**
    	 * 获取AID I/O中
    	 */
    	STATE_FETCH_SE,

    	/**
    	 * 鉴权
    	 */
    	STATE_AUTHORITY,

    	/**
    	 * OTA 中
    	 */
    	STATE_OTA,

    }

    /**
     * Reports only whether startOperation threw; false means the exception was printed and
     * swallowed.
     */
    public final boolean powerOn() {
        boolean result = false;
        try {
            watchController.startOperation();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuilder(" powrOn failed ").append(e.getMessage());
            LogUtil.log();
            result = false;
        }
        return result;
    }

    /**
     * Closes the session, printing and swallowing any exception the controller throws.
     */
    public final void powerOff() {
        try {
            watchController.stopOperation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the string to the controller's setUserId and does nothing else.
     */
    public final void sendCommand(String cmd) {
        watchController.setUserId(cmd);
    }

    /**
     * Builds a screen-bright wake lock with ON_AFTER_RELEASE, tagged with logTag, but does not
     * acquire it; the caller owns acquire and release.
     */
    static PowerManager.WakeLock createWakeLock() {
        final PowerManager powerManager = (PowerManager) ApplicationEx.getInstance().getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock =
                powerManager
                        .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                | PowerManager.ON_AFTER_RELEASE, logTag);
        return wakeLock;
    }

    /**
     * A null handler drops the result silently, so callers that need no answer may pass null.
     * Otherwise a ResponseTask is posted to mainHandler and runs after this method returns.
     */
    void postResult(ExecutingHandler handler, Object result) {
        if (handler == null)
            return;
        mainHandler.post(new ResponseTask(this, handler, result));
    }

    /**
     * Same null rule and posting as postResult; postError and postFailure differ only in the task
     * type they post, ErrorResponseTask or FailureResponseTask.
     */
    public final void postError(ExecutingHandler handler, Exception e) {
        if (handler == null)
            return;
        mainHandler.post(new ErrorResponseTask(this, handler, e));
    }

    public final void postFailure(ExecutingHandler handler, Exception e) {
        if (handler == null)
            return;
        mainHandler.post(new FailureResponseTask(this, handler, e));
    }

    /**
     * Apart from onDisconnected, the listener callbacks here are empty, so events such as
     * onConnected or onConnectFailed change no state in this class.
     */
    @Override
    public final void onWaitingForCard() {

    }

    @Override
    public final void onCardInserted() {

    }

    @Override
    public final void onCardRemoved() {

    }

    @Override
    public final void onTimeout() {

    }

    @Override
    public final void onCanceled() {

    }

    @Override
    public final void onConnected() {

    }

    @Override
    public final void onConnectFailed() {

    }

    /**
     * Sets STATE_NONE before broadcasting, so receivers that query getConnectState see the new
     * state. The firmware update is cancelled directly and again through stopFirmwareUpdate, and
     * cached state is cleared before the controller is told to disconnect.
     */
    @Override
    public final void onDisconnected() {
        connectState = DeviceConnectState.STATE_NONE;
        sendAction("com.fenvetix.cardwath.apduexecutor.action.auto_disconnected");
        FirmwareUpdateManager.getInstance().cancelUpdate();
        device = null;
        resetState();
        stopFirmwareUpdate();
        watchController.disconnect();
    }

    @Override
    public final void onDeviceReady() {

    }

    @Override
    public final void onDeviceBusy() {

    }

    @Override
    public final void onDeviceIdle() {

    }

    @Override
    public final void onEmvFinished(boolean success, LKLICCardInfo cardInfo) {

    }

    @Override
    public final void onCardInfo(LKLICCardInfo cardInfo) {

    }

    @Override
    public final void onPowerDown() {

    }

    @Override
    public final void onBatteryState(int state, String bat) {

    }

    @Override
    public final void onMessage(String message) {

    }

    @Override
    public final void onSwipeResult(String ksn, String trackData, String randomNumber, int track1Length,
            int track2Length, int track3Length, String maskedPan, String expiryDate, String serviceCode,
            String holderName) {
    }

    @Override
    public final void onDeviceInfo(String pinBlock, String ksn, int length) {
    }

    @Override
    public final void onDecodeResult(LKLDecodeResult result) {
    }

}
