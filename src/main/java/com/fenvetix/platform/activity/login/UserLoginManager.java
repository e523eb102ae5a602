/*
 * Drives a login and the follow-up checks a user must pass before reaching the home screen. login
 * sends the request, and on success LoginRequestEvents saves the user. When asked to continue, it
 * either shows the service agreement (request code 6) or calls proceedAfterLogin.
 * proceedAfterLogin checks device verification and then the gesture password, opening the verify
 * dialog or SetGestureLockActivity for a result. Each result comes back through onActivityResult,
 * which re-enters proceedAfterLogin or finishes the activity. The singleton holds
 * finishAfterLogin, which login sets and the later steps read, so a new login overwrites it for
 * any flow still running.
 */
package com.fenvetix.platform.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.avos.avoscloud.AVInstallation;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.HttpException;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.platform.R;
import com.fenvetix.platform.activity.protocal.EProtocalType;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.cordovaplugin.LoginPlugin;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.request.login.LoginRequestFactory;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.dialog.AlertDialog;

import org.json.JSONObject;

/**
 * 用户登录管理工具
 * 用于登录系统，并进行想用应答描述，提供相应的操作引导
 */
public class UserLoginManager {
    
    private static UserLoginManager instance;

    // 未定义相应码
    private final int unsetResultCode = - 1;
    // 手势密码设置后的应答码
    private final int gestureLockRequestCode = 7;
    // 设备重新绑定后的应答码
    private final int deviceVerifyRequestCode = 5;
    /**
     * singleton instance
     */
    public synchronized static UserLoginManager getInstance() {
        // The method is synchronized, so the null check and the creation happen together and only
        // one instance is built.
        if (instance == null) {
            instance = new UserLoginManager();
        }
        return instance;
    }

    private UserLoginManager() {
    }
    /**
     * Shared flow state. When true, the flow only finishes the activity; when false, it launches
     * "home" before finishing. Each login call resets it.
     */
    private boolean finishAfterLogin = false;
    /**
     * 
     * @param fragmentActivity	需要返回导航的activity
     * @param onFinish	登录成功后是否继续引导流程并结束当前activity
     * @param mobile	手机号
     * @param pwd	用户密码
     * @param cb	登录成功/失败的调用,可传空
     */
    public final void login(final FragmentActivity fragmentActivity, boolean onFinish,String mobile, String pwd, final LoginPlugin.LoginCallback cb) {
        // The device id and the AVInstallation installation id are sent along with the
        // credentials.
        String deviceId = DeviceUtil.getDeviceId(fragmentActivity);
        this.finishAfterLogin = onFinish;
        BusinessRequest request = LoginRequestFactory.createLoginRequest(fragmentActivity,mobile, pwd, deviceId, AVInstallation.getCurrentInstallation().getInstallationId());
        // The events object keeps its own copy of onFinish, so this login's success path uses this
        // call's value even if the field later changes.
        request.setRequestEvents(new LoginRequestEvents(this, onFinish, fragmentActivity, cb));
        request.execute();
    }
    
