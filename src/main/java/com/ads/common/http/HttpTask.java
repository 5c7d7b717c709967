/*
 * Runs one HTTP request and reports the outcome to an HttpCallback on the thread that runs the
 * task. Without a body it sends a plain request; with a body it enables output and writes the body
 * as UTF-8, which makes HttpURLConnection send a POST. Only a 200 response reaches onSuccess, with
 * the whole response read into memory. An empty URL, a malformed URL, any other status code and
 * any IOException all go to onError instead.
 */
package com.ads.common.http;

import com.ads.common.AdsUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HttpTask implements Runnable {
	private String url;
	private String body;
	private HttpCallback listener;

	public HttpTask(String url, HttpCallback listener) {
		this(url, null, listener);
	}

	public HttpTask(String url, String body, HttpCallback listener) {
		this.url = url;
		this.body = body;
		this.listener = listener;
	}

	@Override
	public final void run() {
		// An empty URL fails before any connection is attempted.
		if (url.length() == 0) {
			notifyError();
			return;
		}

		URL address = null;

		try {
			address = new URL(url);
		} catch (MalformedURLException e) {
			notifyError();
		}
		// A malformed URL has already reported the error, so this only stops the run.
		if (address == null)
			return;

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) address.openConnection();
			// Allows 10 seconds to connect and 60 seconds for each read.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(60000);
			connection.setDoInput(true);
			if (body != null) {
				connection.setDoOutput(true);
				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
				writer.write(body);
				writer.flush();
				writer.close();
				os.close();
			}

			connection.connect();
			int response = connection.getResponseCode();

			if (response == HttpURLConnection.HTTP_OK) {
				if (connection.getInputStream() != null) {
					byte[] data = AdsUtils.readStream(connection.getInputStream());
					// With a null listener the downloaded data is discarded.
					if (listener != null)
						listener.onSuccess(data);
				} else {
					notifyError();
				}
			} else {
				notifyError();
			}

		} catch (IOException e) {
			notifyError();
		} finally {
			if (connection != null) {
				// Disconnects on success and failure alike, releasing the connection.
				connection.disconnect();
			}
		}
	}

	private void notifyError() {
		if (listener != null) {
			listener.onError();
		}
	}
}
