package com.pelvavex.android.onlineexamination.syyh.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * Requests to the exam server. The int argument picks the method: 2 posts the pairs as a form,
 * 1 is a GET.
 */
public class HttpUtil {

	/**
	 * Returns the response body as text; OffNetException when there is no network or the server
	 * can't be reached.
	 */
	public static String getData(Context context, String url,
			List<NameValuePair> pairs, int method) throws OffNetException {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		try {
			if (info == null || !info.isConnected()) {
				throw new IOException("no network");
			}
			return EntityUtils.toString(getEntity(url, pairs, method), "UTF-8");
		} catch (IOException e) {
			throw new OffNetException(e);
		}
	}

	/**
	 * Returns the response's entity; IOException when the request fails or the server answers
	 * with an error status.
	 */
	public static HttpEntity getEntity(String url, List<NameValuePair> pairs,
			int method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (method == 2) {
			StringBuilder form = new StringBuilder();
			if (pairs != null) {
				for (NameValuePair pair : pairs) {
					form.append(form.length() == 0 ? "" : "&")
							.append(URLEncoder.encode(pair.getName(), "UTF-8"))
							.append("=")
							.append(URLEncoder.encode(
									pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
				}
			}
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		conn.disconnect();
		return new ByteArrayEntity(body.toByteArray());
	}
}
