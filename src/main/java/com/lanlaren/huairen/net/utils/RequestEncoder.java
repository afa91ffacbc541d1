/*
 * Encodes Bundle parameters for HttpUtils as a query string, a urlencoded body, or the parts of a
 * multipart body.
 */
package com.lanlaren.huairen.net.utils;

import android.os.Bundle;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

public class RequestEncoder {

	/**
	 * URL-encodes keys and values as UTF-8 and joins them with "&"; a null value leaves the key
	 * bare. For example, a="1 2" then b=null gives "?a=1+2&b", and an empty or null Bundle gives
	 * "".
	 */
	public static String buildQuery(Bundle params) {

		if (null == params || params.size() == 0) {
			return "";
		}

		StringBuffer buffer = new StringBuffer(params.size() * 20);

		Set<String> keys = params.keySet();

		for (String key : keys) {
			buffer.append("&").append(urlEncode(key));

			if (params.get(key) != null)
				buffer.append("=").append(urlEncode(params.get(key).toString()));
		}

		// Drops the "&" that was appended before the first key.
		return "?" + buffer.toString().substring(1);
	}
	public static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(
					"Cannot find specified encoding: UTF-8", e);
		}
	}

	/**
	 * Writes each field as a delimiter line, a Content-Disposition line, a blank line, then the
	 * value's toString() and CRLF. The caller writes the closing delimiter.
	 */
	public static void writeFormFields(OutputStream os, Bundle params)
			throws UnsupportedEncodingException, IOException {
		if (params == null) {
			return;
		}

		String normalField = "Content-Disposition: form-data; name=\"${name}\"";

		String prefix = "-----------------------------265001916915724";

		for (String key : params.keySet()) {


			os.write(prefix.getBytes("UTF-8"));
			os.write("\r\n".getBytes("UTF-8"));
			os.write(normalField.replace("${name}", key).getBytes("UTF-8"));
			os.write("\r\n".getBytes("UTF-8"));
			os.write("\r\n".getBytes("UTF-8"));

			os.write(params.get(key).toString().getBytes("UTF-8"));
			os.write("\r\n".getBytes("UTF-8"));
		}
	}

	public static String guessMimeType(String path)
	{
		return "image/jpeg";
	}

	public static void writeFileParts(OutputStream os,	Bundle filePart)
			throws UnsupportedEncodingException, IOException {

		if (filePart == null) {
			return;
		}

		String fileField	= "Content-Disposition: form-data; name=\"${name}\"; filename=\"${localFile}\"\r\nContent-Type: ${type}\r\n\r\n";

		String prefix = "-----------------------------265001916915724";

			// Each value is a local file path. The file is copied in 1 KB chunks and closed in
			// every case, and any read or write error is rethrown as an IOException carrying the
			// original message.
			for (String key : filePart.keySet()) {
			os.write(prefix.getBytes("UTF-8"));
			os.write("\r\n".getBytes("UTF-8"));
			os.write(fileField.replace("${name}", key).replace("${localFile}", "2.jpg")
					.replace("${type}", guessMimeType(filePart.getString(key))).getBytes("UTF-8"));

			FileInputStream fis = new FileInputStream(filePart.getString(key));

			try {
				byte[] b = new byte[1024];
				int i = 0;
				while ((i = fis.read(b)) != -1) {
					os.write(b, 0, i);
				}
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			} finally {
				fis.close();
			}

			os.write("\r\n".getBytes("UTF-8"));
		}
	}

	public static byte[] encodeBody(Bundle params) {

		if (null == params || params.size() == 0) {
			return "".getBytes();
		}

		StringBuffer buffer = new StringBuffer(params.size() * 20);

		Set<String> keys = params.keySet();

		for (String key : keys) {
			buffer.append("&").append(urlEncode(key));

			if (params.get(key) != null)
				buffer.append("=").append(urlEncode(params.get(key).toString()));
		}

		// URLEncoder output is ASCII, so getBytes() with the platform default charset gives the
		// same bytes; substring(1) drops the leading "&".
		return buffer.toString().substring(1).getBytes();

	}
}
