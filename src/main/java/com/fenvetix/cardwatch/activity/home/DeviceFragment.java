/*
 * Drives the device screen of the home activity: it shows the watch's link state in a circular
 * progress view with a list of setting items, and it runs the firmware update. refreshState,
 * called from onResume, picks one of the show methods from DeviceManger's connection state. The
 * searching, connecting and syncing states start a Timer whose ticks come back through handler as
 * arc frames, and requestPower later replaces that animation with the battery level. A firmware
 * update runs in this order: startFirmwareDownload streams the file on a worker thread into the
 * path from getFirmwareFile, MSG_START_UPGRADE calls startFirmwareUpgrade, and a scan match in
 * onDeviceFound calls sendFirmware. The worker thread and device callbacks share downloadProgress
 * and the upgrade flags with handleMessage, which turns them into dialog and toast updates.
 */
package com.fenvetix.cardwatch.activity.home;

import android.bluetooth.BluetoothDevice;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.common.LinkWatchManager;
import com.fenvetix.cardwatch.common.LinkWatchManager.LinkWatchListener;
import com.fenvetix.cardwatch.common.LinkWatchManager.SEARCH_LIST_STATUS;
import com.fenvetix.library.DebugConfig;
import com.fenvetix.library.util.FileUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.FirmwareUpdateManager;
import com.fenvetix.platform.common.LinkStatusManager;
import com.fenvetix.platform.common.LinkStatusManager.LINK_STATUS;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.DeviceManger.DeviceConnectState;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.component.CircleProgressView;
import com.fenvetix.ui.component.LabelItemView;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog.AlertDialogDelegate;
import com.fenvetix.ui.dialog.BaseDialog;
import com.fenvetix.ui.dialog.ProgressBarDialog;
import com.fenvetix.ui.dialog.ProgressBarDialog.ButtonCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Handler.Callback so that updates from the Timer thread and the download thread reach
 * views only through handleMessage. It is also the one click listener for the back view and all
 * nine label items.
 */
public class DeviceFragment extends Fragment implements Handler.Callback, View.OnClickListener {
    /**
     * Message codes dispatched by handleMessage. removeMessages matches on these values, so
     * onPause and the detached check depend on each code being distinct.
     */
    private static final int MSG_POWER_UPDATE = 71;
    private static final int MSG_SYNCING_UPDATE = 72;
    private static final int MSG_CONNECTING_UPDATE = 73;
    private static final int MSG_DOWNLOAD_UPDATE = 74;
    private static final int MSG_START_UPGRADE = 75;
    private static final int MSG_UPGRADE_FAIL = 76;
    private static final int MSG_DOWNLOAD_FAIL = 77;

