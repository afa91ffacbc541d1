/*
 * Reads a stream fully into a String using the platform default charset and closes the stream; a
 * null stream yields the text {"state":0}.
 */
package com.lanlaren.huairen.net.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {


	public static String readStream(InputStream is) throws IOException {
		String result = "{\"state\":0}";
		if (is != null) {
			byte[] array = new byte[2048];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			int j;

			while ((j = is.read(array)) != -1) {
				bos.write(array, 0, j);
			}

			result = bos.toString();

			is.close();
			bos.close();
		} 
		return result;
	}
}
