package com.veldelin.app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Plain HTTP GET to the course site with the session cookie and the app's User-Agent.
 */
public class ApiClient {

	/**
	 * Milliseconds: 10 s to connect and 20 s of silence while reading; either limit ends as an
	 * IOException, which is rethrown as AppException.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * GETs url and returns the body as UTF-8; a non-200 answer or an I/O error throws.
	 */
	public static String http_get(AppContext appContext, String url) throws AppException {
		return get(appContext, url, false);
	}

	/**
	 * Same as http_get; with keepCookie the Set-Cookie session of the answer becomes the app's
	 * cookie (used by login).
	 */
	static String get(AppContext appContext, String url, boolean keepCookie) throws AppException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			String cookie = appContext.getCookie();
			// An empty stored cookie counts as none, so no Cookie header is sent.
			if (cookie != null && !"".equals(cookie)) {
				conn.setRequestProperty("Cookie", cookie);
			}
			conn.setRequestProperty("User-Agent", "ableskyapp");
			// getResponseCode sends the request, so every request property must be set above this
			// line.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new AppException("http status " + code + ": " + url);
			}
			if (keepCookie) {
				StringBuilder sb = new StringBuilder();
				// header names may come in any case ("Set-cookie")
				for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
					if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
						continue;
					}
					for (String c : header.getValue()) {
						if (sb.length() > 0) {
							sb.append("; ");
						}
						// keep only name=value, drop Path/Expires/...
						int semi = c.indexOf(';');
						// Example: "a=1; Path=/" and "b=2; Expires=..." are kept as "a=1; b=2".
						sb.append(semi < 0 ? c : c.substring(0, semi));
					}
				}
				// An answer without Set-Cookie leaves the stored session as it was.
				if (sb.length() > 0) {
					appContext.saveCookie(sb.toString());
				}
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			throw new AppException("http error: " + url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
