package word.search.lexicon.sanity.fund.common;

/**
 * Game settings shared by the screens.
 */
public class CommonState {

    /**
     * The hint economy: how many hints are given, and for what.
     */
    public static class ClueStats {
        private static final int INITIAL_INDICATIONS = 5;
        private static final int PACK_INDICATIONS_REWARD = 3;
        private static final int RATE_REWARD = 2;
        private static final int SHARE_CLUE_COUNT = 1;

        public static int getInitialIndications() {
            return INITIAL_INDICATIONS;
        }

        public static int getPackIndicationsReward() {
            return PACK_INDICATIONS_REWARD;
        }

        public static int getRateRewardIndications() {
            return RATE_REWARD;
        }

        public static int getShareClueCount() {
            return SHARE_CLUE_COUNT;
        }

        public static boolean isIndicationsEnabled() {
            return true;
        }

        public static boolean isAdsEnabled() {
            return true;
        }

        /**
         * The profile is tagged for analytics, which the app does not hold.
         */
        public static void reportProfileName() {
        }
    }
}
