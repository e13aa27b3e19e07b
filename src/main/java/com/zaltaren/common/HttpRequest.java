/*
 * Sends form-encoded POSTs with UTF-8 bodies and reads the whole reply as UTF-8 text. Callers
 * build the form with encode and treat an empty string as failure.
 */
package com.zaltaren.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpRequest {

	/**
	 * 以表单方式POST参数，返回服务器的回复；连接失败返回空字符串
	 */
	public static String sendPost(String url, String param) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			// 长于长轮询的等待时间
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(param.getBytes("UTF-8"));
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			// HttpURLConnection throws here for a status of 400 or above, so those replies also
			// give an empty string, as does a server that sends an empty body.
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					result.write(buffer, 0, len);
				}
			}
			return result.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 表单参数值按UTF-8编码
	 */
	public static String encode(String value) {
		try {
			// For example "a+b&c" becomes "a%2Bb%26c", and a space becomes "+".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
