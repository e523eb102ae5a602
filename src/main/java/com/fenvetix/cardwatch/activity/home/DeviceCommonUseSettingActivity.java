/*
 * Shows a settings screen for the connected device. Its rows are enabled or recolored by
 * connection state, and row values are filled from device replies. initContent builds the views.
 * initData then groups them into itemViews and hides rows according to the device's app version
 * bit string. When connected, it also queues three device reads; their callbacks post messages
 * 123, 124 and 125 to handler, and handleMessage updates the views. onResume repeats the
 * read-and-enable step. A broadcast receiver switches all rows to the disabled state when
 * Bluetooth turns off or an auto-disconnect broadcast arrives. Row clicks launch named business
 * screens or the unbind dialog.
 */
package com.fenvetix.cardwatch.activity.home;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.BluetoothStateChangeReceiver;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.device.entity.SportsData;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.LabelItemView;
import com.fenvetix.ui.component.TwoLineTextView;
import com.fenvetix.ui.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own Handler.Callback so device replies reach handleMessage, and as the click
 * listener for every row.
 */
public class DeviceCommonUseSettingActivity extends AppBaseActivity implements Handler.Callback, View.OnClickListener {
    private LabelItemView alarmClockItem;
    private LabelItemView targetItem;
    private LabelItemView notifySettingItem;
    private TwoLineTextView lightUpScreenItem;
    private TwoLineTextView lightScreenTimeItem;
    private TwoLineTextView screenDisplayItem;
    private LabelItemView wxAuthItem;
    private LabelItemView disconnectItem;
    private View notifySettingLine;
    private View lightScreenTimeLine;
    private View screenDisplayLine;
    private View wxAuthLine;
    Context context;
    private Resources resources;
    /**
     * Holds the eight clickable rows in initData order. enableItems and disableItems treat each
     * entry as a LabelItemView or else cast it to TwoLineTextView, so only those two types may be
     * added.
     */
    private List itemViews;

    /**
     * Overwritten for every byte of a 123 reply; after the loop it only reflects whether the last
     * byte was 1.
     */
    private boolean enabled;
    private BluetoothStateReceiver bluetoothReceiver;

    /**
     * One-based position of the appVer character being read; setStepItemVisibility switches on it.
     * It starts at 0 and nothing resets it.
     */
    private int parsedIndex = 0;

    /**
     * Built in a field initializer, so it uses the looper of the thread that constructs the
     * activity; device callbacks post here so view updates run on that thread.
     */
    Handler handler = new Handler(this);

    /**
     * Stores the visibility for appVer positions 1, 2, 5 and 10, and is read only at position 11
     * for the notify-setting row. It stays VISIBLE when appVer is too short to reach those
     * positions.
     */
    private int pendingVisibility = View.VISIBLE;

    @Override
    public boolean handleMessage(Message msg) {

        // Codes come from registerAlarmCallback (123, byte array), registerSportCallback (124,
        // Boolean) and registerDataCallback (125, SportsData). The method always returns true, so
        // every message counts as handled.
        switch (msg.what) {
            case 123:
                byte[] obj = (byte[]) msg.obj;
                if (obj != null) {
                    // Only index 2 changes the UI: 1 shows the enabled label on lightUpScreenItem,
                    // any other value the not-enabled label. For example, {0, 0, 1} shows enabled.
                    // The inner break leaves only the inner switch, so every byte is still
                    // visited.
                    for (int i = 0; i < obj.length; i++) {
                        enabled = obj[i] == 1;
                        switch (i) {
                            case 2:
                                if (enabled) {
                                    lightUpScreenItem.setRightText("已开启");
                                    lightUpScreenItem.setRightTextVisibility(0);
                                    break;
                                } else {
                                    lightUpScreenItem.setRightText("未开启");
                                    lightUpScreenItem.setRightTextVisibility(0);
                                    break;
                                }
                        }
                    }
                    break;
                } else {
                    break;
                }
            case 124:
                break;
            case 125:
                SportsData data = (SportsData) msg.obj;
                try {
                    // A goal above 0 is shown as the number plus a unit suffix, so 8000 gives 8000
                    // followed by the suffix; 0 or below shows the not-enabled text. A null
                    // SportsData throws inside the try, and the row is left unchanged.
                    if (data.getSportGoal() > 0) {
                        targetItem.setContentText(data.getSportGoal() + "步");
                        targetItem.setRightTextVisibility(0);
                    } else {
                        targetItem.setContentText("未开启");
                        targetItem.setRightTextVisibility(0);
                    }
                } catch (Exception e) {
                    e.getMessage();
                    LogUtil.log();
                }
                break;
        }

        return true;
    }

