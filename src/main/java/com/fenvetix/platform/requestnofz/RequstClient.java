/*
 * All posts share one static AsyncHttpClient whose timeout is set to 20000 ms once at class load;
 * post passes each call straight to it, and the given handler receives the result.
 */
package com.fenvetix.platform.requestnofz;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 作用:请求的client
 * 
 */
public class RequstClient {

	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		// 20000 ms timeout.
		client.setTimeout(20000);
	}

	public static void post(String urls, RequestParams params,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		System.out.println("进入post");
		client.post(urls, params, asyncHttpResponseHandler);
	}
}
