package com.fenvetix.platform.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.ui.dialog.ProgressDialog;

/**
 * 退出登录工具类
 */
public class LoginUtil {

    /**
     * 未请求直接退出
     */
    public static void logout(Context context) {
        // The flag is set before any dialog or disconnect work, so it is recorded even if a later
        // step throws.
        LklPreferences.getInstance().setBoolean(
                "login_out", true);
        final ProgressDialog dialog = new ProgressDialog();
        // The cast requires the context to be a FragmentActivity; any other context throws
        // ClassCastException here.
        dialog.showDialog(((FragmentActivity)context).getSupportFragmentManager());
        disconnectThenRun(new LoginUtil$1(dialog, context));
    }

    /**
     * 请求退出登录然后退出
     */
    public static void loginWithRequest(final Context context) {
        final ProgressDialog dialog = new ProgressDialog();
        dialog.showDialog(((FragmentActivity)context).getSupportFragmentManager());
        // The logout request is fired without waiting for its result, so the local session is
        // cleared whether or not the server call succeeds.
        BusinessRequest request = CommonRequestFactory.logout(context);
        request.setShowProgress(false);
        request.execute();
        disconnectThenRun(new LoginUtil$2(dialog, context));
    }

    /**
     * Runs the callback synchronously on the caller's thread when no device is connected or the
     * platform is below 4.3, and on a new background thread otherwise; callbacks must handle both.
     */
    private static void disconnectThenRun(LoginUtil$CallBack callBack) {
        // Firmware update state is reset on every logout path, before the device check.
        FirmwareUpdateManager.getInstance().reset();
        // 4.3以下 不支持蓝牙传输，直接调用回调方法
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                || !DeviceManger.getInstance().isConnected()) {
            callBack.onComplete();
        } else {
            // 在子线程中断开设备
            new Thread(new LoginUtil$3(callBack)).start();
        }
    }

    /**
     * 退出登录
     */
    public static void quietLogout(final Context context) {
        final ProgressDialog dialog = new ProgressDialog();
        dialog.showDialog(((FragmentActivity)context).getSupportFragmentManager());
        disconnectThenRun(new LoginUtil$4(dialog, context));
    }

    /**
     * Clears stored user data, keeps the last login name, resets that user's ad timestamps to "0",
     * then relaunches the "pre" entry with a logout flag.
     */
    public static void clearSession() {
        // Any failure while reading the user or writing preferences is ignored so the session
        // clear and relaunch below always run.
        try {
            UserDao userDao = UserDao.getInstance();
            userDao.deleteAll();
            String lastLoginUserName = ApplicationEx.getInstance()
                    .getSession().getUser().getLoginName();
            LklPreferences pref = LklPreferences.getInstance();
            pref.setString("login_name",
                    lastLoginUserName);
            LklPreferences.getInstance().setString(
                    lastLoginUserName + "float_ad_timestamp2", "0");
            LklPreferences.getInstance().setString(
                    lastLoginUserName + "float_ad_timestamp3", "0");
        } catch (Exception e) {
        }
        // The session is cleared outside the try, so it happens even when the user lookup above
        // failed.
        ApplicationEx.getInstance().getSession().logout();
        Intent intentMain = new Intent();
        intentMain.putExtra("key_action_flag",
                "loginOut");
        // CLEAR_TOP with NEW_TASK lets the launch work from a non-activity context and drops
        // activities above the target.
        intentMain
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        BusinessLauncher.getInstance().launch(
                "pre", intentMain);
    }
}
