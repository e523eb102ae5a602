/*
 * Settings screen that shows account, profile, home display, sport goal, data source and cover
 * rows, and opens the matching page when one is tapped. initContent sets the layout and binds the
 * row fields and click listeners through ButterKnife. After that every row funnels into onClick,
 * which dispatches on view id. Each onResume rebuilds the home display row's label from the device
 * capabilities, so a change made on another page shows on return.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.LabelItemView;
import com.fenvetix.ui.component.TwoLineTextView;

public class SettingActivity extends AppBaseActivity {
    LabelItemView accountSafeView;
    TwoLineTextView baseInfoView;
    TwoLineTextView personInfoView;
    TwoLineTextView mainPageView;
    TwoLineTextView sportGoalView;
    TwoLineTextView sportSourceView;
    TwoLineTextView coverView;

    /**
     * Divider below the main page row; it is hidden together with that row.
     */
    View mainPageLine;


    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.setting_activity);
        // Must follow setContentView, because the injector looks the ids up in the content view
        // just set.
        ButterKnife.inject(this);
        navigationBar.setTitle("设置");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after initContent, so the fields are bound. Refreshing on every resume picks up
        // changes made in the home display settings page.
        refreshMainPageSetting();


    }

    /**
     * The two flags give four cases: heart rate with B3 gives a heart rate and sleep label, heart
     * rate alone gives heart rate, B3 alone gives sleep, and neither hides the row and its
     * divider. This method never sets them visible again.
     */
    private void refreshMainPageSetting() {
        boolean isB3 = HomeShowSettingActivity.isB3Device();
        boolean heartRateSupport = HomeShowSettingActivity.isHeartRateSupported();
        if (!isB3&&!heartRateSupport){
            if(mainPageView!=null) {
                mainPageView.setVisibility(View.GONE);
                mainPageLine.setVisibility(View.GONE);
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        // For example, both true appends "心率/", then "睡眠", then "首页显示", giving "心率/睡眠首页显示"; heart
        // rate only gives "心率/首页显示".
        if (heartRateSupport){
            sb.append("心率/");
            if (isB3){
                sb.append("睡眠");
            }
        }else {
            sb.append("睡眠/");
        }
        sb.append("首页显示");

        String mainPageInfoLeft = sb.toString();
        if(mainPageView!=null) {
            mainPageView.setFirstLineText(mainPageInfoLeft);
        }

    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through with no action.
        switch(view.getId()){
            case R.id.lb_setPersonInfo:
                BusinessLauncher.getInstance().launch("userinfo");
                break;
            case R.id.lv_setBaseInfo:
                startActivity(new Intent(context,PersonBaseInfoActivity.class));
                break;
            case R.id.lb_setAccountSafe:
                BusinessLauncher.getInstance().launch("AccountAndSecurity");
                break;
            case R.id.lbSetSportGoal:
                // The goal page opens only while DeviceManger reports a connection. Otherwise a
                // toast says the band's sport goal cannot be changed without a device connected.
                boolean connected = DeviceManger.getInstance().isConnected();
                if (connected){
                    BusinessLauncher.getInstance().launch("targetset");
                }else {
                    ToastUtil.show(getApplicationContext(),"设备未连接，无法更改手环运动目标！");
                }

                break;
            case R.id.lb_setMainPage:
                // The last three rows open activities by an activity path string instead of a
                // business key.
                BusinessLauncher.getInstance().launchActivity(".activity.myhome.HomeShowSetting");
                break;
            case R.id.lbSetSportSource:
                BusinessLauncher.getInstance().launchActivity(".activity.home.AddSportDataSource");
                break;
            case R.id.lbSettingCover:
                BusinessLauncher.getInstance().launchActivity(".activity.myhome.setRankBackground");
                break;
        }
    }
}