    /**
     * 登录成功后，进行下一步操作时，需要按如下处理: 
     * 设备未校验 -> 校验设备 -> 手势未设置 -> 设置手势密码 -> 进入首页
     * @param fragmentActivity
     */
	public final void proceedAfterLogin(final FragmentActivity fragmentActivity) {
        // Reads the user from the session rather than from the login response, so the session must
        // already hold a user when this is called.
        User user = ApplicationEx.getInstance().getSession().getUser();
        // 设备是否已校验
        if (!user.isDeviceFlag()) {
            showDeviceVerifyDialog(fragmentActivity,user);
            return;
        }

        // 取出数据后显示手势密码
        user.setGesturePwd(UserDao.getInstance().getGesturePwd(user.getMobile()));
        user.save();
        if (!user.isGesturePwdSet()) {
            Intent intent = new Intent(fragmentActivity, SetGestureLockActivity.class);
            intent.setAction("com.set.gesture.guide");
            // The flow pauses here; the result returns to onActivityResult under
            // gestureLockRequestCode (7).
            fragmentActivity.startActivityForResult(intent, gestureLockRequestCode);
            return;
        }

        // set activity result
        fragmentActivity.setResult(Activity.RESULT_OK);

        // Example: login(a, true, ...) ends by finishing a with RESULT_OK; login(a, false, ...)
        // launches "home" first and then finishes a.
        if (finishAfterLogin) {
        	fragmentActivity.finish();
        } else {// 回到首页
			BusinessLauncher.getInstance().launch("home");
			fragmentActivity.finish();
        }

    }
	/**
	 * 处理不同场景下用户登录信息引导
	 * @param fragment
	 * @param requestCode
	 * @param resultCode
	 */
	public final void onActivityResult(FragmentActivity fragment,
			int requestCode, int resultCode) {
		// The flow continues only if the hosting activity forwards its results here. The final int
		// fields can serve as case labels because they have constant initializers.
		switch (requestCode) {
		// 手动设置了手势密码
		case gestureLockRequestCode:
			// The activity finishes whether or not a gesture was set; only an OK result is passed
			// on as RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {
				fragment.setResult(Activity.RESULT_OK);
			}
			if (finishAfterLogin) {
				fragment.finish();
			} else {
				BusinessLauncher.getInstance().launch("home");
				fragment.finish();
			}
			break;
		// 重新校验了设备
		case deviceVerifyRequestCode:
			// Code 5 comes from SmsCodeRequestEvents starting DeviceAuthActivity. An OK result
			// reruns the checks, which then reach the gesture step.
			if (resultCode == Activity.RESULT_OK) {
				proceedAfterLogin(fragment);
			}
			break;
		// 6 is the code LoginRequestEvents uses for ProtocalActivity. Declining logs the session
		// out and leaves the activity open.
		case 6:
			if (resultCode == Activity.RESULT_OK) {
				proceedAfterLogin(fragment);
			} else {
				// 用户未同意服务协议，退出登录
				ApplicationEx.getInstance().getSession().logout();
			}
			break;
		default:
			break;
		}
	}


    /**
     * 提示设备需要重新校验的情况
     * @param activity
     * @param user
     */
	private void showDeviceVerifyDialog(final FragmentActivity activity, final User user) {
		AlertDialog dialog = new AlertDialog();
        // The prompt's format string is filled with the user's mobile number.
        dialog.setMiddleMessage(String.format(activity.getString(R.string.plat_login_device_verify_error_prompt), user.getMobile()));
        dialog.setButtonTexts(new String[]{activity.getString(R.string.button_cancel), activity.getString(R.string.button_ok)});
        dialog.setButtonColors(R.color.color_white_8c8fa3, 0);
        // Button index 0 is cancel and 1 is confirm, which matches the switch in
        // DeviceVerifyDialogDelegate.onButtonClick.
        dialog.setDelegate(new DeviceVerifyDialogDelegate(this, activity, user));
        dialog.showDialog(activity.getSupportFragmentManager());
	}

    /**
     * Handles the login response. It captures the manager and the activity so the follow-up steps
     * run on the same screen.
     */
    private static final class LoginRequestEvents extends IHttpRequestEvents {
        final boolean finishOnSuccess;
        final FragmentActivity activity;
        final LoginPlugin.LoginCallback callback;
        final UserLoginManager manager;

        LoginRequestEvents( UserLoginManager mng,boolean isFinishOnSuccess,FragmentActivity a,LoginPlugin.LoginCallback cb) {
            this.manager = mng;
            this.finishOnSuccess = isFinishOnSuccess;
            this.activity = a;
            this.callback = cb;
        }

        @Override
        public final void onSuccess(HttpRequest request) {
            super.onSuccess(request);
            // Assumes the response data is a JSONObject; any other type throws ClassCastException.
            JSONObject rsp = (JSONObject) request.getResponse().getData();
            User user = new User(rsp);
            SaveUserLoginInfo.saveLoginInfo(user);
            // With finishOnSuccess false, the user is saved and the callback runs, but none of the
            // follow-up checks start.
            if (finishOnSuccess) {
                // 未同意服务协议时先展示协议
                if (!user.isWalletFlag()) {
                    Intent intent = new Intent(activity, ProtocalActivity.class);
                    intent.setAction("action.show.button");
                    intent.putExtra("protocalKey", EProtocalType.SERVICE_PROTOCAL);
                    activity.startActivityForResult(intent, 6);
                    // Returns before the callback is invoked; the flow resumes when
                    // onActivityResult receives code 6.
                    return;
                } else {
                    manager.proceedAfterLogin(activity);
                }
            }
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public final void onFailure(HttpRequest request, BaseException e) {
            super.onFailure(request, e);
            if (e instanceof HttpException) {
                HttpException he = (HttpException) e;
                // Codes 1000 and 1003 are counted as Login_Timeout. Any other HttpException, or
                // any non-HTTP error, is counted as Login_Failed.
                switch (he.getCode()) {
                case 1000:
                case 1003:
                    StatisticManager.getInstance().onEvent("Login_Timeout");
                    break;
                default:
                    StatisticManager.getInstance().onEvent("Login_Failed");
                    break;
                }
            } else {
                StatisticManager.getInstance().onEvent("Login_Failed");
            }
            // The callback is optional, as login's parameter doc allows null.
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    private static final class DeviceVerifyDialogDelegate extends AlertDialog.AlertDialogDelegate {
        final FragmentActivity activity;
        final User user;
        final UserLoginManager manager;

        DeviceVerifyDialogDelegate(UserLoginManager mng,FragmentActivity a,User u) {
            this.manager = mng;
            this.activity = a;
            this.user = u;
        }

        @Override
        public final void onButtonClick(AlertDialog alertDialog, View view, int which) {
            // Any other which value does nothing.
            switch (which) {
            case 0:
                alertDialog.dismiss();
                break;
            case 1:
                alertDialog.dismiss();
                // Only the confirm button requests an SMS code for the user's mobile. Both buttons
                // dismiss the dialog first.
                BusinessRequest request = CommonRequestFactory.getSmsCode(activity,
                        user.getMobile(),
                        "0",
                "228102");
                // 业务请求短信
                request.setRequestEvents(new SmsCodeRequestEvents(this));
                request.execute();
                break;
            }
        }
    }

    /**
     * On success, opens DeviceAuthActivity with the mobile under the key "mobile". It uses request
     * code 5, equal to deviceVerifyRequestCode, so the result is routed back to proceedAfterLogin.
     * Failures fall through to the base IHttpRequestEvents handling.
     */
    private static final class SmsCodeRequestEvents extends IHttpRequestEvents {
        final DeviceVerifyDialogDelegate delegate;

        SmsCodeRequestEvents( final DeviceVerifyDialogDelegate outer) {
            delegate = outer;
        }

        @Override
        public final void onSuccess(HttpRequest request) {
            super.onSuccess(request);
            Intent intent = new Intent(delegate.activity, DeviceAuthActivity.class);
            intent.putExtra("mobile", delegate.user.getMobile());
            delegate.activity.startActivityForResult(intent, 5);
        }
    }
}
