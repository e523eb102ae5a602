/*
 * Builds an HTTP request body by merging two maps into one JSON object and sending its text with
 * an application/json content type. The public constructor serializes the maps before delegating
 * to the private string constructor, so the body is fixed once the entity is built.
 */
package com.fenvetix.library.net;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json表单
 */
public class JsonStringEntity extends StringEntity {

	private static final Header JSON_CONTENT_TYPE = new BasicHeader(
			HTTP.CONTENT_TYPE, "application/json");

	private JsonStringEntity(String input, String charset) {
		super(input, charset);
	}

	@SuppressWarnings("rawtypes")
	public JsonStringEntity(ConcurrentHashMap params,
			ConcurrentHashMap extraParams, String charset) {
		this(buildJsonString(params, extraParams), charset);
	}

	@Override
	public Header getContentType() {
		// The header is the same for every instance and carries no charset parameter, whatever
		// charset the constructor was given.
		return JSON_CONTENT_TYPE;
	}

	@Override
	public Header getContentEncoding() {
		return super.getContentEncoding();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static String buildJsonString(ConcurrentHashMap params,
			ConcurrentHashMap extraParams) {
		JSONObject json = new JSONObject();
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// A put that throws JSONException, for instance on a non-finite Double, is dropped and
			// the loop goes on with the next entry.
			try {
				json.put((String) entry.getKey(), entry.getValue());
			} catch (JSONException e) {

			}
		}

		// Extra entries are written after params, and JSONObject.put replaces an existing key, so
		// a key present in both maps ends with the extraParams value.
		for (Iterator it = extraParams.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			try {

				json.put((String) entry.getKey(), entry.getValue());
			} catch (JSONException e) {

			}
		}
		return json.toString();
	}

}
