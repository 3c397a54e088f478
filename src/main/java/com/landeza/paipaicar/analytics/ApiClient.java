/*
 * Sends form POST requests with the async HTTP library and passes JSON object replies to a
 * callback. postRequest adds the stored token and the device headers from App to each call.
 * logUserAction is a separate fire-and-forget post of a single action key.
 */
package com.landeza.paipaicar.analytics;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClient {

	/**
	 * Stored by the constructor; the request path does not read it.
	 */
	private Context context;

	public ApiClient(Context context) {
		this.context = context;
	}

	/**
	 * The token goes in only when App.token is non-empty. A caller's own token parameter is kept,
	 * and null params are replaced by a new set holding just the token. With no token the request
	 * still goes out, and only a log line notes it.
	 */
	public void postRequest(final String url, RequestParams params,
			final JsonResponseCallback callback) {

		// 为每个请求添加token参数
		if (!TextUtils.isEmpty(App.token)) {
			if (params != null) {
				if (!params.has("token")) {
					params.put("token", App.token);
				}
			} else {
				params = new RequestParams();
				params.put("token", App.token);
			}
		} else {
			LogUtil.log("token 为 null !!!");
		}

		// 参数含token，只记录地址
		LogUtil.log("HttpReqeust", url);

		// A new client per call carries the os, version, phone and source headers, with 8 second
		// connect and response timeouts.
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("os", App.osVersion);
		client.addHeader("version", App.appVersion);
		client.addHeader("phone", App.phoneModel);
		client.addHeader("source", "app");
		client.setConnectTimeout(8000);
		client.setResponseTimeout(8000);

		// Only a JSON object reply reaches callback.onSuccess. Array and plain text replies are
		// logged, and the callback gets neither success nor failure.
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				LogUtil.log("jsonarray", response.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtil.log("jsonobject", response.toString());
				callback.onSuccess(response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				LogUtil.log("string", responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Every failure shape calls failure with an empty string, so callers can't tell
				// status codes or error bodies apart.
				callback.failure("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				callback.failure("");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				callback.failure("");
			}
		});
	}

	/**
	 * Puts App.token in unconditionally, even when it is null or empty, and uses an empty handler,
	 * so the result is neither logged nor reported.
	 */
	public static void logUserAction(String pointKey) {
		RequestParams params = new RequestParams();
		params.put("pointKey", pointKey);
		params.put("token", App.token);
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("os", App.osVersion);
		client.addHeader("version", App.appVersion);
		client.addHeader("phone", App.phoneModel);
		client.addHeader("source", "app");
		client.setConnectTimeout(8000);
		client.setResponseTimeout(8000);
		LogUtil.log("HttpReqeust", "https://api.service.example/logAct.action");
		client.post("https://api.service.example/logAct.action", params,
				new JsonHttpResponseHandler() {
				});
	}

}
