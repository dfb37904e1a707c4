/*
 * Sends one blocking request per call. The URL is the app_host string followed by the request's
 * path string, and the form data goes in a GET query or a POST body. The reply text, or null on
 * any failure, always goes through the request's parser. Each call can wait up to ten seconds to
 * connect and ten more to read, and Android refuses network use on the main thread, so callers
 * must run it elsewhere.
 */
package ren.rrzp.util;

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
import java.nio.charset.StandardCharsets;
import java.util.Map;

import ren.rrzp.R;
import ren.rrzp.domain.RequestBean;

/**
 * Talks to the shop server at app_host: the reply's text goes to the request's parser.
 */
public class NetUtil {

	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is up, hence the null check before
		// isConnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Sends the data form-encoded in the body. */
	public static <T> T post(RequestBean<T> requestBean) {
		return request(requestBean, "POST");
	}

	/** Sends the data, if any, as the query. */
	public static <T> T get(RequestBean<T> requestBean) {
		return request(requestBean, "GET");
	}

	/**
	 * A failed request hands null to the parser; a reply the parser cannot read gives null.
	 */
	private static <T> T request(RequestBean<T> requestBean, String method) {
		String reply;
		try {
			String url = requestBean.context.getString(R.string.app_host)
					+ requestBean.context.getString(requestBean.requestUrl);
			String form = encode(requestBean.requestDataMap);
			// An empty form adds no "?", so a GET with no data goes to the bare path.
			if (method.equals("GET") && !form.isEmpty()) {
				url += "?" + form;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod(method);
			if (method.equals("POST")) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			// Any status but 200 gives a null reply without reading the body, the same as a thrown
			// IOException, so the parser sees a single failure case.
			reply = conn.getResponseCode() == HttpURLConnection.HTTP_OK
					? read(conn.getInputStream()) : null;
			conn.disconnect();
		} catch (IOException e) {
			reply = null;
		}
		try {
			// The parser runs even on a null reply; whatever it throws, including on malformed
			// text, turns into a null result.
			return requestBean.jsonParser.parseJSON(reply);
		} catch (Exception e) {
			return null;
		}
	}

	private static String encode(Map<String, String> data) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (data != null) {
			for (Map.Entry<String, String> e : data.entrySet()) {
				// The separator goes before every entry except the first, so {a=1, b=null} gives
				// "a=1&b=", in the map's own iteration order.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				if (e.getValue() != null) {
					sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
