package word.search.lexicon.sanity.fund;

import java.lang.reflect.Field;

/**
 * The real Application, started with the static state of the previous test cleared: Robolectric
 * keeps classes loaded between tests, while the app keeps its stores and singletons in statics.
 */
public class TestApp extends AppController {
    private static final String[][] STATICS = {
            {"word.search.lexicon.sanity.fund.challenge.LocaleSettings", "currentLocale"},
            {"word.search.lexicon.sanity.fund.challenge.ChallengeManager", "instance"},
            {"word.search.lexicon.sanity.fund.ui.ScreenAwareActivity", "activeCount"},
            {"word.search.lexicon.sanity.fund.challenge.InAppCatalog", "cachedItems"},
            {"com.ads.core.AdLifecycleManager", "initialized"},
            {"com.ads.core.AdLifecycleManager", "instance"},
            {"word.search.lexicon.sanity.fund.common.crosspromo.CrossPromo", "sessionOffered"},
            {"com.ads.core.manager.RewardManager", "listener"},
            {"com.ads.core.manager.InterstitialManager", "listener"},
    };

    @Override
    public void onCreate() {
        appPrefs = gamePrefs = playerPrefs = tagsPrefs = nativeActionPrefs = null;
        appPrefsEditor = gamePrefsEditor = playerPrefsEditor = tagsPrefsEditor = nativeActionPrefsEditor = null;
        for (String[] s : STATICS) {
            try {
                Field f = Class.forName(s[0]).getDeclaredField(s[1]);
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false : f.getType() == int.class ? (Object) 0 : null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // nineoldandroids keeps its running animations per thread
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        super.onCreate();
    }
}
