package com.fenvetix.library.net;

import com.fenvetix.library.util.LogUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 请求参数。POST 时以 JSON 表单（JsonStringEntity）发出；带文件时以 multipart 发出
 */
public class HttpRequestParams extends RequestParams {

	/**
	 * 文件参数；文件不存在时不放入
	 */
	@Override
	public void put(String key, File file) {
		try {
			super.put(key, file);
		} catch (FileNotFoundException e) {
			LogUtil.logThrowable(e);
		}
	}

	/**
	 * 把 JSON 的每个键放入参数，对象与数组按原结构发出
	 */
	public void putJson(JSONObject json) {
		if (json == null) {
			return;
		}
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			put(key, json.opt(key));
		}
	}

	/**
	 * 按键取出放入的值，没有则为 null
	 */
	public Object get(String key) {
		if (urlParams.containsKey(key)) {
			return urlParams.get(key);
		}
		if (urlParamsWithObjects.containsKey(key)) {
			return urlParamsWithObjects.get(key);
		}
		if (fileParams.containsKey(key)) {
			return fileParams.get(key).file;
		}
		return null;
	}

	@Override
	public HttpEntity getEntity(ResponseHandlerInterface progressHandler) throws IOException {
		if (fileParams.isEmpty() && streamParams.isEmpty() && fileArrayParams.isEmpty()) {
			return new JsonStringEntity(urlParams, urlParamsWithObjects, contentEncoding);
		}
		return super.getEntity(progressHandler);
	}
}
