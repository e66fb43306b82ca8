/*
 * Opens an HTTP connection with two fixed request properties and reports the final URL, the status
 * code, or both. readContents and disconnect then act on that same connection. The connection
 * lives in one static field shared by every instance, so calls must follow the order connect,
 * readContents, disconnect, as main shows. A connect from any other thread or instance in between
 * replaces the connection.
 */
package com.veldelin.ui.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PageReader {

	private static HttpURLConnection conn;

	/*
	 * 建立连接，返回最终地址
	 */

	public String connect(String urlStr) throws Exception {

		String url_s = "";

		URL url = new URL(urlStr);

		/* 打开连接 */

		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("veldelin", "android");
		conn.setRequestProperty("User-Agent", "ableskyapp");
		// getResponseCode sends the request. The calls after it reuse the stored response rather
		// than sending the request again.
		System.out.println("返回码: " + conn.getResponseCode());

		// Any status other than 200 yields the string error. On 200, getURL gives the address
		// reached after any redirects the connection followed, so a link that redirected once
		// returns the target URL.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			System.out.println("=======>" + conn.getResponseCode());
			url_s = "error";
		} else {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				URL urls = conn.getURL();
				url_s = urls.toString();
			} else {
				url_s = "error";
			}
		}

		return url_s;
	}
	
	
	/*
	 * 建立连接，返回最终地址（不看返回码）
	 */

	public String connectAnyStatus(String urlStr) throws Exception {

		String url_s = "";

		URL url = new URL(urlStr);

		/* 打开连接 */

		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("veldelin", "android");
		conn.setRequestProperty("User-Agent", "ableskyapp");

			// Both branches return getURL, so the result is the final address whatever the status,
			// even for a 404.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				URL urls = conn.getURL();
				url_s = urls.toString();
			} else {
				URL urls = conn.getURL();
				url_s =urls.toString();
			}

		return url_s;
	}
	
	
	public String[] getdownloadurls(String urlStr) throws Exception {

		// info[0] holds the status code as text and info[1] the final URL. Both branches fill them
		// the same way, e.g. "200" and the redirected address.
		String[] info = new String[2];
		URL url = new URL(urlStr);

		/* 打开连接 */

		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("veldelin", "android");
		conn.setRequestProperty("User-Agent", "ableskyapp");

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				info[0]=conn.getResponseCode()+"";
				info[1]=conn.getURL().toString();
				
			} else {
				info[0]=conn.getResponseCode()+"";
				info[1]=  conn.getURL().toString();;
			}

		return info;
	}

	/*
	 * 从URL（页面）读取内容
	 */

	private String readContents() throws Exception {

		// Reads the body of the current static connection line by line and adds a newline after
		// each line, so one of the connect methods must run first.
		StringBuffer sb = new StringBuffer();

		BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

		String inputLine;

		while ((inputLine = in.readLine()) != null) {
			sb.append(inputLine);
			sb.append("\n");
		}

		return sb.toString();
	}

	/*
	 * 中断连接
	 */

	private void disconnect() {

		// Throws NullPointerException if no connect method has set conn.
		conn.disconnect();

	}

	public static void main(String[] args) throws Exception {

		// Runs connect, readContents and disconnect once and discards the page text.
		PageReader reader = new PageReader();

		String url = "http://www.sample-host.example";

		reader.connect(url);

		/*
		 * 从URL（页面）读取内容
		 */

		reader.readContents();

		/* 关闭URL连接 */

		reader.disconnect();
	}
}
