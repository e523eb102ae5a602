package com.fenvetix.platform.activity.login;

import android.content.Intent;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;

/**
 * Runs after the SMS code request succeeds; the verification screen then reports back as request
 * code 5.
 */
class UserLoginManager$2$1 extends IHttpRequestEvents {
	final UserLoginManager$2 delegate;

	UserLoginManager$2$1( final UserLoginManager$2 outer) {
		delegate = outer;
	}

	@Override
	public final void onSuccess(HttpRequest request) {
		super.onSuccess(request);
		Intent intent = new Intent(delegate.activity, DeviceAuthActivity.class);
		// The verification screen receives the same mobile the code was sent to.
		intent.putExtra("mobile", delegate.user.getMobile());
		delegate.activity.startActivityForResult(intent, 5);
	}
}
