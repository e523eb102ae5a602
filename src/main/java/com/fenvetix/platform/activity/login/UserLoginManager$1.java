package com.fenvetix.platform.activity.login;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.HttpException;
import com.fenvetix.platform.activity.protocal.EProtocalType;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.cordovaplugin.LoginPlugin;
import com.fenvetix.platform.statistic.StatisticManager;

import org.json.JSONObject;

class UserLoginManager$1 extends IHttpRequestEvents {
	/**
	 * Copy of the login call's onFinish flag, captured per request instead of read from the shared
	 * manager.
	 */
	final boolean finishOnSuccess;
	final FragmentActivity activity;
	final LoginPlugin.LoginCallback callback;
	final UserLoginManager manager;

	UserLoginManager$1( UserLoginManager mng,boolean isFinishOnSuccess,FragmentActivity a,LoginPlugin.LoginCallback cb) {
		this.manager = mng;
		this.finishOnSuccess = isFinishOnSuccess;
		this.activity = a;
		this.callback = cb;
	}

	@Override
	public final void onSuccess(HttpRequest request) {
		super.onSuccess(request);
		JSONObject rsp = (JSONObject) request.getResponse().getData();
		User user = new User(rsp);
		// Saved before any navigation so proceedAfterLogin can read the user back from the
		// application.
		SaveUserLoginInfo.saveLoginInfo(user);
		if (finishOnSuccess) {
			// 未同意服务协议时先展示协议
			if (!user.isWalletFlag()) {
				Intent intent = new Intent(activity, ProtocalActivity.class);
				intent.setAction("action.show.button");
				intent.putExtra("protocalKey", EProtocalType.SERVICE_PROTOCAL);
				activity.startActivityForResult(intent, 6);
				// Returning here skips the callback, so the caller is not notified on this path.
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
			// Codes 1000 and 1003 are counted as timeouts; every other failure, HTTP or not, is
			// counted as a plain failure.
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
		// Callback is optional and runs after the statistic event.
		if (callback != null) {
			callback.onFailure();
		}
	}
}
