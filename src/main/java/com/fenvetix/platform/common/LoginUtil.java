/*
 * Logs the user out from an activity. Each public entry shows a progress dialog, may set the
 * login_out flag or send a logout request, and then calls disconnectThenRun. That method resets
 * firmware updating, disconnects any connected device and then runs a callback. Every callback
 * dismisses the dialog and calls clearSession, which ends the session and relaunches the "pre"
 * screen. The context passed in must be a FragmentActivity, since it is cast to reach its fragment
 * manager.
 */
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
        // On this path the flag is written before the dialog and the disconnect; on the request
        // path it is written only inside the callback.
        LklPreferences.getInstance().setBoolean(
                "login_out", true);
        final ProgressDialog dialog = new ProgressDialog();
        dialog.showDialog(((FragmentActivity)context).getSupportFragmentManager());
        disconnectThenRun(new LogoutCallback(dialog, context));
    }

    /**
     * 请求退出登录然后退出
     */
    public static void loginWithRequest(final Context context) {
        final ProgressDialog dialog = new ProgressDialog();
        dialog.showDialog(((FragmentActivity)context).getSupportFragmentManager());
        // The dialog above already covers the request, so its own progress view is off; the
        // disconnect step follows execute() directly, and nothing here waits on a response
        // callback.
        BusinessRequest request = CommonRequestFactory.logout(context);
        request.setShowProgress(false);
        request.execute();
        disconnectThenRun(new RequestLogoutCallback(dialog, context));
    }

    /**
     * Runs callBack once: on the calling thread when the device is not connected (or the OS is too
     * old), otherwise on a new worker thread after DisconnectTask finishes, so the callback may
     * run off the main thread.
     */
    private static void disconnectThenRun(CallBack callBack) {
        FirmwareUpdateManager.getInstance().reset();
        // 4.3以下 不支持蓝牙传输，直接调用回调方法
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                || !DeviceManger.getInstance().isConnected()) {
            callBack.onComplete();
        } else {
            // 在子线程中断开设备
            new Thread(new DisconnectTask(callBack)).start();
        }
    }

    /**
     * 退出登录
     */
    public static void quietLogout(final Context context) {
        final ProgressDialog dialog = new ProgressDialog();
        dialog.showDialog(((FragmentActivity)context).getSupportFragmentManager());
        // Unlike logout, this path never writes the login_out flag.
        disconnectThenRun(new QuietLogoutCallback(dialog, context));
    }

    /**
     * Reads the login name from the session before session.logout() and saves it under login_name;
     * that name also prefixes the two reset keys, e.g. user u1 gets u1float_ad_timestamp2 set to
     * "0". Any exception in the try block is ignored, so the user rows may be deleted while the
     * preferences stay untouched, and the logout and relaunch still run.
     */
    public static void clearSession() {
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
        ApplicationEx.getInstance().getSession().logout();
        // CLEAR_TOP with NEW_TASK finishes any activities stacked above an existing instance of
        // the target; key_action_flag=loginOut tells the target why it was opened.
        Intent intentMain = new Intent();
        intentMain.putExtra("key_action_flag",
                "loginOut");
        intentMain
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        BusinessLauncher.getInstance().launch(
                "pre", intentMain);
    }

    /**
     * Ends the plain logout path; logout already set login_out before the disconnect.
     */
    private static final class LogoutCallback implements CallBack {
        final ProgressDialog dialog;
        final Context context;

        LogoutCallback(ProgressDialog dialog, Context context) {
            this.dialog = dialog;
            this.context = context;
        }

        @Override
        public final void onComplete() {
            if (dialog != null) {
                dialog.dismiss();
            }
            LoginUtil.clearSession();
        }
    }

    /**
     * Ends the request path; login_out is written here, after the disconnect has finished.
     */
    private static final class RequestLogoutCallback implements CallBack {
        final ProgressDialog dialog;
        final Context context;

        RequestLogoutCallback(ProgressDialog dialog, Context context) {
            this.dialog = dialog;
            this.context = context;
        }

        @Override
        public final void onComplete() {
            if (dialog != null) {
                dialog.dismiss();
            }
            LklPreferences.getInstance().setBoolean(
                    "login_out", true);
            LoginUtil.clearSession();
        }
    }

    // 在子线程中断开设备，完成后回调
    private static final class DisconnectTask implements Runnable {
        final CallBack callBack;

        DisconnectTask(CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public final void run() {
            // Disconnects first, then publishes the DISCONNECT link status, then reports
            // completion, all on this worker thread.
            DeviceManger.getInstance().disconnectAndClear();
            LinkStatusManager.getInstance().setStatus(
                    LinkStatusManager.LINK_STATUS.DISCONNECT);
            if (callBack != null) {
                callBack.onComplete();
            }
        }
    }

    /**
     * Used by quietLogout; does the same as LogoutCallback on a path that leaves login_out unset.
     */
    private static final class QuietLogoutCallback implements CallBack {
        final ProgressDialog dialog;
        final Context context;

        QuietLogoutCallback(ProgressDialog dialog, Context context) {
            this.dialog = dialog;
            this.context = context;
        }

        @Override
        public final void onComplete() {
            if (dialog != null) {
                dialog.dismiss();
            }
            LoginUtil.clearSession();
        }
    }

    /**
     * The completion hook that disconnectThenRun calls; each implementation here dismisses the
     * dialog and clears the session.
     */
    interface CallBack
    {
        /** 退出操作已经完成 */
        void  onComplete();
    }
}
