/*
 * Wraps one HttpURLConnection per request. setConnection opens it with a method and timeouts;
 * stringParamsToStringReturn then may write a form body, reads the whole response as UTF-8 and
 * disconnects. Both calls share the connection field, so setConnection must come first, and again
 * before each further request.
 */
package kr.alberex.manager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpsHelper {

	private HttpURLConnection connection;

	public void setConnection(URL url, String method) throws IOException {
		connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		// 15 s to connect and 30 s for each read; a timeout surfaces as an IOException.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
	}

	/**
	 * Sends the params as a form body (POST only; values go as the callers give them) and returns
	 * the response body.
	 */
	public String stringParamsToStringReturn(Map<String, ?> params) throws IOException {
		if (params != null && "POST".equals(connection.getRequestMethod())) {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, ?> param : params.entrySet()) {
				// The '&' goes before every pair but the first, e.g. a=1 and b=2 give a=1&b=2, in
				// the map's iteration order.
				if (body.length() > 0)
					body.append('&');
				body.append(param.getKey()).append('=').append(param.getValue());
			}
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		// For HTTP error statuses getInputStream throws IOException, so the caller gets no body.
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		StringBuilder result = new StringBuilder();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line gets '\n' and trim drops the last one, so inner line breaks survive as
				// '\n' while surrounding whitespace is removed.
				result.append(line).append('\n');
			}
		} finally {
			reader.close();
			connection.disconnect();
		}
		return result.toString().trim();
	}
}
