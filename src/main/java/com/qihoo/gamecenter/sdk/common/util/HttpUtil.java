/*
 * Posts a text body over HTTP and packs the status code and body into an HttpResponse, catching
 * exceptions rather than throwing them. post writes the data, reads the normal or error stream by
 * status through readStream, and signals failure with status -1 and empty content.
 */
package com.qihoo.gamecenter.sdk.common.util;

import com.qihoo.gamecenter.sdk.common.Constants;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	public static String TAG = "QHttp";

	public static class HttpResponse {
		public int statusCode = -1;
		public String content = "";
	}

	/**
	 * Joins lines without separators, so line breaks are lost; a null stream or any read error
	 * yields "" and drops text already read.
	 */
	public static String readStream(InputStream is) {
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static HttpResponse post(String url, String data) {
		HttpResponse response = new HttpResponse();

		HttpURLConnection urlConnection =  null;
		try {
			urlConnection = (HttpURLConnection) new URL(Constants.rewrite(url)).openConnection();
            urlConnection.setConnectTimeout(3000);
			urlConnection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
			urlConnection.setReadTimeout(3000);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("POST");
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(urlConnection.getOutputStream())));
			writer.write(data);
			// The flush must come first so the buffered body reaches the connection before
			// getResponseCode waits for the reply.
			writer.flush();

			int statusCode = urlConnection.getResponseCode();
			if (statusCode == -1) {
				response.content = "";

				return response;
			}

			TraceLog.debug(TAG, "ex: statusCode" + statusCode);
			response.statusCode = statusCode;

			String result = "";
			try {
				// A 404, for example, reads the error stream, so content holds the error body
				// while statusCode is 404.
				InputStream is = (statusCode == 200 || statusCode == 201 || statusCode == 202) ? urlConnection.getInputStream() : urlConnection.getErrorStream();
				TraceLog.debug(TAG, "ex: is:" + is);
				result = readStream(is);
				TraceLog.debug(TAG, "result:" + result);
			} catch (Exception e) {
				e.printStackTrace();
				TraceLog.debug(TAG, "ex: " + e.toString());
			}

			response.content = result;

			return response;

		} catch (Exception e) {
			TraceLog.debug(TAG, "ex: " + e.toString());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
        // Reached only after the outer catch ran, for example on a connect or read timeout past
        // 3000 ms.
        response.statusCode = -1;
        response.content = "";
		return response;
	}
}