    /**
     * Address the upgrade scan accepts. startFirmwareUpgrade sets it from nextMacAddress, and
     * onDeviceFound and sendFirmware read it.
     */
    String macAddress;
    int colorMid;
    public boolean fromHome = false;
    /**
     * Arc position counter. startTimer resets it to 0, and it is incremented on every Timer tick
     * and by the MSG_SYNCING_UPDATE loop.
     */
    int syncTick = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment. All delayed view updates and
     * cross-thread messages go through it.
     */
    Handler handler = new Handler(this);
    /**
     * Non-null only while a spinner is running. Each place that stops the spinner cancels the
     * timer and sets it back to null so startTimer can create a new one.
     */
    Timer timer;
    public CircleProgressView progressView;
    public LinearLayout powerLayout;
    public TextView promptText;
    private Device device;
    DeviceManger deviceManger;
    HomeActivity homeActivity;
    private TextView linkPrompt;
    private TextView powerText;
    private TextView backText;
    Resources resources;
    private int colorStart;
    private int colorEnd;
    private LabelItemView searchWatch;
    private LabelItemView notifySet;
    private LabelItemView alarmClockSet;
    private LabelItemView targetSet;
    private LabelItemView longsitNotify;
    private LabelItemView balanceNotify;
    private LabelItemView restoreFactorySet;
    private LabelItemView upgradeFirmware;
    private LabelItemView disconnectWatch;
    private List<Device> devices;
    /**
     * Items that are greyed out and re-enabled together. Position i here must match position i in
     * normalIcons and grayIcons. searchWatch is left out, so it stays usable while no watch is
     * connected.
     */
    private List<LabelItemView> itemViews;
    /**
     * 记录normal时与获取视图列表的对应关系
     */
    private int[] normalIcons = {R.drawable.watch_notify_set,
            R.drawable.watch_alarm_clock_set, R.drawable.watch_target_set,
            R.drawable.watch_logist_notify, R.drawable.watch_balance_notify,
            R.drawable.watch_restore_factory_set,
            R.drawable.watch_upgrade_firmware,
            R.drawable.watch_disconnect_watch};
    /**
     * Disabled-state icons, in the same order and of the same length as normalIcons and itemViews.
     * A shorter array would make disableItems throw ArrayIndexOutOfBoundsException.
     */
    private int[] grayIcons = {R.drawable.watch_notify_set_gray,
            R.drawable.watch_alarm_clock_set_gray,
            R.drawable.watch_target_set_gray,
            R.drawable.watch_logist_notify_gray,
            R.drawable.watch_balance_notify_gray,
            R.drawable.watch_restore_factory_set_gray,
            R.drawable.watch_upgrade_firmware_gray,
            R.drawable.watch_disconnect_watch_gray,};
    /**
     * Battery value last received from the watch. MSG_POWER_UPDATE keeps rescheduling itself until
     * the progress view's animated value reaches it.
     */
    int power = 0;
    String firmwareUrl = "";
    /**
     * Overall upgrade progress from 0 to 1. The download fills 0 to 0.4 and the transfer to the
     * watch fills 0.4 to 1. MSG_DOWNLOAD_UPDATE treats a value of exactly 1 as completion, and
     * sendFirmware's success callback sets that value.
     */
    double downloadProgress = 0;
    private long timeoutMillis = 10 * 1000;
    ProgressBarDialog progressDialog;
    /**
     * Local path of the downloaded file. getFirmwareFile records it as a side effect, and
     * sendFirmware later passes it to queueStringPair.
     */
    private String firmwarePath = "";
    /**
     * Set by the progress dialog's button or by a download failure. The download loop polls it
     * after each chunk, and the worker thread sets it back to false when it starts.
     */
    boolean downloadCancelled = false;
    /**
     * True from the moment startFirmwareUpgrade asks for upgrade mode until sendFirmware succeeds
     * or an upgrade step fails. timeoutTask acts only while it is set.
     */
    boolean upgradePending = false;
    /**
     * Set once the watch is found under macAddress, so repeated onDeviceFound calls start only one
     * transfer. It is cleared on completion, when device is null, and in onResume.
     */
    boolean upgrading = false;
    /**
     * Click count and start time of the current one-second window used by onUpgradeClicked.
     */
    private int upgradeClicks;
    private Date lastClickTime;
    private static final String FIRMWARE_VERSION_LABEL = "版本号";
    /**
     * When it runs with an upgrade still pending, it queues queueOpEE on the device and closes the
     * progress dialog however that operation ends. cancelTimeoutTask removes it from handler.
     */
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            if (upgradePending) {
                deviceManger.queueOpEE(new ExecutingHandler<Boolean>() {

                    @Override
                    public final void onSuccess(Device device, Boolean result) {
                        super.onSuccess(device, result);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public final void onError(Exception exception) {
                        super.onError(exception);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        }
    };

    /**
     * Applies each update to views on the handler's looper. While the fragment is detached or
     * hidden, it drops the queued power and syncing repeats and consumes the message without
     * touching views. Every path returns true, so every message counts as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (isDetached() || isHidden()) {
            handler.removeMessages(MSG_POWER_UPDATE);
            handler.removeMessages(MSG_SYNCING_UPDATE);
            return true;
        }

        switch (msg.what) {
            // Copies the animated progress into powerText every 100 ms until the view's progress
            // equals power, then stops. For example, with power 80 and the view at 65, it shows 65
            // and reschedules.
            case MSG_POWER_UPDATE:
                powerText.setText(progressView.getProgress() + "");
                if (progressView.getProgress() != power) {
                    handler.sendEmptyMessageDelayed(MSG_POWER_UPDATE, 100L);
                }else {
                    handler.removeMessages(MSG_POWER_UPDATE); // 刷新power状态结束
                }
                // Checked again on every tick because disableItems hides the update tip; this call
                // shows the tip again when an update is available.
                hasFirmwareUpdate();
                break;

            // A self-repeating arc animation that runs every 2 ms with a rising tick. It
            // reschedules itself each time, so only the removeMessages calls in onPause or in the
            // detached check end it.
            case MSG_SYNCING_UPDATE:
                progressView.setAngles(60, msg.arg1);
                Message syncingMessage = handler.obtainMessage(MSG_SYNCING_UPDATE);
                syncingMessage.arg1 = this.syncTick++;
                handler.sendMessageDelayed(syncingMessage, 2);
                break;

            // One frame of the Timer-driven spinner; the Timer thread supplies the tick in arg1.
            case MSG_CONNECTING_UPDATE:
                progressView.setAngles(60, msg.arg1);
                break;

            case MSG_DOWNLOAD_UPDATE:
                // A value of exactly 1 marks a finished transfer: it closes the dialog, hides the
                // update tip, clears the stored update, resets upgrading and stops the scan. Any
                // other value only moves the progress bar.
                if (downloadProgress == 1) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    upgradeFirmware.setTipVisibility(View.GONE);
                    if (homeActivity != null) {
                        HomeActivity.alertShowing = false;
                    }
                    FirmwareUpdateManager.getInstance().clearWatchUpdate();
                    ToastUtil.show(homeActivity, resources
                            .getString(R.string.device_upgrade_firmware_success));
                    upgrading = false;
                    stopLinkWatch();
                }
                else {
                    if (progressDialog != null) {
                        progressDialog.setProgress(downloadProgress);
                    }
                }
                break;

            // Sent by the download thread when the stream ends, so the device-side upgrade starts
            // on the handler's looper only after the file is complete.
            case MSG_START_UPGRADE:
                if (progressDialog != null) {
                    progressDialog.setMessage(resources.getString(R.string.device_upgrading_firmware));
                }
                startFirmwareUpgrade();
                break;

            // Only cancels the pending timeout and records a statistics event; the dialog and the
            // flags are left as they are.
            case MSG_UPGRADE_FAIL:
                cancelTimeoutTask();
                StatisticManager.getInstance();
                StatisticManager.onEvent("Fireware_Update_Failed");
                break;

            // Marks the download as cancelled, closes the dialog, records the event and shows the
            // failure toast.
            case MSG_DOWNLOAD_FAIL:
                downloadCancelled = true;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                StatisticManager.getInstance();
                StatisticManager.onEvent("Fireware_Download_Failed");
                ToastUtil.show(homeActivity, resources
                        .getString(R.string.device_download_firmware_fail));
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Inflates the layout, binds all views, routes their clicks to this fragment and chooses the
     * back icon. The parts of the screen that depend on the watch state are left to onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        homeActivity = (HomeActivity) getActivity();

        // Strings and colours come from the application's resources rather than the activity's.
        resources = ApplicationEx.getInstance().getResources();

        // Inflated with a null root, so the layout's root parameters are not resolved against the
        // container.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_device, null);
        linkPrompt = (TextView) layout.findViewById(R.id.link_device_prompt);
        backText = (TextView) layout.findViewById(R.id.nav_item_back);
        TextView centerText = (TextView) layout.findViewById(R.id.nav_item_center);
        progressView = (CircleProgressView) layout.findViewById(R.id.circle_progress_bar);
        powerLayout = (LinearLayout) layout.findViewById(R.id.ll_power_text);
        promptText = (TextView) layout.findViewById(R.id.device_prompt);
        powerText = (TextView) layout.findViewById(R.id.device_power);
        searchWatch = (LabelItemView) layout.findViewById(R.id.search_watch);
        notifySet = (LabelItemView) layout.findViewById(R.id.notify_setting);
        targetSet = (LabelItemView) layout.findViewById(R.id.target_setting);
        alarmClockSet = (LabelItemView) layout.findViewById(R.id.alarmclock_setting);
        longsitNotify = (LabelItemView) layout.findViewById(R.id.longsit_notify);
        balanceNotify = (LabelItemView) layout.findViewById(R.id.balance_notify);
        restoreFactorySet = (LabelItemView) layout.findViewById(R.id.restore_factory_setting);
        upgradeFirmware = (LabelItemView) layout.findViewById(R.id.upgrade_firmware);
        disconnectWatch = (LabelItemView) layout.findViewById(R.id.disconnect_watch);
        progressView.setShowEndPoints(false);

        // The activity's openedFromHome flag is consumed here by setting it to false. Only the
        // first view creation after it was set shows the back-to-home icon and makes the back
        // button return to HomeFragment.
        if (homeActivity != null && homeActivity.openedFromHome) {
            fromHome = true;
            homeActivity.openedFromHome = false;
            backText.setBackgroundResource(R.drawable.nav_health_back);
        }
        else {
            backText.setBackgroundResource(R.drawable.nav_menu);
        }
        centerText.setText(R.string.menu_item_device);

        Typeface normalTf = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/AvenirNextLTPro-Regular.ttf");
        powerText.setTypeface(normalTf);

        backText.setOnClickListener(this);
        searchWatch.setOnClickListener(this);
        notifySet.setOnClickListener(this);
        targetSet.setOnClickListener(this);
        alarmClockSet.setOnClickListener(this);
        longsitNotify.setOnClickListener(this);
        balanceNotify.setOnClickListener(this);
        restoreFactorySet.setOnClickListener(this);
        upgradeFirmware.setOnClickListener(this);
        disconnectWatch.setOnClickListener(this);

        // Must run before any show method or enableItems, because those iterate itemViews and read
        // the colours loaded here.
        initItems();

        // Shows the update tip at once if an update is already known.
        hasFirmwareUpdate();

        return layout;
    }

    /**
     * Lets the activity switch back to the menu icon; fromHome is not changed here.
     */
    public final void resetBackIcon() {
        backText.setBackgroundResource(R.drawable.nav_menu);
    }

    /**
     * Loads the arc colours, caches the DeviceManger singleton, copies the stored devices and
     * builds itemViews in the order the icon arrays expect.
     */
    private void initItems() {

        colorStart = resources.getColor(R.color.progress_blue_00);
        colorMid = resources.getColor(R.color.progress_blue);
        colorEnd = resources.getColor(R.color.progress_blue_00);

        deviceManger = DeviceManger.getInstance();

        // A fresh list is filled from DeviceDao each time the view is created.
        devices = new ArrayList<Device>();
        devices.clear();
        devices.addAll(DeviceDao.getInstance().getDevices());

        itemViews = new ArrayList<LabelItemView>();

        itemViews.add(notifySet);
        itemViews.add(alarmClockSet);
        itemViews.add(targetSet);
        itemViews.add(longsitNotify);
        itemViews.add(balanceNotify);
        itemViews.add(restoreFactorySet);
        itemViews.add(upgradeFirmware);
        itemViews.add(disconnectWatch);

    }

    /**
     * 显示设备信息
     */
    private void showDeviceInfo() {
        // Also stores the current device in the device field, which startFirmwareUpgrade needs to
        // be non-null. Any exception, such as one from a null device or name, is printed and
        // leaves the label as it was.
        try {
            device = DeviceManger.getInstance().getDevice();

            String name = device.getName();

            // Appends the address unless the name already contains it.
            if (!name.contains(device.getAddress())) {
                name = device.getName() + "  #  " + device.getAddress();
            }
            linkPrompt.setText("已经连手环： " + name + "*** debug显示，不要提bug)");
            // The label is made visible only in debug builds; otherwise it keeps the visibility
            // set by the layout.
            if (DebugConfig.DEBUG) {
                linkPrompt.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the normal icon, the black label and the enabled state of every entry in itemViews,
     * using the same index into normalIcons.
     */
    public final void enableItems() {
        int i;
        for (i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setIcon(normalIcons[i]);
            itemViews.get(i).setLabelColor(resources.getColor(R.color.font_black));
            itemViews.get(i).setEnabled(true);
        }
    }

    /**
     * Greys out and disables every entry of itemViews, using the matching grayIcons index. It also
     * hides the update tip; MSG_POWER_UPDATE ticks call hasFirmwareUpdate to bring it back.
     */
    private void disableItems() {
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setIcon(grayIcons[i]);
            itemViews.get(i).setLabelColor(resources.getColor(R.color.font_shallow));
            itemViews.get(i).setEnabled(false);
        }
        upgradeFirmware.setTipVisibility(View.GONE);
    }

    /**
     * 请求电量
     */
    private void requestPower() {
        // Queues queueOpC and treats its Integer result as the battery value. Both outcomes stop
        // the spinner timer and re-enable the items, so a screen greyed out by showSynchronizing
        // or refreshState becomes usable either way.
        deviceManger.queueOpC(new ExecutingHandler<Integer>() {

            @Override
            public final void onSuccess(Device device, final Integer value) {
                super.onSuccess(device, value);
                if (timer != null) {
                    timer.cancel();
                    timer = null;

                }

                enableItems();

                // Posted 10 ms later so that arc frames already queued by the cancelled timer run
                // first and do not overwrite the battery arc. It then starts the MSG_POWER_UPDATE
                // ticks that count powerText up to power.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        progressView.setAngles(0, 270);
                        power = value;
                        progressView.setColors(colorMid, colorMid);
                        progressView.setProgress(power, true);
                        powerLayout.setVisibility(View.VISIBLE);
                        promptText.setText(resources.getText(R.string.device_surplus_power));
                        handler.sendEmptyMessageDelayed(MSG_POWER_UPDATE, 100);
                    }
                }, 10);

            }

            @Override
            public final void onError(Exception exception) {
                super.onError(exception);

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // Clears the arc and hides the power figure, then reports the failure both in the
                // prompt and as a toast.
                progressView.reset();
                promptText.setText(resources.getText(R.string.device_get_power_fail));
                powerLayout.setVisibility(View.GONE);
                ToastUtil.show(homeActivity, R.string.device_get_power_fail);
                enableItems();
            }
        });
    }

    /**
     * 同步动画
     */
    public final void showSynchronizing() {
        // requestPower is queued first and disableItems runs after it, so the items stay grey
        // until requestPower's callback re-enables them. The spinner keeps running until that
        // callback cancels the timer.
        requestPower();
        disableItems();

        // Five colour stops for the spinner arc. The timer then advances syncTick, which is passed
        // to setAngles together with 60.
        progressView.setColors(new int[]{colorStart, colorMid, colorMid, colorMid, colorEnd});
        progressView.setAngles(60, syncTick);
        promptText.setText(resources.getText(R.string.device_synchronizing_data));
        powerLayout.setVisibility(View.GONE);

        startTimer();
    }

    /**
     * 没连接
     */
    public final void showNotConnected() {
        // Greys the items and stops the spinner timer. The arc is cleared 10 ms later, so frames
        // the timer has already queued are handled before the reset.
        disableItems();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        handler.postDelayed(new Runnable() {
            public void run() {
                progressView.reset();
                promptText.setText(resources.getText(R.string.device_not_connect));
                powerLayout.setVisibility(View.GONE);
            }
        }, 10);
    }

    /**
     * 连接中
     */
    public final void showConnecting() {
        // Uses the same spinner as showFindingDevice and showSynchronizing but with the connecting
        // prompt, and it does not request power.
        disableItems();

        progressView.setColors(new int[]{colorStart, colorMid, colorMid, colorMid, colorEnd});
        progressView.setAngles(60, syncTick);
        promptText.setText(resources.getText(R.string.device_connect_device));
        powerLayout.setVisibility(View.GONE);

        startTimer();
    }

    /**
     * 搜索设备中
     */
    public final void showFindingDevice() {
        disableItems();

        progressView.setColors(new int[]{colorStart, colorMid, colorMid, colorMid, colorEnd});
        progressView.setAngles(60, syncTick);
        promptText.setText(resources.getText(R.string.device_find_device));
        powerLayout.setVisibility(View.GONE);

        startTimer();
    }

    /**
     * Restarts the spinner from tick 0. An existing timer is kept, so the tick resets but no
     * second timer is scheduled.
     */
    private void startTimer() {

        syncTick = 0;

        if (timer == null) {
            timer = new Timer();
            // Fires at once and then every 5 ms on the Timer's own thread. Each run passes the
            // current tick to handleMessage as MSG_CONNECTING_UPDATE and increments it, so views
            // are touched only on the handler's looper.
            timer.schedule(new TimerTask() {
                public void run() {

                    Message msg = handler.obtainMessage(MSG_CONNECTING_UPDATE);
                    msg.arg1 = syncTick++;
                    handler.sendMessage(msg);
                }
            }, 0, 5);
        }
    }

    /**
     * 根据手环状态刷新页面
     */
    private void refreshState() {
        // Hides the activity's navigation bar on every refresh.
        homeActivity.getNavigationBar().setVisibility(View.GONE);

        // When connected, the connect state picks the view: connecting shows the spinner;
        // connected or an idle queue shows syncing, which also asks for power; any other case asks
        // for power directly with the items greyed. When not connected, only the search state
        // shows the spinner and every other state shows the not-connected view.
        if (deviceManger.isConnected()) {
            showDeviceInfo();
            if (deviceManger.getConnectState() == DeviceConnectState.STATE_CONNECTING) {
                showConnecting();
            } else if (deviceManger.getConnectState() == DeviceConnectState.STATE_CONNECTED) {
                showSynchronizing();
            } else if (DeviceManger.isQueueIdle()) {
                // 同步中
                showSynchronizing();
            } else {
                promptText.setText(resources.getText(R.string.device_get_power));
                disableItems();
                requestPower();
            }
        } else {
            if (deviceManger.getConnectState() == DeviceConnectState.STATE_SEARCH) {
                showFindingDevice();
            } else {
                showNotConnected();
            }
        }
    }

    /**
     * Stops every self-repeating animation message and the spinner timer, so no frame is drawn
     * while the fragment is paused; onResume rebuilds the screen through refreshState.
     */
    @Override
    public void onPause() {
        super.onPause();

        handler.removeMessages(MSG_POWER_UPDATE);
        handler.removeMessages(MSG_SYNCING_UPDATE);
        handler.removeMessages(MSG_CONNECTING_UPDATE);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Rebuilds the screen for the current watch state and resets the download and upgrade flags,
     * so a new upgrade can start after an earlier one was left unfinished.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshState();
        downloadProgress = 0;
        downloadCancelled = false;
        upgrading = false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.search_watch:
                // Opens the link guide only when neither LinkStatusManager nor DeviceManger
                // reports a connection in progress; otherwise a toast says a connection is under
                // way.
                if (LinkStatusManager.getInstance().getStatus() != LINK_STATUS.CONNECTING
                        && DeviceManger.getInstance().getConnectState() != DeviceConnectState.STATE_CONNECTING) {
                    BusinessLauncher.getInstance().launchActivity(".activity.LinkGuide");
                }
                else {
                    ToastUtil.show(getActivity(), R.string.device_connect_device);
                }
                break;

            case R.id.notify_setting:
                BusinessLauncher.getInstance().launch("notifyset");
                break;

            case R.id.alarmclock_setting:
                BusinessLauncher.getInstance().launch("alarmclockset");
                break;

            case R.id.target_setting:
                BusinessLauncher.getInstance().launch("targetset");
                break;

            case R.id.longsit_notify:
                BusinessLauncher.getInstance().launch("longsitnotify");
                break;

            case R.id.balance_notify:
                BusinessLauncher.getInstance().launch("balancenotify");
                break;

            case R.id.restore_factory_setting:
                showRestoreDialog();
                break;

            case R.id.upgrade_firmware:
                // With an update available, the URL is stored for the download thread and the
                // confirmation dialog shows the update's title and message. Without one, the click
                // counts toward showing the version dialog.
                if (hasFirmwareUpdate()) {
                    firmwareUrl = FirmwareUpdateManager.getInstance().getFirmwareUrl();
                    showUpgradeDialog(FirmwareUpdateManager.getInstance().getWatchUpdateTitle(),
                            FirmwareUpdateManager.getInstance().getWatchUpdateMessage());
                }
                else {
                    onUpgradeClicked();
                }
                break;

            case R.id.disconnect_watch:
                LinkWatchManager.getInstance();
                // The connection is checked through LinkWatchManager; a watch that is already
                // disconnected only gets a toast.
                if (LinkWatchManager.isConnected(getActivity())) {
                    showDisconnectDialog();
                }else {
                    ToastUtil.show(getActivity(), R.string.device_has_disconnect);
                }
                break;

            case R.id.nav_item_back:
                if (homeActivity != null) {
                    // If the screen was opened from home, the first back press returns to
                    // HomeFragment and clears fromHome. Later presses, and screens opened from the
                    // menu, toggle the sliding menu when it exists.
                    if (fromHome) {
                        fromHome = false;
                        homeActivity.switchFragment(0, resources.getString(R.string.menu_item_home),
                                HomeFragment.class.getName(), new Bundle());
                    } else {
                        if (homeActivity.slidingMenu != null)
                            homeActivity.slidingMenu.toggle();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 升级固件1000ms之内点击3次，显示版本号
     */
    private void onUpgradeClicked() {
        Date now = new Date(System.currentTimeMillis());
        // The window starts at the first click. lastClickTime is set only when it is null, so
        // later clicks are compared with that first time, not with each other.
        if (lastClickTime == null) {
            lastClickTime = now;
            upgradeClicks = 0;
        }

        boolean withinOneSecond = now.getTime() - lastClickTime.getTime() < 1000;

        if (withinOneSecond) {
            if (upgradeClicks == 0) {
                ToastUtil.show(getActivity(), R.string.device_upgrade_firmware_none);
            }
            // Trace: clicks within one second of the first take upgradeClicks through 0, 1, 2 and
            // 3, each adding one. On the fourth click the count is already 3, so the dialog shows
            // the DeviceManger address under the version label, the window is cleared and the
            // count ends at 1. The first click of each window also shows the no-update toast.
            if (upgradeClicks >= 3) {
                AlertDialog.create(FIRMWARE_VERSION_LABEL,
                        DeviceManger.getInstance().getAddress()).showDialog(getFragmentManager());
                lastClickTime = null;
                upgradeClicks = 0;
            }
            upgradeClicks += 1;
        } else {
            // A click after the window has passed shows the toast and clears the window; the next
            // click then starts a new window with the count at 0.
            upgradeClicks = 1;
            lastClickTime = null;
            ToastUtil.show(getActivity(), R.string.device_upgrade_firmware_none);
        }
    }

    /**
     * 是否有固件更新，有更新显示升级固件按钮
     */
    private boolean hasFirmwareUpdate() {
        // Only ever shows the tip; hiding it is left to disableItems and to the completion step in
        // handleMessage.
        if (FirmwareUpdateManager.getInstance().hasUpdate()) {
            upgradeFirmware.setTipVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }

    /**
     * Clears the listener installed by startFirmwareUpgrade and stops the scan; handleMessage
     * calls it once the transfer completes.
     */
    private void stopLinkWatch() {
        LinkWatchManager manager = LinkWatchManager.getInstance();
        manager.setLinkWatchListener(null);
        manager.stopScan(getActivity());
    }

    /**
     * 恢复出厂设置
     */
    private void showRestoreDialog() {
        // Button index 1 is the second label, OK; index 0, cancel, only closes the dialog.
        AlertDialog dialog = new AlertDialog();
        dialog.setTopMessage(resources.getString(R.string.device_restore_factory_setting));
        dialog.setMiddleMessage(resources.getString(R.string.device_clear_data_prompt));
        dialog.setButtonTexts(new String[]{resources.getString(R.string.button_cancel),
                resources.getString(R.string.button_ok)});
        dialog.setDelegate(new AlertDialogDelegate() {

            @Override
            public final void onButtonClick(AlertDialog dialog, View sender, int selectedButtonIndex) {
                super.onButtonClick(dialog, sender, selectedButtonIndex);
                dialog.dismiss();
                switch (selectedButtonIndex) {
                    case 1:
                        deviceManger.queueOpFF(new ExecutingHandler<Boolean>() {

                            @Override
                            public final void onSuccess(Device device, Boolean result) {
                                super.onSuccess(device, result);
                                // A false result shows no message; only an error shows the failure
                                // toast.
                                if (result) {
                                    ToastUtil.show(homeActivity,
                                            R.string.device_restore_factory_success);
                                }
                            }

                            @Override
                            public final void onError(Exception exception) {
                                super.onError(exception);
                                ToastUtil.show(homeActivity,
                                        R.string.device_restore_factory_fail);
                            }

                        });
                        break;
                    default:
                        break;
                }

            }
        });
        dialog.showDialog(getActivity().getSupportFragmentManager());
    }

    /**
     * 升级固件
     */
    private void showUpgradeDialog(String title, String version) {
        // Confirming with button index 1 starts the download; onClick must already have set
        // firmwareUrl.
        AlertDialog dialog = new AlertDialog();
        dialog.setTopMessage(title);
        dialog.setMiddleMessage(version);
        dialog.setButtonTexts(new String[]{resources.getString(R.string.button_cancel),
                resources.getString(R.string.device_upgrade)});
        dialog.setDelegate(new AlertDialogDelegate() {

            @Override
            public final void onButtonClick(AlertDialog dialog, View sender, int selectedButtonIndex) {
                super.onButtonClick(dialog, sender, selectedButtonIndex);
                dialog.dismiss();
                switch (selectedButtonIndex) {
                    case 1:
                        startFirmwareDownload();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.showDialog(getActivity().getSupportFragmentManager());
    }

    /**
     * 开始下载固件
     */
    final void startFirmwareDownload() {
        // A new ProgressBarDialog is created for each download and kept in progressDialog, which
        // the later upgrade steps update and close.
        progressDialog = new ProgressBarDialog();
        progressDialog.setTitle(resources.getString(R.string.device_update_firmware));
        progressDialog.setMessage(resources.getString(R.string.device_downloading_firmware));
        // The dialog cannot be cancelled with back or an outside touch. Its button is the only way
        // to stop, and it only sets downloadCancelled, which the loop sees after its current
        // chunk.
        progressDialog.setCancelable(false);
        progressDialog.setButtonCallback(new ButtonCallBack() {
            @Override
            public final void onButtonClick(BaseDialog dialog) {
                downloadCancelled = true;
            }
        });
        progressDialog.showDialog(getActivity().getSupportFragmentManager());

        // The HTTP download runs on its own thread and reports only through handler, never
        // touching views directly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadCancelled = false;
                    URL url = new URL(firmwareUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    File bytesFile = getFirmwareFile(firmwareUrl);
                    FileOutputStream fos = new FileOutputStream(bytesFile);
                    byte[] buf = new byte[1024];
                    int count = 0, current = 0;
                    do {
                        current = is.read(buf);
                        // read returns -1 at the end of the stream. This is the only path that
                        // starts the upgrade, so a cancelled or failed download never reaches the
                        // watch.
                        if (current <= 0) {
                            handler.sendEmptyMessage(MSG_START_UPGRADE);
                            break;
                        }
                        count += current;
                        // The download fills the first 40 % of the bar. For example, 512 of 2048
                        // bytes gives 0.25 * 0.4 = 0.1.
                        downloadProgress = (float) count / (float) length * 0.4D;
                        handler.sendEmptyMessage(MSG_DOWNLOAD_UPDATE);
                        fos.write(buf, 0, current);
                    } while (!downloadCancelled);
                    fos.close();
                    is.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);

                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
                }
            }
        }).start();
    }

    /**
     * Builds the local file name from the last URL segment, inside a watchapp directory in
     * external storage when it is available and in the app's files directory otherwise. For
     * example, a URL ending in /fw/a1.bin gives the base path plus /watchapp/a1.bin. Returns null
     * when the URL is empty or has no slash.
     */
    final File getFirmwareFile(String firmwareUrl) {
        File bytesFile = null;
        if (StringUtil.isEmpty(firmwareUrl) || !firmwareUrl.contains("/")) {
            return bytesFile;
        }

        String path;
        if (!FileUtil.isExternalStorageAvailable()) {
            path = homeActivity.getApplicationContext().getFilesDir().getPath();
            path += File.separator + "watchapp";
        }
        else {
            path = FileUtil.getExternalStoragePath();
            path += File.separator + "watchapp";
        }

        // Recorded before the directory is prepared, so sendFirmware uses the same path as the
        // returned File.
        firmwarePath = path
                + File.separator
                + firmwareUrl.substring(firmwareUrl.lastIndexOf("/") + 1);
        File destDir = new File(path);
        // A plain file named watchapp is deleted so the directory can be created in its place.
        if (!destDir.exists() || !destDir.isDirectory()) {
            if (destDir.isFile()) {
                destDir.delete();
            }
            destDir.mkdirs();
        }

        bytesFile = new File(path,
                firmwareUrl.substring(firmwareUrl.lastIndexOf("/") + 1));

        // An older copy is removed so the download starts from an empty file.
        if (bytesFile.exists()) {
            bytesFile.delete();
        }

        return bytesFile;
    }

    private void startFirmwareUpgrade() {
        // showDeviceInfo is the only place that sets device; without it the upgrade fails at once.
        if (device == null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            upgrading = false;
            ToastUtil.show(homeActivity, resources.getString(R.string.device_upgrade_firmware_fail));
        } else {
            // The scan below accepts only the device address with its last byte increased by one.
            macAddress = nextMacAddress(device.getAddress());

            // Marked pending before the request and cleared again if enterUpgradeMode fails.
            upgradePending = true;
            deviceManger.enterUpgradeMode(new ExecutingHandler<Boolean>() {
                @Override
                public final void onSuccess(Device device, Boolean result) {
                    super.onSuccess(device, result);
                    // The scan listener is installed only after enterUpgradeMode succeeds;
                    // startScan then runs with false and 5000L.
                    LinkWatchManager.getInstance().setLinkWatchListener(new LinkWatchListener() {

                        @Override
                        public final void onSearchFinished(SEARCH_LIST_STATUS status) {

                            LINK_STATUS connectionStatus = LinkStatusManager.getInstance().getStatus();
                            // When the scan ends with no link and no transfer started, the upgrade
                            // is reported as failed, the menu's watch icon is reset and the screen
                            // shows not connected. Once upgrading is set, the end of the scan is
                            // ignored.
                            if (connectionStatus != LINK_STATUS.CONNECTED && !upgrading) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();

                                }
                                upgrading = false;
                                ToastUtil.show(homeActivity, resources
                                        .getString(R.string.device_upgrade_firmware_fail));
                                if (homeActivity != null) {
                                    MenuFragment menuFragment = homeActivity.menuFragment;
                                    if (menuFragment != null) {
                                        menuFragment.deviceItem.setIcon(R.drawable.leftbar_watch);
                                    }
                                }
                                showNotConnected();
                            }

                        }

                        @Override
                        public final void onDeviceFound(BluetoothDevice device) {
                            synchronized (this) {
                                // The synchronized block and the upgrading check let only the
                                // first matching report start sendFirmware; other devices and
                                // later reports are ignored.
                                if (!upgrading && macAddress.equals(device.getAddress())) {
                                    upgrading = true;
                                    sendFirmware();
                                }
                            }
                        }

                        @Override
                        public final void onSearchStart() {
                        }
                    });

                    LinkWatchManager.getInstance().startScan(homeActivity, false, 5000L);
                }

                @Override
                public final void onError(Exception exception) {
                    super.onError(exception);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    upgradePending = false;
                    ToastUtil.show(homeActivity,
                            resources.getString(R.string.device_upgrade_firmware_fail));
                }

            });
        }
    }

    /**
     * Removes any pending run of timeoutTask from handler; failures are only logged.
     */
    private void cancelTimeoutTask() {
        try {
            handler.removeCallbacks(timeoutTask);
        } catch (Exception e) {
            e.getMessage();
            LogUtil.log();
        }
    }

    /**
     * Passes macAddress and firmwarePath to queueStringPair. Both must already be set by
     * startFirmwareUpgrade and getFirmwareFile, including when showReUpgradeDialog calls this
     * again.
     */
    final void sendFirmware() {
        deviceManger.queueStringPair(macAddress, firmwarePath, new ExecutingHandler<Integer>() {

            @Override
            public final void onProgress(Object progress, int totalSize, int currentSize) {
                super.onProgress(progress, totalSize, currentSize);
                // Progress is read as a percentage and mapped onto the last 60 % of the bar. For
                // example, 50 gives 0.4 + 0.5 * 0.6 = 0.7.
                downloadProgress = 0.4D + ((Integer) progress).intValue() / 100F * 0.6D;
                handler.sendEmptyMessage(MSG_DOWNLOAD_UPDATE);
            }

            @Override
            public final void onError(Exception exception) {
                super.onError(exception);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                upgradePending = false;
                ToastUtil.show(homeActivity,
                        resources.getString(R.string.device_upgrade_firmware_fail));

                String exceptionMessage = exception.getMessage();
                // Only error messages that contain either of these two numbers offer the retry
                // dialog; other errors end with the toast and the statistics event.
                if (exceptionMessage != null
                        && (exceptionMessage.contains("133") || exceptionMessage.contains("129"))) {
                    showReUpgradeDialog();
                }
                StatisticManager.getInstance();
                StatisticManager.onEvent("Fireware_Update_Failed");
            }

            @Override
            public final void onSuccess(Device device, Integer result) {
                super.onSuccess(device, result);
                // Closing the dialog and resetting the flags are left to MSG_DOWNLOAD_UPDATE,
                // which sees the value 1.
                downloadProgress = 1;
                upgradePending = false;
                handler.sendEmptyMessage(MSG_DOWNLOAD_UPDATE);
            }
        });
    }

    final void showReUpgradeDialog() {
        AlertDialog dialog = new AlertDialog();
        dialog.setTopMessage(resources.getString(R.string.device_reUpgrade_firmware));
        dialog.setMiddleMessage(resources.getString(R.string.device_reUpgrade_firmware_prompt));
        dialog.setButtonTexts(new String[]{resources.getString(R.string.button_cancel),
                resources.getString(R.string.device_upgrade)});
        dialog.setDelegate(new AlertDialogDelegate() {

            @Override
            public final void onButtonClick(AlertDialog dialog, View sender, int selectedButtonIndex) {
                super.onButtonClick(dialog, sender, selectedButtonIndex);
                dialog.dismiss();
                switch (selectedButtonIndex) {
                    // A retry reuses the existing progressDialog, shown again with the upgrading
                    // message. It sends the same file to the same address, with no new download or
                    // scan.
                    case 1:
                        if (progressDialog != null) {
                            progressDialog
                                    .setMessage(resources.getString(R.string.device_upgrading_firmware));
                            progressDialog.showDialog(getActivity().getSupportFragmentManager());
                        }
                        sendFirmware();
                        break;

                    default:
                        break;
                }
            }
        });
        dialog.showDialog(getActivity().getSupportFragmentManager());
    }

    /**
     * 地址最后一段加1，格式不对时返回null
     */
    private static String nextMacAddress(String base) {
        // Returns null unless the input splits into exactly six colon-separated parts; the first
        // five parts are copied unchanged.
        String[] segments = base.split(":");
        if (segments.length != 6) {
            return null;
        }

        // The last part is parsed as hexadecimal, so a part that is not hex throws
        // NumberFormatException to the caller.
        int lastVal = Integer.parseInt(segments[segments.length - 1], 16);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < segments.length - 1; ++i) {
            builder.append(segments[i]);
            builder.append(":");
        }

        ++lastVal;
        String lastHex;
        // Values below 16 get a leading zero so the part keeps two digits. For example, 09 becomes
        // 0A and 0F becomes 10, both in upper case.
        if (lastVal >= 16) {
            lastHex = Integer.toHexString(lastVal);
            builder.append(lastHex.toUpperCase());
        }
        else {
            lastHex = Integer.toHexString(lastVal);
            builder.append("0" + lastHex.toUpperCase());
        }

        return builder.toString();
    }

    /**
     * 手动断开连接
     */
    private void showDisconnectDialog() {
        // Confirming with index 1 disconnects the watch, then clears the stored default device on
        // a background thread, keeping the DeviceDao call off the calling thread.
        AlertDialog dialog = new AlertDialog();
        dialog.setTopMessage(resources.getString(R.string.device_disconnect_watch));
        dialog.setMiddleMessage(resources.getString(R.string.device_disconnect_watch_prompt));
        dialog.setButtonTexts(new String[]{resources.getString(R.string.button_cancel),
                resources.getString(R.string.device_confirm_disconnect)});
        dialog.setDelegate(new AlertDialogDelegate() {

            @Override
            public final void onButtonClick(AlertDialog dialog1, View sender, int selectedButtonIndex) {
                super.onButtonClick(dialog1, sender, selectedButtonIndex);
                dialog1.dismiss();
                switch (selectedButtonIndex) {
                    case 1:
                        DeviceManger.getInstance().disconnect();
                        new Thread(new Runnable() {

                            public void run() {
                                DeviceDao.getInstance().clearDefault();
                            }
                        }).start();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.showDialog(getActivity().getSupportFragmentManager());
    }
}
