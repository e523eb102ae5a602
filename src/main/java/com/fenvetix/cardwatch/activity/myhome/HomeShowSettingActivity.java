/*
 * Settings screen with two switches that choose whether sleep and heart-rate data show on the home
 * screen. Each switch is a boolean preference keyed by the user's mobile, with a default of true.
 * Every resume reloads the switch states, attaches listeners that write changes back, and hides a
 * switch the watch can't use: sleep shows only for a B3 watch, and heart rate only when flag 9 is
 * set. Both static checks read the connected device when there is one and otherwise fall back to
 * stored data.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.watch.adapter.WatchType;
import com.fenvetix.ui.component.LabelSwitch;

public class HomeShowSettingActivity extends AppBaseActivity {
    User user;
    LabelSwitch sleepSwitch;

    LabelSwitch heartRateSwitch;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_setting);
        ButterKnife.inject(this);

        navigationBar.setTitle("首页设置");
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshSwitches();
        bindListeners();
        updateVisibility();

    }

    private void refreshSwitches() {
        // Kept in a field that the switch listeners read when fired, so the keys they write follow
        // the user loaded on the latest resume.
        user = ApplicationEx.getInstance().getSession().getUser();
        boolean isShowSleep = LklPreferences.getInstance().getBoolean(String.format("%s_isHomeShowSleep", user.getMobile()), true);
        if (sleepSwitch != null) {
            sleepSwitch.setLabelText("睡眠/首页显示");
            sleepSwitch.setSwitchStatus(isShowSleep ? LabelSwitch.ESwitchStatus.ON : LabelSwitch.ESwitchStatus.OFF);
        }

        boolean isShowHeartRate = LklPreferences.getInstance().getBoolean(String.format("%s_isHomeShowHeartRate", user.getMobile()), true);
        if (heartRateSwitch != null) {
            heartRateSwitch.setLabelText("心率/首页显示");
            heartRateSwitch.setSwitchStatus(isShowHeartRate ? LabelSwitch.ESwitchStatus.ON : LabelSwitch.ESwitchStatus.OFF);
        }
    }

    private void bindListeners() {
        if (sleepSwitch != null) {
            sleepSwitch.setOnSwitchListener(new LabelSwitch.OnSwitchListener() {
                @Override
                public void onSwitch(LabelSwitch.ESwitchStatus status) {
                    LklPreferences.getInstance().setBoolean(String.format("%s_isHomeShowSleep", user.getMobile()), status == LabelSwitch.ESwitchStatus.ON);
                }
            });
        }

        if (heartRateSwitch != null) {
            heartRateSwitch.setOnSwitchListener(new LabelSwitch.OnSwitchListener() {
                @Override
                public void onSwitch(LabelSwitch.ESwitchStatus status) {
                    LklPreferences.getInstance().setBoolean(String.format("%s_isHomeShowHeartRate", user.getMobile()), status == LabelSwitch.ESwitchStatus.ON);
                }
            });
        }
    }

    private void updateVisibility() {
        boolean isB3 = isB3Device();
        boolean isHeart = isHeartRateSupported();
        if (sleepSwitch != null) {
            sleepSwitch.setVisibility(isB3 ? View.VISIBLE : View.GONE);
        }
        if (heartRateSwitch != null) {
            heartRateSwitch.setVisibility(isHeart ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When connected, the controller is asked for flag 9; otherwise the default device's app
     * version string is read as flags, where 1-based position n is '1' when flag n is set.
     */
    public static boolean isHeartRateSupported() {
        boolean isSupported = false;
        if (DeviceManger.getInstance().isConnected()) {
            isSupported = DeviceManger.getInstance().hasFlag(0x09);
        } else {
            Device device = DeviceDao.getInstance().getDefaultDevice();
            if (device != null) {
                String flags = device.getAppVer();
                // the stored value must consist of '0' and '1' characters only
                if (!(StringUtil.isEmpty(flags)) && (flags.replaceAll("0", "").replaceAll("1", "").length() <= 0)) {
                    // Flag 9 is character index 8: "000000001" gives true, while "00000000" is
                    // shorter than 9 and gives false.
                    int flag = 0x09;
                    if (flag <= flags.length() && flags.charAt(flag - 1) == '1') {
                        isSupported = true;
                    }
                }
            }
        }
        return isSupported;
    }

    /**
     * With no connection, the stored name of the last connected device must start with the B3
     * type's name.
     */
    public static boolean isB3Device() {
        return DeviceManger.getInstance().isConnected() ?
                DeviceManger.getInstance().getWatchController().getWatchType() == WatchType.FENVETIX_B3 :
                LklPreferences.getInstance().getString("lastConnectedDevice").startsWith(WatchType.FENVETIX_B3.toString());
    }
}
