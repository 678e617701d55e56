package com.fenvitix.guardenvoy;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;

/**
 * Every HTTP request of the app goes through the one AsyncHttpClient here.
 *
 * When the Java system property "guardenvoy.server" is set (e.g. http://127.0.0.1:8080; a phone
 * has none), the scheme, host and port of every URL are replaced by it; path and query stay.
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";
	public static final String SERVER_PROPERTY = "guardenvoy.server";

	private static final AsyncHttpClient sClient = new AsyncHttpClient();

	public static RequestHandle post(Context context, String url, HttpEntity entity,
			String contentType, ResponseHandlerInterface responseHandler) {
		String target = toServer(url);
		HealthDayLog.d(TAG, "post " + target);
		return sClient.post(context, target, entity, contentType, responseHandler);
	}

	public static RequestHandle post(String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		String target = toServer(url);
		HealthDayLog.d(TAG, "post " + target);
		return sClient.post(target, params, responseHandler);
	}

	public static RequestHandle get(String url, ResponseHandlerInterface responseHandler) {
		String target = toServer(url);
		HealthDayLog.d(TAG, "get " + target);
		return sClient.get(target, responseHandler);
	}

	/**
	 * Puts the server of the "guardenvoy.server" property in place of the scheme, host and port
	 * of an http(s) URL. Other strings, and every URL while the property is unset, come back
	 * unchanged.
	 */
	public static String toServer(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (url == null || server == null || server.length() == 0) {
			return url;
		}
		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0) {
			return url;
		}
		String scheme = url.substring(0, schemeEnd);
		if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
			return url;
		}
		int rest = schemeEnd + 3;
		while (rest < url.length() && "/?#".indexOf(url.charAt(rest)) < 0) {
			rest++;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(rest);
	}
}
