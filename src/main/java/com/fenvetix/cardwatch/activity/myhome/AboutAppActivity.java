/*
 * Builds the about screen. initContent inflates the layout, binds the items and version labels,
 * then compares two version codes to flag the upgrade item. Every click first passes through
 * isFastClick, which drops a repeat on the same view within 800 ms. Surviving clicks are
 * dispatched by view id: an upgrade check, BusinessLauncher routes, a web view for the service
 * agreement, or a call to the displayed phone number.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.AppUpgradeController;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.CommonRequestParams;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.LabelItemView;

public class AboutAppActivity extends AppBaseActivity implements
        View.OnClickListener {

    private Context context;
    private ImageView logoImage;
    private TextView appVersionText;
    private LabelItemView upgradeItem;
    private LabelItemView userGuideItem;
    private LabelItemView feedbackItem;
    private LabelItemView wechatItem;
    private TextView serviceAgreementText;
    private TextView phoneText;
    /**
     * Time and id of the previous click. isFastClick reads and then overwrites both on every
     * click.
     */
    private long lastClickTime = 0;
    private long lastClickId = 0;
    /**
     * Debounce window in milliseconds.
     */
    private static long CLICK_INTERVAL = 800;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        context = this;
        setContentView(R.layout.about_us_main);
        initViews();
        // Must run after initViews, because it touches upgradeItem.
        checkForUpdate();
    }

    private void initViews() {
        logoImage = (ImageView) findViewById(R.id.about_app_logo);
        appVersionText = (TextView) findViewById(R.id.app_version_text);
        serviceAgreementText = (TextView) findViewById(R.id.service_agreement_text);
        phoneText = (TextView) findViewById(R.id.phone_text);

        upgradeItem = (LabelItemView) findViewById(R.id.item_upgrade);
        userGuideItem = (LabelItemView) findViewById(R.id.item_user_guide);
        feedbackItem = (LabelItemView) findViewById(R.id.item_feedback);
        wechatItem = (LabelItemView) findViewById(R.id.item_wechat);

        userGuideItem.setOnClickListener(this);
        upgradeItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        wechatItem.setOnClickListener(this);

        serviceAgreementText.setOnClickListener(this);
        phoneText.setOnClickListener(this);

        // The version label combines fixed text with the installed version name that AppUtil
        // returns.
        appVersionText.setText("悦动手环 " + AppUtil.getVersionName(context));
        // The BuVer value from CommonRequestParams is shown inside full-width parentheses.
        String reqCode =
                String.format("（ BuVer：%s ）", CommonRequestParams.getBuVer());
        TextView reqCodeText =
                (TextView) findViewById(R.id.app_version_reqcode_text);

        reqCodeText.setText(reqCode);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only clicks that are not debounced reach the switch.
        if (!isFastClick(view)) {
            switch (view.getId()) {
                case R.id.item_upgrade:
                    new AppUpgradeController(this).checkUpgrade(true);
                    break;
                case R.id.item_user_guide:
                    BusinessLauncher.getInstance().launch("userguide");
                    break;
                case R.id.item_feedback:
                    BusinessLauncher.getInstance().launch("feedback");
                    break;
                case R.id.item_wechat:
                    BusinessLauncher.getInstance().launch("WXabout");
                    break;
                case R.id.service_agreement_text:
                    // The title, url and backToClose extras go to the "webView" route through
                    // BusinessLauncher.
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("type", "url");
                    intent.putExtra("title", "悦动手环服务协议");
                    intent.putExtra("url",
                                    "https://ips.example:9080/advertise/static/appfwxy.html");
                    intent.putExtra("backToClose", true);
                    BusinessLauncher.getInstance().launch("webView", intent);
                    break;
                case R.id.phone_text:
                    // The dialed number is whatever text the phone view shows. ACTION_CALL dials
                    // without confirmation and needs the CALL_PHONE permission; without it
                    // the dialer opens with the number instead.
                    Uri telUri =
                            Uri.parse("tel:" + phoneText.getText().toString());
                    Intent phoneIntent = new Intent();
                    phoneIntent.setAction(checkSelfPermission(Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                    phoneIntent.setData(telUri);
                    startActivity(phoneIntent);
                    break;
            }
        }
    }

    private void checkForUpdate() {
        // The value from ApplicationEx is treated as the newer version code. The AppUtil string is
        // parsed and compared against it.
        int clientBuildVersion =
                ApplicationEx.getInstance().getLatestVersionCode();
        String currentServerBuVer = AppUtil.getAppVersionCode(context);

        // An empty or missing code from AppUtil skips the check, and the upgrade hint stays in its
        // layout default state.
        if (!StringUtil.isNotEmpty(currentServerBuVer)) {
            return;
        }

        // A non-numeric code makes parseInt throw. The exception is only logged, and the hint is
        // not shown.
        try {
            if (clientBuildVersion > Integer.parseInt(currentServerBuVer)) {
                upgradeItem.setRightTextVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.getMessage();
            LogUtil.log();
        }
    }

    // a repeated click on the same view within CLICK_INTERVAL is ignored
    private boolean isFastClick(View view) {
        // Example: two clicks on the same view at t=1000 and t=1500 differ by 500 < 800, so the
        // second is ignored. The timestamp is updated even for ignored clicks, so steady clicks
        // every 500 ms keep being ignored. A click on a different view always passes.
        boolean result = false;
        if ((System.currentTimeMillis() - lastClickTime) < CLICK_INTERVAL
                && lastClickId == view.getId()) {
            result = true;
        }
        lastClickTime = System.currentTimeMillis();
        lastClickId = view.getId();
        return result;
    }

}
