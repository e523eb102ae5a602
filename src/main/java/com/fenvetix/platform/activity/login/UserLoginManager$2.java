package com.fenvetix.platform.activity.login;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.ui.dialog.AlertDialog;

class UserLoginManager$2 extends AlertDialog.AlertDialogDelegate {
	final FragmentActivity activity;
	final User user;
	final UserLoginManager manager;

	UserLoginManager$2(UserLoginManager mng,FragmentActivity a,User u) {
		this.manager = mng;
		this.activity = a;
		this.user = u;
	}

	@Override
	public final void onButtonClick(AlertDialog alertDialog, View view, int which) {
		// Index 0 is the cancel button, 1 the confirm button, matching the order set in
		// showDeviceVerifyDialog.
		switch (which) {
		case 0:
			alertDialog.dismiss();
			break;
		case 1:
			alertDialog.dismiss();
			// The SMS code is requested for the user's own mobile; the verification screen opens
			// only if this request succeeds.
			BusinessRequest request = CommonRequestFactory.getSmsCode(activity,
					user.getMobile(),
					"0",
			"228102");
			// 业务请求短信
			request.setRequestEvents(new UserLoginManager$2$1(this));
			request.execute();
			break;
		}
	}
}
