/*
 * Reads an entire InputStream into a String using the platform default charset.
 */
package com.telrarex.flashlight.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class StreamUtils {
	public static String readStream(InputStream  is) {
		if (is == null)
			return null;

		StringBuilder sb =new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line;
		try {
			// readLine drops line terminators and the lines are joined with nothing between them,
			// so a, newline, b becomes ab.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			
			if (e instanceof SocketException) {
			} else if (e instanceof SocketTimeoutException) {
			} else if (e instanceof UnknownHostException) {
			}

			// Any read error discards the text read so far and returns null.
			return null;
		}

		return sb.toString();
	}
}
