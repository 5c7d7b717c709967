/*
 * Callbacks for the rewarded ad's load result, its reward and its dismissal.
 */
package com.ads.helper;

public interface RewardedStateListener {
	void onRewarded();
	void onRewardClosed();
	void onRewardLoaded();
	void onRewardLoadError();
}
