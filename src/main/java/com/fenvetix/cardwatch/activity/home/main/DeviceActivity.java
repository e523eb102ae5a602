/*
 * Screen for the watch device: it shows the connection state with a spinning ring, draws the
 * battery level once connected, and runs firmware and app updates. Connection broadcasts reach
 * refreshConnectState, which picks a searching, connecting, connected or disconnected view. The
 * connected view queues a battery query, and the first finished battery draw either starts a
 * pending update or prompts for one. A watch update downloads the file on a worker thread, then
 * through message 75 sends it to the watch: directly for B3, or after upgrade mode and a rescan
 * for B1, B2 and B1S. Worker threads and callbacks share state through package fields and report
 * back as numbered handler messages.
 */
package com.fenvetix.cardwatch.activity.home.main;

import static com.fenvetix.platform.device.DeviceManger.DeviceConnectState.STATE_CONNECTED;
import static com.fenvetix.platform.device.DeviceManger.DeviceConnectState.STATE_CONNECTING;
import static com.fenvetix.platform.device.DeviceManger.DeviceConnectState.STATE_FETCH_KSN;
import static com.fenvetix.platform.device.DeviceManger.DeviceConnectState.STATE_NONE;
import static com.fenvetix.platform.device.DeviceManger.DeviceConnectState.STATE_SEARCH;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.home.DeviceCommonUseSettingActivity;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.cardwatch.common.LinkWatchManager;
import com.fenvetix.library.util.FileUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.EventTraceManager;
import com.fenvetix.platform.common.FirmwareUpdateManager;
import com.fenvetix.platform.common.LinkStatusManager;
import com.fenvetix.platform.common.LinkStatusManager.LINK_STATUS;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.DeviceStateChangedReceiver;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.platform.watch.adapter.WatchType;
import com.fenvetix.ui.component.CircleProgressView;
import com.fenvetix.ui.component.LabelItemView;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.ProgressBarDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceActivity extends AppBaseActivity
		implements
			Handler.Callback,
			View.OnClickListener {
	private TextView deviceNameText;
	private ImageView backButton;

	public CircleProgressView progressView;
	public LinearLayout progressLayout;
	public TextView statusText;
	private TextView progressText;

	private LabelItemView bluetoothItem;
	private LabelItemView commonUseItem;
	private LabelItemView updateItem;
	private LabelItemView unbindItem;
	private LabelItemView aboutItem;

	/**
	 * The four items that are enabled and disabled together; bluetoothItem is left out, so it
	 * stays clickable while the others are greyed out.
	 */
	private List<LabelItemView> labelItems;

	/**
	 * Set when the system Bluetooth enable request is launched, cleared by openDeviceSelect.
	 */
	public boolean bluetoothEnableRequested = false;
	/**
	 * Spinner angle counter: reset by startProgressTimer, advanced by CircularViewTickTask on the
	 * timer thread and by the message 72 loop.
	 */
	int tickCount = 0;
	/**
	 * Battery level being animated; message 71 keeps polling until progressView reports this
	 * value.
	 */
	int lastProgress = 0;

	/**
	 * accentColor and doneColor load the same resource; doneColor colors the battery ring.
	 */
	private int accentColor;
	int doneColor;
	private int idleColor;

	private Device connectedDevice;
	private DeviceActivity$WatchStateChangeReceiver stateReceiver;

	private List<Device> devices;
	private boolean notConnected = false;
	/**
	 * Start an update without prompting: set from HomeActivity.directUpdating or the
	 * isDirectUpdate extra, consumed once when the first battery draw completes.
	 */
	boolean autoUpdate = false;
	/**
	 * Firmware URL read by FirmwareDownloadTask; filled by showUpdatePrompt and startPendingUpdate
	 * for update type 0, emptied before a manual check.
	 */
	String downloadUrl = "";
	/**
	 * Spinner timer, null while stopped; startProgressTimer never creates a second one while this
	 * is set.
	 */
	Timer progressTimer;
	Resources resources;
	/**
	 * Shared update progress from 0 to 1 shown in the progress dialog. For B3 the download fills
	 * 0–0.3, the transfer 0.3–0.8 and the finishing steps 0.8–1.0. For other watches the download
	 * fills 0–0.4 and the transfer 0.4–1.0.
	 */
	double progress = 0;
	/**
	 * Local firmware file path set by prepareDownloadFile and sent to the watch by startB3Update.
	 */
	private String downloadPath = "";
	/**
	 * Raised by the progress dialog button or message 77; FirmwareDownloadTask clears it at start
	 * and stops after the next chunk when it is set.
	 */
	boolean downloadCancelled = false;
	/**
	 * True while the watch transfer runs; refreshConnectState ignores connection broadcasts
	 * meanwhile, so they don't redraw the connection state.
	 */
	boolean updating = false;
	ProgressBarDialog progressDialog;
	/**
	 * Lets only the first finished battery draw trigger the update step; later draws only refresh
	 * the number.
	 */
	private boolean initialCheck = true;
	/**
	 * Guards the legacy rescan so only the first of onDeviceFound and onSearchComplete starts the
	 * transfer; reset when the update fails to start or succeeds.
	 */
	boolean connectHandled = false;
	/**
	 * Address given to the transfer: the device's own for B3, with the last byte incremented for
	 * B1, B2 and B1S.
	 */
	String deviceAddress;
	/**
	 * Bound to this Handler.Callback, so every message sent to it is handled by handleMessage on
	 * the thread that created the activity.
	 */
	Handler handler = new Handler(this);
	private Device currentDevice;
	/**
	 * -1 means nothing pending; 0 takes the watch-update branch (watch titles, clearWatchUpdate),
	 * 1 the app-update branch (app titles, clearAppUpdate).
	 */
	int updateType = -1;
	boolean updateAvailable = false;

	private AlertDialog unbindDialog;
	private AlertDialog firmwareDialog;
	private Date firstDate;

	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();

	/**
	 * Chosen in downloadFirmwareAsync before the download thread starts, because that thread's
	 * progress formula reads it.
	 */
	boolean isB3Watch = false;

	/**
	 * Message codes for handleMessage. Helper classes send 71, 73, 74, 75, 76, 77 and 79 as raw
	 * numbers, so a value changed here must be changed there too.
	 */
	private static final int REFRESH_CIRCULAR_VIEW = 71;
	private static final int START_UPDATE_BY_B1B2 = 72;
	private static final int UPDATE_CIRCULAR_VIEW = 73;
	private static final int B3TO100_HANDLER_MSG = 74;
	private static final int UPDATE_FIRMWAREPKG = 75;
	private static final int UPDATE_FIRMWARE_FAILED = 76;
	private static final int DOWN_FIRMWARE_FAILED = 77;
	private static final int UPDATE_FIRMWARE_SUCCESS = 79;
	/**
	 * Keeps a second update prompt from stacking on a shown one; UpdatePromptDelegate clears it on
	 * cancel or confirm.
	 */
	boolean dialogShown = false;

	// Entry points for the callback classes, which cannot reach the private members
	static File callPrepareDownloadFile(DeviceActivity activity, String url) {
		return activity.prepareDownloadFile(url);
	}

	static void callDownloadFirmware(DeviceActivity activity, String url,
			String filePath, boolean isShowProgress) {
		activity.downloadFirmware(url, filePath, isShowProgress);
	}

	static void callApplyPendingUpdate(DeviceActivity activity, int updateType) {
		activity.applyPendingUpdate(updateType);
	}

	/**
	 * Order matters: views and resources must exist before initDeviceList puts the items into
	 * labelItems, and that list must exist before checkInitialState enables or disables them.
	 */
	@Override
	protected final void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.device_activity);
		hideNavigationBar();
		resources = ApplicationEx.getInstance().getResources();
		deviceNameText = (TextView) findViewById(R.id.deviceNameText);
		backButton = (ImageView) findViewById(R.id.actionBarLeftButton);
		TextView titleText = (TextView) findViewById(R.id.actionBarTitle);
		progressView = (CircleProgressView) findViewById(R.id.progressBar);
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		statusText = (TextView) findViewById(R.id.statusText);
		progressText = (TextView) findViewById(R.id.progressText);
		bluetoothItem = (LabelItemView) findViewById(R.id.bluetoothItem);
		commonUseItem = (LabelItemView) findViewById(R.id.commonUseItem);
		aboutItem = (LabelItemView) findViewById(R.id.aboutItem);
		updateItem = (LabelItemView) findViewById(R.id.updateItem);
		unbindItem = (LabelItemView) findViewById(R.id.unbindItem);
		progressView.setTextVisible(false);

        // The static flag is consumed here so later openings of this screen don't auto-update.
        if(HomeActivity.directUpdating){
            autoUpdate = true;
            HomeActivity.directUpdating = false;
        }

		this.backButton.setImageResource(R.drawable.nav_back);

		titleText.setText(R.string.device_activity_text_13);

		Typeface mTypeFace = Typeface.createFromAsset(this.getAssets(),
				"fonts/AvenirNextLTPro-Regular.ttf");

		progressText.setTypeface(mTypeFace);

		this.backButton.setOnClickListener(this);
		this.bluetoothItem.setOnClickListener(this);
		this.commonUseItem.setOnClickListener(this);
		this.updateItem.setOnClickListener(this);
		this.unbindItem.setOnClickListener(this);
		this.aboutItem.setOnClickListener(this);

		registerStateReceiver();
		initDeviceList();

		if (getIntent().getBooleanExtra("isDirectUpdate", false)) {
			this.autoUpdate = true;
		}

		// The return value is dropped; the call is made for its effect on the update tip and
		// updateAvailable.
		checkInitialState();
		this.checkFirmwareUpdate();

	}

	/**
	 * Unregisters the receiver and stops the spinner timer and the self-repeating messages 71, 72
	 * and 73, so these loops end with the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterStateReceiver();
		handler.removeMessages(REFRESH_CIRCULAR_VIEW);
		handler.removeMessages(START_UPDATE_BY_B1B2);
		handler.removeMessages(UPDATE_CIRCULAR_VIEW);
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	/**
	 * Loads the ring colors, copies the stored devices, and groups the setting items for
	 * enableLabelItems and disableLabelItems.
	 */
	private void initDeviceList() {
		accentColor = resources.getColor(R.color.device_activity_color_1);
		doneColor = resources.getColor(R.color.device_activity_color_1);
		idleColor = resources.getColor(R.color.device_activity_color_2);

		devices = new ArrayList<Device>();
		devices.clear();
		DeviceDao.getInstance().getDevices();
		devices.addAll(DeviceDao.getInstance().getDevices());

		labelItems = new ArrayList<LabelItemView>();
		labelItems.add(commonUseItem);
		labelItems.add(updateItem);
		labelItems.add(unbindItem);
		labelItems.add(aboutItem);
	}

	/**
	 * Unlike disableLabelItems this has no null check, so it must not run before initDeviceList.
	 */
	public final void enableLabelItems() {
		for (int i = 0; i < labelItems.size(); i++) {
			this.labelItems.get(i).setLabelColor(
					resources.getColor(R.color.device_common_use_setting_activity_color_1));
			this.labelItems.get(i).setEnabled(true);
		}
	}

	/**
	 * The null checks let this run before initDeviceList; it also hides the update tip, which
	 * checkFirmwareUpdate can show again.
	 */
	private void disableLabelItems() {
		for (int i = 0; labelItems != null && i < labelItems.size(); i++) {
			this.labelItems.get(i).setLabelColor(
					resources.getColor(R.color.device_common_use_setting_activity_color_2));
			this.labelItems.get(i).setEnabled(false);
		}
		if (updateItem != null)
			updateItem.setTipVisibility(View.GONE);
	}

	/**
	 * The query result arrives later at BatteryLevelHandler, after showConnectedState has greyed
	 * the items and started the spinner; when disconnected nothing is queued.
	 */
	private void connectToWatch() {

		if (DeviceManger.getInstance().isConnected()) {
			DeviceManger.getInstance().queueOpC(new BatteryLevelHandler(this));
		}
	}

	public final void showConnectedState() {
		bluetoothItem.setLabelText(R.string.device_activity_text_14);

		notConnected = false;
		connectToWatch();
		disableLabelItems();

		progressView.setColors(new int[]{});
		progressView.setAngles(60, tickCount);

		statusText.setText(resources
				.getText(R.string.device_activity_text_15));
		progressLayout.setVisibility(View.GONE);
		startProgressTimer();

	}

	/**
	 * Acts only when the watch is really disconnected; the ring reset is posted 10 ms later
	 * through the handler.
	 */
	private void showDisconnectedState() {
		if (!DeviceManger.getInstance().isConnected()) {

			disableLabelItems();

			if (progressTimer != null) {
				progressTimer.cancel();
				progressTimer = null;
			}

			DeviceActivity.this.handler.postDelayed(new ShowDisconnectedTask(this), 10);
		}
	}

	/**
	 * The searching and connecting views differ only in the status text; both grey the items and
	 * start the spinner.
	 */
	public final void showConnectingState() {
		disableLabelItems();

		progressView.setColors(new int[]{});
		progressView.setAngles(60, tickCount);

		statusText.setText(resources
				.getText(R.string.device_activity_text_16));
		progressLayout.setVisibility(View.GONE);
		startProgressTimer();

	}

	public final void showSearchingState() {

		disableLabelItems();

		progressView.setColors(new int[]{});
		progressView.setAngles(60, tickCount);

		statusText.setText(resources
				.getText(R.string.device_activity_text_17));
		progressLayout.setVisibility(View.GONE);
		startProgressTimer();

	}

	/**
	 * tickCount is reset on every call, restarting the spin angle even when the timer already
	 * runs; a new timer fires every 5 ms starting now.
	 */
	private void startProgressTimer() {

		tickCount = 0;

		if (progressTimer == null) {

			progressTimer = new Timer();

			progressTimer.schedule(new CircularViewTickTask(this), 0, 5);
		}
	}

	/**
	 * Ignored during an update. When connected, STATE_CONNECTED or an idle queue shows the
	 * connected view; otherwise the busy text is shown and a battery query is queued without
	 * starting the spinner. When disconnected, SEARCH or FETCH_KSN shows searching, CONNECTING
	 * shows connecting, and any other state shows the disconnected view.
	 */
	public final void refreshConnectState() {
		if (updating) {
			return;
		}
		if (DeviceManger.getInstance().isConnected()) {
			bluetoothItem.setLabelText(R.string.device_activity_text_14);
			notConnected = false;

			if (DeviceManger.getInstance().getConnectState() == STATE_CONNECTED) {
				showConnectedState();
			} else {
				DeviceManger.getInstance();
				if (DeviceManger.isQueueIdle()) {
					showConnectedState();
				} else {
					statusText.setText(resources
							.getText(R.string.device_activity_text_18));
					disableLabelItems();
					connectToWatch();

				}
			}

		} else { // 未连接
			bluetoothItem.setLabelText(R.string.device_activity_text_19);
			notConnected = true;

			if (DeviceManger.getInstance().getConnectState() == STATE_SEARCH
					|| DeviceManger.getInstance().getConnectState() == STATE_FETCH_KSN) {
				showSearchingState();
			} else if (DeviceManger.getInstance().getConnectState() == STATE_CONNECTING) {
				showConnectingState();
			} else {
				showDisconnectedState();

			}

		}
	}

	/**
	 * Stores the connected watch's serial as defaultDeviceSN, lets refreshConnectState pick the
	 * view, and resets the update state after that.
	 */
	private void checkInitialState() {

		if (DeviceManger.getInstance().getConnectState() == STATE_NONE) {
			showDisconnectedState();
		} else if (DeviceManger.getInstance().getConnectState() == STATE_CONNECTED) {
			connectedDevice = DeviceManger.getInstance().getDevice();
			if (connectedDevice != null) {
				LklPreferences.getInstance().setString("defaultDeviceSN",
						connectedDevice.getSn());
			}
		}

		refreshConnectState();
		progress = 0;
		downloadCancelled = false;
		connectHandled = false;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.commonUseItem :
				Intent commonUseIntent = new Intent(DeviceActivity.this,
						DeviceCommonUseSettingActivity.class);
				startActivity(commonUseIntent);
				break;

			case R.id.unbindItem :
				// Only a linked watch can be unbound; otherwise a toast explains.
				LinkWatchManager.getInstance();
				if (LinkWatchManager.isLinked()) {
					showUnbindDialog();
				} else {
					ToastUtil.show(DeviceActivity.this,
							R.string.device_activity_text_20);
				}

				break;
			case R.id.bluetoothItem :
				// Refused while either manager reports connecting. With Bluetooth off, the system
				// enable request is launched instead of the device screen; with no adapter nothing
				// happens.
				if (LinkStatusManager.getInstance().getStatus() != LINK_STATUS.CONNECTING
						&& DeviceManger.getInstance().getConnectState() != STATE_CONNECTING) {

					if (bluetoothAdapter != null) {
						if (bluetoothAdapter.isEnabled()) {

							openDeviceSelect();
						} else {
							bluetoothEnableRequested = true;
							Intent intentOpenBluetooth = new Intent(
									BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivity(intentOpenBluetooth);
						}
					}

				} else {
					ToastUtil.show(DeviceActivity.this,
							R.string.device_activity_text_16);
				}
				break;

			case R.id.actionBarLeftButton :
				finish();
				break;

			case R.id.updateItem :
				// A known update prompts at once. Otherwise a one-shot callback is registered
				// before the check, so the result can reach this screen.
				if (checkFirmwareUpdate()) {
					showUpdatePrompt();
				} else {

					downloadUrl = "";
					final FirmwareUpdateManager manager = FirmwareUpdateManager
							.getInstance();
					manager.setCheckUpdateCallBack(new FirmwareCheckCallback(this, manager));
					FirmwareUpdateManager.getInstance().checkUpdate(DeviceActivity.this);
				}
				break;
			case R.id.aboutItem : {
				BusinessLauncher.getInstance().launch("aboutDevice");
			}
		}
	}

	/**
	 * A connected watch goes to the link guide, otherwise to device selection.
	 */
	private void openDeviceSelect() {
		bluetoothEnableRequested = false;
		if (DeviceManger.getInstance().isConnected()) {
			BusinessLauncher.getInstance().launchActivity(".activity.LinkGuide");
		} else {
			BusinessLauncher.getInstance().launchActivity(".activity.WatchDeviceSelect");
		}

	}

	/**
	 * 检查升级失败
	 */
	final void onCheckUpdateFailed() {
		// Also called when a check succeeds but finds no update. firstDate keeps only the time of
		// the first call.
		Date date = new Date(System.currentTimeMillis());
		if (firstDate == null) {
			firstDate = date;
		}
		ToastUtil.show(this, resources.getString(R.string.device_activity_text_21));
	}

	/**
	 * 检查升级
	 */
	final boolean checkFirmwareUpdate() {
		// A pending update counts only with a linked watch; otherwise the pending watch update is
		// cleared and the tip hidden.
		LinkWatchManager.getInstance();
		if (LinkWatchManager.isLinked()
				&& FirmwareUpdateManager.getInstance().hasUpdate()) {
			updateItem.setTipVisibility(View.VISIBLE);
			updateAvailable = true;
		} else {
			updateAvailable = false;
			updateItem.setTipVisibility(View.GONE);
			FirmwareUpdateManager.getInstance().clearWatchUpdate();

		}
		return updateAvailable;
	}

	/**
	 * Drops the link listener and restarts the link search; used after a successful update.
	 */
	private void resetLinkListener() {
		LinkWatchManager manager = LinkWatchManager.getInstance();
		manager.setLinkWatchListener((LinkWatchManager.LinkWatchListener) null);
		manager.startSearch((Context) this);
	}

	/**
	 * 弹出固件升级提示框
	 */
	final void showUpdatePrompt() {
		updateType = FirmwareUpdateManager.getInstance().getUpdateType();
		// Values other than 0 and 1 show nothing. Type 0 also fills downloadUrl for
		// FirmwareDownloadTask, and empty server texts fall back to resource strings.
		if (updateType == -1)
			return;

		if (updateType == 0) {

			String title = FirmwareUpdateManager.getInstance().getWatchUpdateTitle();
			String prompt = FirmwareUpdateManager.getInstance().getWatchUpdateMessage();
			if (StringUtil.isEmpty(title)) {
				title = this.getResources().getString(
						R.string.device_activity_text_22);
			}
			if (StringUtil.isEmpty(prompt)) {
				prompt = this.getResources().getString(
						R.string.device_activity_text_23);
			}
			downloadUrl = FirmwareUpdateManager.getInstance().getFirmwareUrl();
			this.showUpdateDialog(updateType, title, prompt);

		} else if (updateType == 1) {

			String title = FirmwareUpdateManager.getInstance().getAppUpdateTitle();
			String prompt = FirmwareUpdateManager.getInstance().getAppUpdateMessage();
			if (StringUtil.isEmpty(title)) {
				title = resources.getString(R.string.device_activity_text_24);
			}
			if (StringUtil.isEmpty(prompt)) {
				prompt = resources.getString(R.string.device_activity_text_25);
			}
            this.showUpdateDialog(updateType, title, prompt);

		}

	}

	/**
	 * Auto-update path: the same steps as confirming the prompt, without asking.
	 */
	private void startPendingUpdate() {
		updateType = FirmwareUpdateManager.getInstance().getUpdateType();
		if (updateType == 0) {
			downloadUrl = FirmwareUpdateManager.getInstance().getFirmwareUrl();
			showProgressDialog(updateType,
					resources.getString(R.string.device_activity_text_1),
					resources.getString(R.string.device_activity_text_2));
			downloadFirmwareAsync();

		} else if (1 == updateType) {
			showProgressDialog(updateType,
					resources.getString(R.string.device_activity_text_3),
					resources.getString(R.string.device_activity_text_4));
			downloadFirmware(FirmwareUpdateManager.getInstance().getPackageUrl(),
					FirmwareUpdateManager.getInstance().getPackagePath(), true);
		}
	}

	/**
	 * url 更新包的下载链接
	 * filePath 将文件保存至本地的路径
	 * isShowProgress 是否显示下载进度
	 */
	private void downloadFirmware(final String url, final String filePath,
			final boolean isShowProgress) {
		// With visible progress, DownloadProgressTask advances the dialog every 200 ms regardless
		// of the real download, which reports to UpdateFileDownloadHandler.
		if (isShowProgress) {
			progress = 0;
			new Handler().postDelayed(new DownloadProgressTask(this), 200);

		}

		DeviceManger.getInstance().downloadFile(url, filePath,
				new UpdateFileDownloadHandler(this, isShowProgress));

	}

	/**
	 * Stays silent when no watch is linked or while the unbind or progress dialog is up; button 0
	 * is cancel and button 1 confirm, both handled by UpdatePromptDelegate.
	 */
	private void showUpdateDialog(final int type, String title,
			String prompt) {
		// 手表未连接时不弹出固件升级弹框
		LinkWatchManager.getInstance();
		if (!LinkWatchManager.isLinked()) {
			return;
		}

		if (unbindDialog != null && unbindDialog.isVisible()) {
			return;
		}

		if (progressDialog != null && progressDialog.isVisible()) {
			return;
		}

		firmwareDialog = new AlertDialog();
		firmwareDialog.setLeftAligned();
		firmwareDialog.setTopTextColor(R.color.white);
		firmwareDialog.setTopMessage(title);
		firmwareDialog.setMiddleMessage(prompt);
		firmwareDialog.setButtonTexts(new String[]{
				resources.getString(R.string.button_cancel),
				resources.getString(R.string.device_activity_text_26)});
		firmwareDialog.setButtonColors(R.color.color_white_8c8fa3, 0);
		firmwareDialog
				.setDelegate(new UpdatePromptDelegate(this, type));

		LinkWatchManager.getInstance();
		// The link is checked again and dialogShown is set, so repeated calls show at most one
		// prompt until a button clears the flag.
		if (LinkWatchManager.isLinked() && !dialogShown) {
			dialogShown = true;
			firmwareDialog.showDialog(this.getSupportFragmentManager());
		}
	}

	/**
	 * 显示刷新固件进度框
	 */
	final void showProgressDialog(final int type, String title, String message) {
		// An already visible dialog is kept, along with its progress.
		if (progressDialog != null && progressDialog.isVisible()) {
			return;
		}

		progressDialog = new ProgressBarDialog();
		// For types 0 and 1 the passed texts are replaced by fixed resources; only other types use
		// the arguments.
		if (type == 0) {
			title = resources
					.getString(R.string.device_activity_text_1);
			message = resources
					.getString(R.string.device_activity_text_2);
		} else if (type == 1) {
			title = resources.getString(R.string.device_activity_text_3);
			message = resources.getString(R.string.device_activity_text_4);
		}
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		// Not cancelable; its button only sets downloadCancelled.
		progressDialog.setCancelable(false);
		progressDialog
				.setButtonCallback(new CancelDownloadCallback(this));
		progressDialog.showDialog(this.getSupportFragmentManager());
	}

	final void downloadFirmwareAsync() {

		WatchType watchType = DeviceManger.getInstance()
				.getWatchController().getWatchType();
		if (watchType != null && watchType == WatchType.FENVETIX_B3) {
			isB3Watch = true;
		} else {
			isB3Watch = false;
		}

		// The HTTP download runs on a new thread and reports back through messages 74, 75 and 77.
		Thread downloadFirmwareThread = new Thread(new FirmwareDownloadTask(this));
		downloadFirmwareThread.start();
	}

	/**
	 * Returns null for an empty URL or one without '/'. Example: .../fw/b3.bin is saved as
	 * appdata/b3.bin under external storage, or under the cache dir when none is available. A
	 * plain file named appdata is deleted to make the folder, an old copy of the target file is
	 * deleted, and downloadPath is set as a side effect.
	 */
	private File prepareDownloadFile(String url) {
		File downloadFile = null;

		if (!StringUtil.isEmpty(url) && url.contains("/")) {
			String dir = "";
			if (FileUtil.isExternalStorageAvailable()) {
				dir = FileUtil.getExternalStoragePath() + File.separator + "appdata";
			} else {
				dir = getApplicationContext().getCacheDir().getPath()
						+ File.separator + "appdata";
			}
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			downloadPath = dir + File.separator + fileName;

			File fileDir = new File(dir);
			if (!fileDir.exists() || !fileDir.isDirectory()) {
				if (fileDir.isFile()) {
					fileDir.delete();
				}
				fileDir.mkdirs();
			}

			downloadFile = new File(dir, fileName);
			if (downloadFile.exists()) {
				downloadFile.delete();
			}
		}
		return downloadFile;
	}

	/**
	 * Fills and closes the dialog, hides the tip and clears the finished update type in the
	 * manager.
	 */
	private void applyPendingUpdate(int updateType) {

		if (progressDialog != null) {
			progressDialog.setProgress(1.0);
			progressDialog.dismiss();
		}
		updateItem.setTipVisibility(View.GONE);
		if (updateType == 0) {
			FirmwareUpdateManager.getInstance().clearWatchUpdate();
		} else if (1 == updateType) {
			FirmwareUpdateManager.getInstance().clearAppUpdate();
		}
	}

	/**
	 * Reached through message 75 once the download ends. Without a device it closes the dialog and
	 * resets the flags. B1, B2 and B1S first enter upgrade mode and are rescanned under the
	 * incremented address; B3 gets the file directly.
	 */
	private void startUpdate() {
		currentDevice = DeviceManger.getInstance().getDevice();
		if (currentDevice == null) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			connectHandled = false;
			HomeActivity.alertShowing = false;
			ToastUtil.show(this, resources.getString(R.string.device_activity_text_5));
			return;
		}

		updating = true;
		WatchType watchType = DeviceManger.getInstance().getWatchController().getWatchType();
		switch (watchType) {
			case FENVETIX_B1 :
			case FENVETIX_B2 :
			case FENVETIX_B1S :
				deviceAddress = incrementMacAddress(currentDevice.getAddress());
				startLegacyUpdate();
				break;
			case FENVETIX_B3 :
				deviceAddress = currentDevice.getAddress();
				startB3Update();
				break;
			default :
				break;
		}

	}

	/**
	 * address +1 获取新的mac地址
	 */
	private static String incrementMacAddress(String address) {
		// Only six-part addresses are handled; anything else gives null. Examples:
		// AA:BB:CC:DD:EE:09 gives ...:0A, ...:0F gives ...:10, and ...:FF gives ...:00 with no
		// carry into the fifth byte. Only the last byte is upper-cased.
		String[] MacComponents = address.split(":");

		if (MacComponents.length != 6) {
			return null;
		}
		int endMacValue = Integer.parseInt(MacComponents[MacComponents.length
				- 1], 16) + 1;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < MacComponents.length - 1; i++) {
			sb.append(MacComponents[i]);
			sb.append(":");
		}

		if (endMacValue < 16) {
			sb.append("0").append(
					Integer.toHexString(endMacValue).toUpperCase());
		} else if (endMacValue == 256) {
			sb.append("00");
		} else {
			sb.append(Integer.toHexString(endMacValue).toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * Stops the service controller first, then asks the watch to enter upgrade mode;
	 * UpgradeModeHandler continues with the rescan.
	 */
	private void startLegacyUpdate() {
		if (ApplicationEx.getInstance().getServiceController() != null) {
			ApplicationEx.getInstance().getServiceController().stop();
		}

		DeviceManger.getInstance().enterUpgradeMode(new UpgradeModeHandler(this));

	}

	/**
	 * Called when the legacy rescan can't start; it resets the rescan guard and shows the
	 * disconnected view.
	 */
	final void onConnectFailed() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		connectHandled = false;
		HomeActivity.alertShowing = false;
		ToastUtil.show(DeviceActivity.this,
				resources.getString(R.string.device_activity_text_5));

		showDisconnectedState();

	}

	/**
	 * Removes a posted cancelTask from the handler; errors are only logged.
	 */
	private void cancelDownloadTimeout() {
		try {
			handler.removeCallbacks(cancelTask);
		} catch (Exception e) {
			e.getMessage();
			LogUtil.log();

		}

	}

	private Runnable cancelTask = new ReconnectIfUpdatingTask(this);

	/**
	 * ReconnectWatchHandler closes the progress dialog whatever the result.
	 */
	final void reconnectWatch() {

		DeviceManger.getInstance().fetchState(new ReconnectWatchHandler(this));

	}

	/**
	 * Also the final step of the B1, B2 and B1S path and the retry target of the error dialog; it
	 * sends downloadPath to deviceAddress and reports to B3UpdateHandler.
	 */
	final void startB3Update() {
		updating = true;
		DeviceManger.getInstance().queueStringPair(
				deviceAddress,
				downloadPath,
				new B3UpdateHandler(this));
	}

	/**
	 * Button 1 retries through UpdateErrorDialogDelegate.
	 */
	final void showUpdateErrorDialog() {
		AlertDialog errorDialog = new AlertDialog();

		errorDialog.setTopMessage(resources.getString(R.string.device_activity_text_27));
		errorDialog.setMiddleMessage(resources.getString(R.string.device_activity_text_28));
		errorDialog.setButtonTexts(new String[]{resources.getString(R.string.button_cancel), resources.getString(R.string.device_activity_text_29)});
		errorDialog.setButtonColors(R.color.color_white_8c8fa3, 0);
		errorDialog.setDelegate(new UpdateErrorDialogDelegate(this));
		errorDialog.showDialog(this.getSupportFragmentManager());
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
			case REFRESH_CIRCULAR_VIEW :
				// Shows the animated value and repeats every 100 ms until it equals lastProgress.
				// After that, on the first time only, it starts the pending update or shows the
				// prompt.
				progressText.setText(progressView.getProgress() + "");
				if (progressView.getProgress() != lastProgress) {
					handler.sendEmptyMessageDelayed(REFRESH_CIRCULAR_VIEW, 100);
				} else {

					if (initialCheck) {

						initialCheck = false;
						if (autoUpdate) {
							autoUpdate = false;
							this.startPendingUpdate();
						} else {
							this.showUpdatePrompt();
						}

					}
				}
				break;

			case START_UPDATE_BY_B1B2 :
				// Spins the ring every 2 ms with its own counter until onDestroy removes the
				// message.
				progressView
						.setAngles(
								60,
								msg.arg1);
				Message msgUpdate = handler.obtainMessage(START_UPDATE_BY_B1B2);
				msgUpdate.arg1 = tickCount++;
				handler.sendMessageDelayed(msgUpdate, 2);
				break;

			case UPDATE_CIRCULAR_VIEW :

				// Timer tick: the angle comes from CircularViewTickTask's counter.
				progressView.setAngles(60, msg.arg1);
				break;

			case B3TO100_HANDLER_MSG :

				// The exact comparison works because only onSuccess assigns the cap exactly;
				// downloads and partial transfers stay below it and only redraw. A B3 watch shows
				// the finishing text and starts the 0.01 steps a second later.
				double zhi = isB3Watch ? 0.8 : 1;
				if (progress == zhi) {
					if (!isB3Watch) {
						onUpdateSuccess();
					} else {
						if (progressDialog != null) {
							progressDialog.setMessage(resources
									.getString(R.string.device_activity_text_30));
						}
						handler.postDelayed(new B3UpdateFinishTask(this), 1000);

					}

				} else {
					if (progressDialog != null) {
						progressDialog.setProgress(progress);
					}
				}
				break;

			case UPDATE_FIRMWAREPKG :

				// Download done: switch the text and start the watch transfer.
				if (progressDialog != null) {
					progressDialog.setMessage(resources
							.getString(R.string.device_activity_text_6));
				}
				startUpdate();
				break;

			case UPDATE_FIRMWARE_SUCCESS :

				// Adds 0.01 per second until progress reaches 1; from 0.81 that takes about
				// nineteen more steps.
				if (progress >= 1) {
					onUpdateSuccess();
				} else {
					progressDialog.setProgress(progress);
					progress = (progress * 100 + 1) / 100;
					handler.sendEmptyMessageDelayed(UPDATE_FIRMWARE_SUCCESS, 1000);
				}
				break;

			case DOWN_FIRMWARE_FAILED :

				// Marks the download cancelled, closes the dialog and reports the failure.
				downloadCancelled = true;

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				StatisticManager.getInstance();
				StatisticManager.onEvent("Firmware_Download_Failed");

				ToastUtil.show(this, resources.getString(R.string.device_activity_text_31));
				break;

			case UPDATE_FIRMWARE_FAILED :

				// Sent by B3UpdateHandler and UpgradeModeHandler after they have closed the
				// dialog; here the timeout is dropped and the failure is logged and reported.
				cancelDownloadTimeout();
				StatisticManager.getInstance();
				StatisticManager.onEvent("Firmware_Update_Failed");

				reportUpdateFailure();
				break;
			default :
				break;

		}
		// Every message counts as handled.
		return true;
	}

	/**
	 * Clears the finished update, resets the flags so another update can start, and restarts the
	 * link search.
	 */
	private void onUpdateSuccess() {
		applyPendingUpdate(updateType);

		ToastUtil
				.show(
						DeviceActivity.this,
						resources.getString(R.string.device_activity_text_32));
		progress = 0;
		connectHandled = false;
		updateAvailable = false;

		HomeActivity.alertShowing = false;

		resetLinkListener();

		StatisticManager.getInstance();
		StatisticManager.onEvent("Firmware_Update_Success");
	}

	/**
	 * Sends one Firmware_Update_failed trace event; connectedDevice is only assigned in
	 * checkInitialState.
	 */
	private void reportUpdateFailure() {
		EventTraceManager.getInstance();
		JSONObject event = EventTraceManager.createEvent(connectedDevice, "Firmware_Update_failed",
				"", "", System.currentTimeMillis(),
				"EventTrace");

		JSONArray arrayEvent = new JSONArray();
		arrayEvent.put(event);

		EventTraceManager.getInstance().reportEvents(DeviceActivity.this,
				arrayEvent);
	}

	/**
	 * Called from the unbind dialog so no update prompt stays open behind it.
	 */
	final void dismissUpdateDialog() {
		if (firmwareDialog != null && firmwareDialog.isVisible()) {
			firmwareDialog.dismiss();
		}
	}

	/**
	 * Button 1 confirms through UnbindDialogDelegate.
	 */
	private void showUnbindDialog() {

		unbindDialog = new AlertDialog();
		unbindDialog
				.setTopMessage(resources.getString(R.string.device_activity_text_33));
		unbindDialog
				.setMiddleMessage(resources.getString(R.string.device_activity_text_34));
		unbindDialog.setButtonTexts(new String[]{
				resources.getString(R.string.button_cancel),
				resources.getString(R.string.device_activity_text_35)});
		unbindDialog.setButtonColors(R.color.color_white_8c8fa3,0);
		unbindDialog
				.setDelegate(new UnbindDialogDelegate(this));

		unbindDialog.showDialog(this.getSupportFragmentManager());

	}

	/**
	 * Reuses the receiver object on repeated calls; unregisterStateReceiver drops it in onDestroy.
	 */
	private void registerStateReceiver() {
		if (stateReceiver == null) {
			stateReceiver = new DeviceActivity$WatchStateChangeReceiver(this);
		}
		registerReceiver(stateReceiver,
				DeviceStateChangedReceiver.createFullFilter());
	}

	private void unregisterStateReceiver() {
		if (stateReceiver != null) {
			unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}
	}

}
