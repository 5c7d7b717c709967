/*
 * Interstitial ad listener that asks the given GameActivity to cache a fresh interstitial each
 * time an ad closes.
 */
package word.search.lexicon.sanity.fund;

import com.google.android.gms.ads.AdListener;

class ReloadInterstitialAdListener extends AdListener {
    final GameActivity activity;

    ReloadInterstitialAdListener(GameActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdClosed()
    {
        super.onAdClosed();
        activity.reloadInterstitialAd();
    }
}
