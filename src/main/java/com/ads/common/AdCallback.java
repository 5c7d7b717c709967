/*
 * Two-method callback telling a caller an ad loaded or failed.
 */
package com.ads.common;

public interface AdCallback {
	void onLoaded();

	void onFailed();
}
