/*
 * A request is built with a task number and a method name, optionally given a callback, and then
 * sent. send encodes the parameters on the caller's thread, posts them on a new thread and hands
 * the result back through a main-looper Handler. There the progress dialog is dismissed, and the
 * callback gets the method and task so one listener can tell replies apart.
 */
package com.yw.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yw.ocwl.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls a server method: posts the parameters as form fields to url + "/" + method on a worker
 * thread and hands the reply body to the callback on the main thread. A request that fails gets
 * no callback.
 */
public class HttpRequest {

	public interface ApiCallback {
		void onResponse(String method, int task, String result);
	}

	private final Context context;
	private final String url;
	private final int task;
	private final boolean showProgress;
	private final String method;
	/**
	 * Read on the main thread when the reply arrives, so it has to be set before then, normally
	 * before send.
	 */
	private ApiCallback callback;

	public HttpRequest(Context context, int task, boolean showProgress, String method) {
		// The base URL comes from the "ServerPath" setting.
		this(context, Prefs.getInstance().getString("ServerPath"), task, showProgress, method);
	}

	public HttpRequest(Context context, String url, int task, boolean showProgress, String method) {
		this.context = context;
		this.url = url;
		this.task = task;
		this.showProgress = showProgress;
		this.method = method;
	}

	public void setCallback(ApiCallback callback) {
		this.callback = callback;
	}

	public void send(HashMap<String, Object> params) {
		// Only an Activity can host the dialog. It is indeterminate and not cancelable, so the
		// screen stays blocked until the reply or the failure arrives.
		final ProgressDialog dialog = showProgress && context instanceof Activity
				? ProgressDialog.show(context, null, context.getString(R.string.http_wait), true, false) : null;
		final String form = encode(params);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			final String result = post(form);
			handler.post(() -> {
				// If the activity was destroyed in the meantime, its dialog is left alone instead
				// of dismissed.
				if (dialog != null && !((Activity) context).isDestroyed())
					dialog.dismiss();
				if (result != null && callback != null)
					callback.onResponse(method, task, result);
			});
		}).start();
	}

	private static String encode(HashMap<String, Object> params) {
		StringBuilder form = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				// Example: {"name": "a b", "id": null} encodes as name=a+b&id=, with entries in
				// HashMap order.
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue().toString(), "UTF-8"));
			}
		} catch (IOException e) {
			// UTF-8 is a charset every Java platform supports, so this only wraps an exception
			// that can't occur.
			throw new IllegalStateException(e);
		}
		return form.toString();
	}

	/** The reply body, or null when the server can't be reached or answers with an error status. */
	private String post(String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url + "/" + method).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			// Any status outside 200-299 counts as failure: 404 gives 4 and returns null, while
			// 204 gives 2 and goes on.
			if (conn.getResponseCode() / 100 != 2) {
				Log.w("HttpRequest", method + ": HTTP " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; )
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8").trim();
		} catch (IOException e) {
			Log.w("HttpRequest", method + ": " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