    @Override
    protected final void initContent(Bundle bundle) {
        // setContentView must come before initViews so findViewById finds the rows. initViews must
        // come before initData, which stores those references and may recolor them.
        setContentView(R.layout.device_common_use_setting_activity);
        // Kept for the toasts that the device callbacks in showDisconnectDialog show.
        context = this;
        initViews();
        initData();
        // The receiver is created once per instance and listens for Bluetooth state changes plus
        // the custom auto-disconnect action; onDestroy unregisters it.
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BluetoothStateReceiver(this);
        }
        IntentFilter intentFilter = BluetoothStateChangeReceiver.createIntentFilter();
        intentFilter.addAction("com.fenvetix.cardwath.apduexecutor.action.auto_disconnected");
        registerReceiver(bluetoothReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the three device reads are queued again each time the screen
        // returns while connected. Unlike initData, it does not rerun updateStepVisibility, and
        // when disconnected it leaves the sport views as they were.
        if (DeviceManger.getInstance().isConnected()) {
            registerCallbacks();
            enableItems();
            Device connectedDevice = DeviceManger.getInstance().getDevice();
            // Sport views appear only for one device type code, compared ignoring case; a null
            // device or an empty code hides them.
            if (connectedDevice != null && StringUtil.isNotEmpty(connectedDevice.getTypeCode())
                    && "LAKALAB3".equalsIgnoreCase(connectedDevice.getTypeCode())) {
                setSportViewsVisibility(View.VISIBLE);
            } else {
                setSportViewsVisibility(View.GONE);
            }
        } else {
            disableItems();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initContent.
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
    }

    /**
     * Shows or hides the screen-on-time and screen-display rows together with their divider lines;
     * callers pass VISIBLE only for the matching device type.
     */
    private void setSportViewsVisibility(int visibility) {
        if (lightScreenTimeItem != null)
            lightScreenTimeItem.setVisibility(visibility);
        if (lightScreenTimeLine != null)
            lightScreenTimeLine.setVisibility(visibility);
        if (screenDisplayItem != null)
            screenDisplayItem.setVisibility(visibility);
        if (screenDisplayLine != null)
            screenDisplayLine.setVisibility(visibility);
    }

    /**
     * 页面控件初始化
     */
    private void initViews() {
        navigationBar.setTitle(R.string.device_common_use_setting_activity_text_1);
        alarmClockItem = (LabelItemView) findViewById(R.id.alarmClockItem);
        notifySettingItem = (LabelItemView) findViewById(R.id.notifySettingItem);
        lightUpScreenItem = (TwoLineTextView) findViewById(R.id.lightUpScreenItem);
        targetItem = (LabelItemView) findViewById(R.id.targetItem);
        wxAuthItem = (LabelItemView) findViewById(R.id.wxAuthItem);
        disconnectItem = (LabelItemView) findViewById(R.id.disconnectItem);
        notifySettingLine = findViewById(R.id.notifySettingLine);
        lightScreenTimeItem = (TwoLineTextView) findViewById(R.id.lightScreenTimeItem);
        screenDisplayItem = (TwoLineTextView) findViewById(R.id.screenDisplayItem);
        lightScreenTimeLine = findViewById(R.id.lightScreenTimeLine);
        screenDisplayLine = findViewById(R.id.screenDisplayLine);
        wxAuthLine = findViewById(R.id.wxAuthLine);

        // Each row sends clicks to onClick, which dispatches on the view id.
        alarmClockItem.setOnClickListener(this);
        notifySettingItem.setOnClickListener(this);
        lightUpScreenItem.setOnClickListener(this);
        targetItem.setOnClickListener(this);
        wxAuthItem.setOnClickListener(this);
        disconnectItem.setOnClickListener(this);
        lightScreenTimeItem.setOnClickListener(this);
        screenDisplayItem.setOnClickListener(this);
    }

    private void initData() {
        resources = ApplicationEx.getInstance().getResources();
        // The order here is the iteration order of enableItems and disableItems; a row left out of
        // this list is never recolored or enabled with the rest.
        itemViews = new ArrayList();

        itemViews.add(alarmClockItem);
        itemViews.add(targetItem);
        itemViews.add(notifySettingItem);
        itemViews.add(lightUpScreenItem);
        itemViews.add(lightScreenTimeItem);
        itemViews.add(screenDisplayItem);
        itemViews.add(wxAuthItem);
        itemViews.add(disconnectItem);


        // updateStepVisibility runs before enableItems and calls getDevice() without a null check,
        // so it relies on a device being present whenever isConnected is true.
        if (DeviceManger.getInstance().isConnected()) {
            updateStepVisibility();
            registerCallbacks();
            enableItems();
            Device connectedDevice = DeviceManger.getInstance().getDevice();
            if (connectedDevice != null && StringUtil.isNotEmpty(connectedDevice.getTypeCode())
                    && "LAKALAB3".equalsIgnoreCase(connectedDevice.getTypeCode())) {
                setSportViewsVisibility(View.VISIBLE);
            } else {
                setSportViewsVisibility(View.GONE);
            }
        } else {
            // While disconnected no reads are queued; the rows get the disabled color and the
            // sport views are hidden.
            disableItems();

            setSportViewsVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first for every click, then the id picks the action; an id with no
        // case does nothing more.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.lightUpScreenItem:
                BusinessLauncher.getInstance().launch("lightupscreen");
                break;
            case R.id.lightScreenTimeItem:
                BusinessLauncher.getInstance().launch("lightscreentime");
                break;
            case R.id.screenDisplayItem:
                BusinessLauncher.getInstance().launch("screendisplay");
                break;
            case R.id.alarmClockItem:
                BusinessLauncher.getInstance().launch("alarmclockset");
                break;
            case R.id.targetItem:
                Intent targetIntent = new Intent();
                // Request code 7777; onActivityResult only calls super, so this class never reads
                // the result.
                BusinessLauncher.getInstance().launchForResult(this, "targetset", targetIntent, 7777);

                break;
            case R.id.notifySettingItem:
                BusinessLauncher.getInstance().launchActivity(".activity.home.DeviceNotifySetting");
                break;
            case R.id.wxAuthItem:
                BusinessLauncher.getInstance().launch("WXDeviceAuth");
                break;
            case R.id.disconnectItem:
                showDisconnectDialog();
                break;
        }
    }

    /**
     * 解绑
     */
    private void showDisconnectDialog() {
        // Button index 0 is cancel and index 1 is OK, matching the order of the texts; the dialog
        // is dismissed before either case is handled.
        AlertDialog alertDialog = new AlertDialog();
        alertDialog.setTopMessage(resources.getString(R.string.device_common_use_setting_activity_text_2));
        alertDialog.setMiddleMessage(resources.getString(R.string.device_common_use_setting_activity_text_3));
        String[] strings = new String[]{resources.getString(R.string.button_cancel),
                resources.getString(R.string.button_ok)};
        alertDialog.setButtonTexts(strings);
        alertDialog.setButtonColors(R.color.color_white_8c8fa3, 0);
        alertDialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
            @Override
            public final void onButtonClick(AlertDialog dialog, View view, int index) {
                dialog.dismiss();
                switch (index) {
                    case 0:
                        break;
                    case 1:
                        // Queues the unbind operation. A failure shows a toast. A true result
                        // shows a toast, queues the three reads again, then enables or disables
                        // the rows by the connection state at that moment. A false result changes
                        // nothing.
                        DeviceManger.getInstance().queueOpB(new ExecutingHandler() {
                            @Override
                            public final void onFailure(Exception exception) {
                                super.onFailure(exception);
                                ToastUtil.show(context, R.string.device_common_use_setting_activity_text_4);
                            }

                            @Override
                            public final void onSuccess(Device device, Object obj) {
                                this.handleResult(device, (Boolean) obj);
                            }

                            private void handleResult(Device device, Boolean obj) {
                                super.onSuccess(device, obj);
                                if (obj) {
                                    ToastUtil.show(context, R.string.device_common_use_setting_activity_text_5);
                                    if (DeviceManger.getInstance().isConnected()) {
                                        registerCallbacks();
                                        enableItems();
                                    } else {
                                        registerCallbacks();
                                        disableItems();
                                    }
                                }
                            }
                        });
                    break;
                }
            }
        });
        alertDialog.showDialog(getSupportFragmentManager());
    }

    /**
     * Queues three device reads; each success posts its result to handler as 123, 124 or 125. A
     * failure goes only to the base ExecutingHandler.
     */
    public final void registerCallbacks() {
        registerAlarmCallback();
        registerSportCallback();
        registerDataCallback();
    }

    private void registerAlarmCallback() {
        DeviceManger.getInstance().queueOpN(new ExecutingHandler() {
            @Override
            public final void onSuccess(Device device, Object obj) {
                handleBytes(device, (byte[]) obj);
            }

            @Override
            public final void onFailure(Exception e) {
                super.onFailure(e);
            }

            // Base onSuccess runs first; the byte array then travels as message 123, so the view
            // update happens in handleMessage on the handler's thread, whichever thread delivers
            // this callback.
            private void handleBytes(Device device, byte[] obj) {
                super.onSuccess(device, obj);
                Message message = new Message();
                message.what = 123;
                message.obj = obj;
                handler.sendMessage(message);
            }

        });
    }

    private void registerSportCallback() {
        DeviceManger.getInstance().queueOpR(new ExecutingHandler() {
            @Override
            public final void onSuccess(Device device, Object obj) {
                handleBoolean(device, (Boolean) obj);
            }

            @Override
            public final void onFailure(Exception e) {
                super.onFailure(e);
            }

            // Posts the Boolean as message 124 after base handling.
            private void handleBoolean(Device device, Boolean obj) {
                super.onSuccess(device, obj);
                Message message = new Message();
                message.what = 124;
                message.obj = obj;
                handler.sendMessage(message);
            }
        });
    }

    private void registerDataCallback() {
        DeviceManger.getInstance().queueOpE(new ExecutingHandler() {
            @Override
            public final void onSuccess(Device device, Object obj) {
                handleSportsData(device, (SportsData) obj);
            }

            @Override
            public final void onFailure(Exception e) {
                super.onFailure(e);
            }

            // Posts the SportsData as message 125, which fills targetItem in handleMessage.
            private void handleSportsData(Device device, SportsData obj) {
                super.onSuccess(device, obj);
                Message message = new Message();
                message.what = 125;
                message.obj = obj;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Gives each row the enabled color and turns clicks back on; before initData builds itemViews
     * the call does nothing.
     */
    public final void enableItems() {
        if (itemViews != null) {
            for (int i = 0; i < itemViews.size(); i++) {
                if (itemViews.get(i) instanceof LabelItemView) {
                    ((LabelItemView) itemViews.get(i)).setLabelColor(resources
                            .getColor(R.color.device_common_use_setting_activity_color_1));
                } else {
                    ((TwoLineTextView) itemViews.get(i)).setFirstLineTextColor(resources
                            .getColor(R.color.device_common_use_setting_activity_color_1));
                }
                ((View) itemViews.get(i)).setEnabled(true);
            }
        }
    }

    /**
     * Mirrors enableItems with the disabled color; disabled rows no longer perform clicks.
     */
    public final void disableItems() {
        if (itemViews != null) {
            for (int i = 0; i < itemViews.size(); i++) {
                if (itemViews.get(i) instanceof LabelItemView) {
                    ((LabelItemView) itemViews.get(i)).setLabelColor(resources
                            .getColor(R.color.device_common_use_setting_activity_color_2));
                }
                else ((TwoLineTextView)(itemViews.get(i))).setFirstLineTextColor(resources
                        .getColor(R.color.device_common_use_setting_activity_color_2));
                ((View) itemViews.get(i)).setEnabled(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the connected device's app version as a string of visibility bits, one per character
     * position.
     */
    private void updateStepVisibility() {
        String appVer = DeviceManger.getInstance().getDevice().getAppVer();

        // Proceeds only when appVer contains nothing but 0 and 1, since removing both characters
        // leaves an empty string; an empty appVer passes but reads no positions.
        if (appVer != null && appVer.replaceAll("0","").replaceAll("1","").length() <= 0) {

            // parsedIndex rises to i + 1 before substring, so bits is the single character at i,
            // as long as parsedIndex was 0 on entry. Example: with 00100000011, position 3 shows
            // lightUpScreenItem, position 8 hides the WeChat-auth row and its line, and position
            // 10 stores VISIBLE, so position 11 shows the notify row.
            for (int i = 0; i < appVer.length(); i++) {
                parsedIndex++;
                String bits = appVer.substring(i, parsedIndex);
                if (bits.equals("0")) {
                    setStepItemVisibility(View.GONE);
                } else {
                    setStepItemVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setStepItemVisibility(int visibility){
        // Positions 4, 6, 7, 9 and any past 11 match no case and are ignored.
        switch (parsedIndex){
            case 1:
                pendingVisibility = visibility;
                break;
            case 2:
                pendingVisibility = visibility;
                break;
            case 3:
                lightUpScreenItem.setVisibility(visibility);
                break;
            case 5:
                pendingVisibility = visibility;
                break;
            case 8:
                wxAuthItem.setVisibility(visibility);
                wxAuthLine.setVisibility(visibility);
                break;
            case 10:
                pendingVisibility = visibility;
                break;
            // At position 11, pendingVisibility holds only the value written at position 10,
            // because positions 1, 2, 5 and 10 each overwrite it. So the row is shown if position
            // 10 or 11 is 1, and hidden only when both are 0.
            case 11:
                // the notify setting row is shown if any earlier related flag was visible
                if (pendingVisibility == View.VISIBLE) {
                    visibility = View.VISIBLE;
                }
                notifySettingItem.setVisibility(visibility);
                notifySettingLine.setVisibility(visibility);
                break;
        }
    }

    /**
     * Static nested class that reaches the screen through an explicit activity reference; it is
     * registered in initContent and unregistered in onDestroy.
     */
    private static class BluetoothStateReceiver extends BroadcastReceiver {
        final DeviceCommonUseSettingActivity activity;

        private BluetoothStateReceiver(DeviceCommonUseSettingActivity activity1) {
            super();
            activity = activity1;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than a Bluetooth state change is checked against the
            // auto-disconnect action. A state change acts only when EXTRA_STATE is STATE_OFF; a
            // missing extra reads as -1 and is ignored, and turning-on states leave the rows as
            // they are.
            if (intent == null || !intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                if (intent != null && intent.getAction().equals("com.fenvetix.cardwath.apduexecutor.action.auto_disconnected")) {
                    activity.disableItems();
                    ToastUtil.show(activity, "手环已断开");
                }
            } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                activity.disableItems();
                ToastUtil.show(activity, "蓝牙已关闭");
            }
        }
    }
}
