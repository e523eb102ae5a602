package com.fenvetix.platform.common;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.upgrade.AppUpgradeService;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.R;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.ui.dialog.AlertDialog;

import org.json.JSONObject;

/**
 * Asks the server for the newest app version (checkUpdate.do answers VersionCode, DownloadUrl and
 * Description); a newer one is offered in a dialog whose upgrade button has AppUpgradeService
 * download and install it.
 */
public class AppUpgradeController {
    private final FragmentActivity activity;

    public AppUpgradeController(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * @param showNoUpdate also say so when the app is already the newest
     */
    public final void checkUpgrade(final boolean showNoUpdate) {
        BusinessRequest request = CommonRequestFactory.checkUpdate(activity);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                JSONObject data = (JSONObject) request.getResponse().getData();
                int current = Integer.parseInt(AppUtil.getAppVersionCode(activity));
                if (data != null && data.optInt("VersionCode") > current
                        && StringUtil.isNotEmpty(data.optString("DownloadUrl"))) {
                    showUpgradeDialog(data.optString("Description"), data.optString("DownloadUrl"));
                } else if (showNoUpdate) {
                    ToastUtil.show(activity, R.string.plat_upgrade_none);
                }
            }
        });
        request.execute();
    }

    final void showUpgradeDialog(String description, final String downloadUrl) {
        AlertDialog dialog = new AlertDialog();
        dialog.setTopMessage(activity.getString(R.string.core_upgrade_fenvetix));
        dialog.setMiddleMessage(description);
        dialog.setButtonTexts(activity.getString(R.string.ui_cancel), activity.getString(R.string.plat_upgrade_now));
        dialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
            @Override
            public void onButtonClick(AlertDialog alertDialog, View alertView, int buttonIndex) {
                if (buttonIndex == 1) {
                    activity.startService(new Intent(activity, AppUpgradeService.class).putExtra("url", downloadUrl));
                }
            }
        });
        dialog.showDialog(activity.getSupportFragmentManager());
    }
}
