/*
 * Shows the band's reminder entries, sets which are visible from a string of 0/1 flags held in the
 * connected device's app-version field, and fills their on/off text from two asynchronous device
 * queries. initContent finds the views, then initData collects the five entries into labelViews.
 * When a device is connected, initData applies the flags, queues both queries and enables the
 * entries; otherwise it greys them out. Query results arrive in ExecutingHandler callbacks and are
 * posted to handler as message 123 (a byte array) or 124 (a Boolean), and handleMessage applies
 * them to the views. onResume repeats the queries and rechecks the balance entry, and tapping an
 * entry opens its page through BusinessLauncher.
 */
package com.fenvetix.cardwatch.activity.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.LabelItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的用途 : 设备消息、提醒设置
 */
public class DeviceNotifySettingActivity extends AppBaseActivity implements Handler.Callback, View.OnClickListener {

    private LabelItemView snsNotifyView, callRemindView, balanceNotifyView, longSitNotifyView, protectPhoneView;
    private Resources resources;
    /**
     * Scratch value reused by handleMessage for each status it applies, so it only ever holds the
     * last one handled.
     */
    private boolean switchOn;
    private Context context;
    /**
     * 当前处理到的功能标志位序号
     */
    private int step = 0;
    //所有界面控件
    private List labelViews;
    /**
     * Dividers under the social, phone-protection and long-sit entries; setItemVisibility hides or
     * shows each one together with its entry.
     */
    private View snsNotifyDivider, protectPhoneDivider, longSitDivider;
    /**
     * Created with the activity, so handleMessage runs on the thread that built it; the query
     * callbacks post through it instead of touching views themselves.
     */
    Handler handler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {
        // Message 123 carries the byte array from requestSwitchStates and 124 the Boolean from
        // requestRemindStates; returning true marks every message as handled.
        switch (msg.what) {
            case 123:
                byte status[] = (byte[]) msg.obj;
                if (status != null)
                    for (int i = 0; i < status.length; i++) {
                        // Only a byte of exactly 1 means on. Only indices 0, 4 and 5 map to
                        // entries and the rest are ignored, so {1,0,0,0,0,1} shows call reminder
                        // on, long sit off and phone protection on.
                        switchOn = status[i] == 1;
                        switch (i) {
                            case 0:
                                setStatusText(switchOn, callRemindView);
                                break;
                            case 4:
                                setStatusText(switchOn, longSitNotifyView);
                                break;
                            case 5:
                                setStatusText(switchOn, protectPhoneView);
                                break;
                        }
                    }
                break;
            case 124:
                // Unboxes the Boolean sent by requestRemindStates; it drives only the balance
                // entry.
                switchOn = (boolean) msg.obj;
                setStatusText(switchOn, balanceNotifyView);
                break;
        }
        return true;
    }

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notify_set);
        context = this;
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When no device is connected nothing is refreshed or disabled here, so the state left by
        // initData or an earlier resume stays.
        if (DeviceManger.getInstance().isConnected()) {
            requestAllStates();
            enableItems();
            Device device = DeviceManger.getInstance().getDevice();
            if (device != null) {
                String deviceType = device.getTypeCode();
                if (StringUtil.isNotEmpty(deviceType)) {
                    // For this one device type the balance entry shows only while the device
                    // manager reports flag 10; other types keep whatever visibility the entry
                    // already had.
                    if (("LAKALAB3").equalsIgnoreCase(deviceType)) {
                        if (!DeviceManger.getInstance().hasFlag(10)) {
                            if (balanceNotifyView != null) {
                                balanceNotifyView.setVisibility(View.GONE);
                            }
                        } else {
                            if (balanceNotifyView != null) {
                                balanceNotifyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * 主要是控件的初始化
     */
    private void initViews() {
        navigationBar.setTitle("手环提醒设置");
        snsNotifyView = (LabelItemView) findViewById(R.id.sns_notify_view);
        callRemindView = (LabelItemView) findViewById(R.id.call_remind_view);
        balanceNotifyView = (LabelItemView) findViewById(R.id.balance_notify);
        longSitNotifyView = (LabelItemView) findViewById(R.id.long_sit_notify_view);
        protectPhoneView = (LabelItemView) findViewById(R.id.protect_phone);

        snsNotifyDivider = findViewById(R.id.sns_notify_divider);
        protectPhoneDivider = findViewById(R.id.protect_phone_divider);
        longSitDivider = findViewById(R.id.long_sit_divider);

        snsNotifyView.setOnClickListener(this);
        callRemindView.setOnClickListener(this);
        balanceNotifyView.setOnClickListener(this);
        longSitNotifyView.setOnClickListener(this);
        protectPhoneView.setOnClickListener(this);
    }

    /**
     * 主要是数据的初始化
     */

    private void initData() {
        resources = ApplicationEx.getInstance().getResources();
        // Raw list of the five entries, used only by enableItems and disableItems to change them
        // all at once.
        labelViews = new ArrayList();
        labelViews.add(snsNotifyView);
        labelViews.add(callRemindView);
        labelViews.add(longSitNotifyView);
        labelViews.add(balanceNotifyView);
        labelViews.add(protectPhoneView);
        // applyNotifyBits reads the connected device, so it runs only in this branch; when
        // disconnected, all entries stay at their layout visibility but are greyed out and
        // disabled.
        if (DeviceManger.getInstance().isConnected()) {
            applyNotifyBits();
            requestAllStates();
            enableItems();
        } else {
            disableItems();
        }
    }


    @Override
    public void onClick(View v) {
        // The string passed to BusinessLauncher selects the page to open; other ids do nothing
        // here once the base class has handled the click.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.call_remind_view:
                BusinessLauncher.getInstance().launch("callremind");
                break;
            case R.id.balance_notify:
                BusinessLauncher.getInstance().launch("balancenotify");
                break;
            case R.id.long_sit_notify_view:
                BusinessLauncher.getInstance().launch("longsitnotify");
                break;
            case R.id.protect_phone:
                BusinessLauncher.getInstance().launch("protectphone");
                break;
            case R.id.sns_notify_view:
                BusinessLauncher.getInstance().launch("snsnotify");
                break;
        }
    }

    private void enableItems() {
        // labelViews is null until initData has run, and then nothing changes.
        if (labelViews != null)
            for (int i = 0; i < labelViews.size(); i++) {
                ((LabelItemView) labelViews.get(i)).setLabelColor(resources.getColor(R.color.text_blue));
                ((LabelItemView) labelViews.get(i)).setEnabled(true);
            }
    }

    private void disableItems() {
        if (labelViews != null)
            for (int i = 0; i < labelViews.size(); i++) {
                ((LabelItemView) labelViews.get(i)).setLabelColor(resources.getColor(R.color.add_watches));
                ((LabelItemView) labelViews.get(i)).setEnabled(false);
            }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void applyNotifyBits() {
        Device device = DeviceManger.getInstance().getDevice();
        // The app-version string is read as one flag character per feature position and is used
        // only if it holds nothing but 0 and 1 characters; an empty string passes the check but
        // changes nothing.
        String bits = device.getAppVer();
        if (bits != null && bits.replaceAll("0", "").replaceAll("1", "").length() <= 0)
            for (int i = 0; i < bits.length(); i++) {
                // step is the 1-based position of the current character: it starts at 0 and only
                // this loop advances it, so here bits.substring(i, step) is the single character
                // at i.
                step++;
                String currentStr = bits.substring(i, step);
                if (currentStr.equals("0"))
                    setItemVisibility(View.GONE);
                else
                    setItemVisibility(View.VISIBLE);
            }
    }

    // 第2位标志对应的可见性，可见时社交消息提醒也显示
    private int remindVisibility = View.VISIBLE;

    /**
     * Maps a 1-based flag position to its entries: 1 call reminder, 5 long sit with divider, 6
     * phone protection with divider; 2 only records a visibility, and 11 shows the social entry if
     * position 2 or 11 is 1. Example: flags 01000000000 hide the call reminder at step 1, record
     * visible at step 2, and at step 11 the 0 is overridden, so the social entry stays visible.
     */
    private void setItemVisibility(int type) {
        switch (step) {
            case 1:
                callRemindView.setVisibility(type);
                break;
            case 2:
                remindVisibility = type;
                break;
            case 5:
                longSitNotifyView.setVisibility(type);
                longSitDivider.setVisibility(type);
                break;
            case 6:
                protectPhoneView.setVisibility(type);
                protectPhoneDivider.setVisibility(type);
                break;
            case 11:
                if (remindVisibility == View.VISIBLE) {
                    type = View.VISIBLE;
                }
                snsNotifyView.setVisibility(type);
                snsNotifyDivider.setVisibility(type);
                break;
        }
    }

    private void requestSwitchStates() {
        // The result is posted as message 123 instead of updating views here; a failure goes only
        // to the base handler, so the entries keep their current text.
        DeviceManger.getInstance().queueOpN(new ExecutingHandler() {

            @Override
            public final void onSuccess(Device device, Object data) {
                sendResult(device, (byte[]) data);
            }

            private void sendResult(Device device, byte[] data) {
                super.onSuccess(device, data);
                Message msg = new Message();
                msg.what = 123;
                msg.obj = data;
                handler.sendMessage(msg);
            }

            @Override
            public final void onFailure(Exception ex) {
                super.onFailure(ex);
            }
        });
    }

    private void requestRemindStates() {
        // Same pattern as requestSwitchStates, but the device answers with one Boolean, posted as
        // message 124 for the balance entry.
        DeviceManger.getInstance().queueOpS(new ExecutingHandler() {

            @Override
            public final void onSuccess(Device device, Object data) {
                sendResult(device, (Boolean) data);
            }

            private void sendResult(Device device, Boolean data) {
                super.onSuccess(device, data);
                Message msg = new Message();
                msg.what = 124;
                msg.obj = data;
                handler.sendMessage(msg);
            }

            @Override
            public final void onFailure(Exception ex) {
                super.onFailure(ex);
            }
        });
    }

    /**
     * The right arrow is made visible in both branches; a null view is ignored.
     */
    private static void setStatusText(Boolean status, LabelItemView labelitemview) {
        if (labelitemview != null)
            if (status) {
                labelitemview.setContentText("已开启");
                labelitemview.setRightArrowVisibility(View.VISIBLE);
            } else {
                labelitemview.setContentText("未开启");
                labelitemview.setRightArrowVisibility(View.VISIBLE);
            }
    }

    /**
     * Each query updates its own entries, so the order in which the two complete does not matter.
     */
    private void requestAllStates() {
        requestSwitchStates();
        requestRemindStates();
    }
}
