/*
 * Result callback for HttpTask: response bytes on HTTP 200, otherwise onError.
 */
package com.ads.common.http;

public interface HttpCallback {
	void onSuccess(byte[] data);

	void onError();
}
