/*
 * Entry screen that routes the user on start. It runs a native APK check before the base setup,
 * and sends a signed-in user (one with a mobile number) straight to "home". It finishes itself on
 * resume when the isDoubleBackExit preference is set, clearing that flag so the exit happens once.
 */
package com.fenvetix.cardwatch.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.jni.FenvetixNative;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.launcher.BusinessLauncher;

public class PreActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the check comes before the base class's setup.
        FenvetixNative.verifyApk(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.pre_activity);

        // 如果已登录，跳首页
        User user = ApplicationEx.getInstance().getSession().getUser();
        // A user without a mobile number counts as not signed in and stays on this screen.
        if (user != null && StringUtil.isNotEmpty(user.getMobile())) {
            final Intent api = new Intent();
            BusinessLauncher.getInstance().launch("home", api);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before finishing, so a later resume does not exit again.
        if (LklPreferences.getInstance().getBoolean("isDoubleBackExit")) {
            LklPreferences.getInstance().setBoolean("isDoubleBackExit", false);
            LogUtil.log();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly.
        finish();
    }

    @Override
    protected final boolean needLogin() {
        return true;
    }

}
