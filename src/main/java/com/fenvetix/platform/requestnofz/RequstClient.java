package com.fenvetix.platform.requestnofz;

import com.loopj.lakala.http.AsyncHttpClient;
import com.loopj.lakala.http.AsyncHttpResponseHandler;
import com.loopj.lakala.http.RequestParams;

/**
 * 作用:请求的client
 * 
 */
public class RequstClient {

	/**
	 * A single shared client, so the timeout set below applies to every post.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		// 20000 is passed to the client's a method.
		client.a(20000);
	}

	public static void post(String urls, RequestParams params,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		System.out.println("进入post");
		client.b(urls, params, asyncHttpResponseHandler);
	}
}
