/*
 * Interstitial ad listener that, once the ad is closed, resumes the level-finished sequence on the
 * given GameActivity with the stored start and end point totals.
 */
package word.search.lexicon.sanity.fund;

import com.google.android.gms.ads.AdListener;

class LevelFinishedAdListener extends AdListener {
    final GameActivity activity;
    final int startPoints;
    final int endPoints;

    LevelFinishedAdListener(GameActivity activity, int startPoints, int endPoints)
    {
        super();
        this.activity = activity;
        this.startPoints = startPoints;
        this.endPoints = endPoints;
    }

    @Override
    public void onAdClosed()
    {
        super.onAdClosed();
        activity.onLevelFinished(startPoints, endPoints);
    }
}
