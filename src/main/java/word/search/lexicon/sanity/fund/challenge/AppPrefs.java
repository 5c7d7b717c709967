/*
 * Static accessors over AppController's shared app preferences for general app state and for the
 * word challenge. Most challenge keys have the current locale's id appended, so each locale keeps
 * its own grid, found words, progress, joker, timing and reward state. Those per-locale accessors
 * need LocaleSettings.getCurrentLocale() to return a locale before they are called. The
 * locale-independent setters mostly write through the shared appPrefsEditor and commit
 * synchronously. The per-locale setters each open a new editor and apply asynchronously.
 */
package word.search.lexicon.sanity.fund.challenge;

import android.content.SharedPreferences;

import com.log.AppLog;

import java.util.Arrays;
import java.util.Set;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.ui.AppUtils;

public class AppPrefs {
    /**
     * These strings are the names actually stored in preferences, so renaming one leaves values
     * saved under the old name unreadable.
     */
    private static final String KEY_VERSION_DATA_INSERTED = "version_data_inserted";
    private static final String KEY_CURRENT_LOCATION = "current_location";
    private static final String KEY_COUNT_WHEEL_LAUNCHED = "count_wheel_launched";
    private static final String KEY_FRESH_INSTALL = "freshInstallLaunchTimestamp";
    /**
     * This key and every key below it are used only with the current locale id appended; for
     * example, challengeProgress with an id of 3 reads and writes challengeProgress3.
     */
    private static final String KEY_CHALLENGE_NEXT_TIME_PLAY = "challengeNextTimePlayTimestamp";
    private static final String KEY_CHALLENGE_FOUND_WORDS = "challengeFoundWords";
    private static final String KEY_CHALLENGE_PROGRESS = "challengeProgress";
    private static final String KEY_CHALLENGE_GRID_INDEX = "challengeGridIndex";
    private static final String KEY_CHALLENGE_FOUND_BONUS_WORDS = "challengeFoundBonusWords";
    private static final String KEY_CHALLENGE_GRID = "challengeGrid";
    private static final String KEY_CHALLENGE_CURRENT = "challengeCurrent";
    private static final String KEY_WORD_LIST_1 = "wordList1";
    private static final String KEY_WORD_LIST_2 = "wordList2";
    private static final String KEY_WORD_LIST_3 = "wordList3";
    private static final String KEY_JOKER_WORD = "jokerWord";
    private static final String KEY_JOKER_WORD_POSITION = "jokerWordPosition";
    private static final String KEY_CHALLENGE_GRID_TIME = "challengeGridTime";
    private static final String KEY_CHALLENGE_TMP = "challengeTmp";
    private static final String KEY_CHALLENGE_JOKER_LETTERS_COUNT = "jokerLettersCount";
    private static final String KEY_CHALLENGE_AVG_GRID_TIME = "challengeAvgGridTime";
    private static final String KEY_CHALLENGE_TUTO = "challengeTuto";
    private static final String KEY_CHALLENGE_BONUS_LIST_USED = "challengeBonusListUsed";
    private static final String KEY_CHALLENGE_JOKER_USED = "challengeJokerUsed";
    private static final String KEY_CHALLENGE_LAST_REWARD_INDEX = "challengeLastRewardIndex";

    /**
     * Returns 0 when nothing has been stored yet.
     */
    public static int getVersionDataInserted() {
        return AppController.appPrefs.getInt(KEY_VERSION_DATA_INSERTED, 0);
    }

    public static void setVersionDataInserted(int value) {
        // commit writes synchronously, so the value is on disk before this method returns.
        AppController.appPrefsEditor.putInt(KEY_VERSION_DATA_INSERTED, value).commit();
    }

    /**
     * For example, pack 2, level 5 and locale ISO en give the string "2 - 5 - en"; a null current
     * locale throws here.
     */
    public static void saveCurrentLocation(int packPosition, int levelPosition) {
        AppController.appPrefsEditor.putString(KEY_CURRENT_LOCATION, String.format("%d - %d - %s", packPosition, levelPosition, LocaleSettings.getCurrentLocale().getIso())).commit();
    }

    /**
     * The "Home" marker overwrites any saved coordinates.
     */
    public static void resetCurrentLocation() {
        AppController.appPrefsEditor.putString(KEY_CURRENT_LOCATION, "Home").commit();
    }

    /**
     * Returns "NULL" when neither saveCurrentLocation nor resetCurrentLocation has ever run.
     */
    public static String getCurrentLocation() {
        return AppController.appPrefs.getString(KEY_CURRENT_LOCATION, "NULL");
    }

    /**
     * Reads the stored count, which is 0 when absent, and writes count + 1, so the first call
     * stores 1.
     */
    public static void incrementWheelLaunched() {
        int i = getWheelLaunchedCount();
        AppController.appPrefsEditor.putInt(KEY_COUNT_WHEEL_LAUNCHED, i + 1).commit();
    }

    public static int getWheelLaunchedCount() {
        return AppController.appPrefs.getInt(KEY_COUNT_WHEEL_LAUNCHED, 0);
    }

    /**
     * Stays true until a value exists under the fresh-install key, whatever that value is.
     */
    public static boolean isFreshInstall() {
        return !AppController.appPrefs.contains(KEY_FRESH_INSTALL);
    }

    public static boolean hasFreshInstallExpired() {
        return AppUtils.isToday(AppController.appPrefs.getLong(KEY_FRESH_INSTALL, 0));
    }

    public static void saveFreshInstallTimestamp() {
        AppController.appPrefsEditor.putLong(KEY_FRESH_INSTALL, AppUtils.currentTimeMillis());
    }

    /**
     * A return of 0 means no timestamp has been stored for this locale.
     */
    public static long getChallengeNextTimePlayTimestamp() {
        return AppController.appPrefs.getLong(KEY_CHALLENGE_NEXT_TIME_PLAY + LocaleSettings.getCurrentLocale().getId(), 0);
    }

    public static void setChallengeNextTimePlayTimestamp(long value) {
        AppController.appPrefs.edit().putLong(KEY_CHALLENGE_NEXT_TIME_PLAY + LocaleSettings.getCurrentLocale().getId(), value).apply();
    }

    /**
     * Returns null until found words are saved for the current locale; switching locale switches
     * which saved string is read.
     */
    public static String getChallengeFoundWords() {
        return AppController.appPrefs.getString(KEY_CHALLENGE_FOUND_WORDS + LocaleSettings.getCurrentLocale().getId(), null);
    }

    public static void setChallengeFoundWords(String value) {
        AppController.appPrefs.edit().putString(KEY_CHALLENGE_FOUND_WORDS + LocaleSettings.getCurrentLocale().getId(), value).apply();
    }

    public static int getChallengeProgress() {
        return AppController.appPrefs.getInt(KEY_CHALLENGE_PROGRESS + LocaleSettings.getCurrentLocale().getId(), 0);
    }

    public static void setChallengeProgress(int value) {
        AppController.appPrefs.edit().putInt(KEY_CHALLENGE_PROGRESS + LocaleSettings.getCurrentLocale().getId(), value).apply();
    }

    /**
     * Returns null when no grid string has been saved for the current locale.
     */
    public static String getChallengeGrid() {
        return AppController.appPrefs.getString(KEY_CHALLENGE_GRID + LocaleSettings.getCurrentLocale().getId(), null);
    }

    public static void setChallengeGrid(String value) {
        AppController.appPrefs.edit().putString(KEY_CHALLENGE_GRID + LocaleSettings.getCurrentLocale().getId(), value).apply();
    }

    public static int getChallengeGridIndex() {
        return AppController.appPrefs.getInt(KEY_CHALLENGE_GRID_INDEX + LocaleSettings.getCurrentLocale().getId(), 0);
    }

    public static void setChallengeGridIndex(int value) {
        AppController.appPrefs.edit().putInt(KEY_CHALLENGE_GRID_INDEX + LocaleSettings.getCurrentLocale().getId(), value).apply();
    }

    public static String getChallengeFoundBonusWords() {
        return AppController.appPrefs.getString(KEY_CHALLENGE_FOUND_BONUS_WORDS + LocaleSettings.getCurrentLocale().getId(), null);
    }

    public static void setChallengeFoundBonusWords(String value) {
        AppController.appPrefs.edit().putString(KEY_CHALLENGE_FOUND_BONUS_WORDS + LocaleSettings.getCurrentLocale().getId(), value).apply();
    }

    /**
     * Defaults to -1 rather than 0, so an unset value can be told apart from index 0.
     */
    public static int getChallengeCurrent() {
        return AppController.appPrefs.getInt(KEY_CHALLENGE_CURRENT + LocaleSettings.getCurrentLocale().getId(), -1);
    }

    public static void setChallengeCurrent(int value) {
        AppController.appPrefs.edit().putInt(KEY_CHALLENGE_CURRENT + LocaleSettings.getCurrentLocale().getId(), value).apply();
    }

    /**
     * The set is logged through print before it is stored, so a null set throws there and nothing
     * is saved.
     */
    public static void saveWordList1(Set<String> words) {
        SharedPreferences.Editor editor = AppController.appPrefs.edit();
        String key = KEY_WORD_LIST_1 + LocaleSettings.getCurrentLocale().getId();
        print(words);
        editor.putStringSet(key, words).apply();
    }

    public static void saveWordList2(Set<String> words) {
        SharedPreferences.Editor editor = AppController.appPrefs.edit();
        String key = KEY_WORD_LIST_2 + LocaleSettings.getCurrentLocale().getId();
        print(words);
        editor.putStringSet(key, words).apply();
    }

    public static void saveWordList3(Set<String> words) {
        SharedPreferences.Editor editor = AppController.appPrefs.edit();
        String key = KEY_WORD_LIST_3 + LocaleSettings.getCurrentLocale().getId();
        print(words);
        editor.putStringSet(key, words).apply();
    }

    /**
     * Returns null when no set is saved for the current locale; the set comes from
     * SharedPreferences and should be copied before it is modified.
     */
    public static Set<String> getWordList1() {
        return AppController.appPrefs.getStringSet(KEY_WORD_LIST_1 + LocaleSettings.getCurrentLocale().getId(), null);
    }

    public static Set<String> getWordList2() {
        return AppController.appPrefs.getStringSet(KEY_WORD_LIST_2 + LocaleSettings.getCurrentLocale().getId(), null);
    }

    public static Set<String> getWordList3() {
        return AppController.appPrefs.getStringSet(KEY_WORD_LIST_3 + LocaleSettings.getCurrentLocale().getId(), null);
    }

    /**
     * Returns null when no joker word is stored for the current locale.
     */
    public static String getJokerWord() {
        return AppController.appPrefs.getString(KEY_JOKER_WORD + LocaleSettings.getCurrentLocale().getId(), null);
    }

    public static void setJokerWord(String value) {
        AppController.appPrefs.edit().putString(KEY_JOKER_WORD + LocaleSettings.getCurrentLocale().getId(), value).apply();
    }

    /**
     * Defaults to 0 when unset, the same value as a stored position 0.
     */
    public static int getJokerWordPosition() {
        return AppController.appPrefs.getInt(KEY_JOKER_WORD_POSITION + LocaleSettings.getCurrentLocale().getId(), 0);
    }

    public static void setJokerWordPosition(int value) {
        AppController.appPrefs.edit().putInt(KEY_JOKER_WORD_POSITION + LocaleSettings.getCurrentLocale().getId(), value).apply();
    }

    /**
     * Returns 0 when nothing has been stored for the current locale.
     */
    public static int getJokerLettersCount() {
        return AppController.appPrefs.getInt(KEY_CHALLENGE_JOKER_LETTERS_COUNT + LocaleSettings.getCurrentLocale().getId(), 0);
    }

    public static void setJokerLettersCount(int value) {
        AppController.appPrefs.edit().putInt(KEY_CHALLENGE_JOKER_LETTERS_COUNT + LocaleSettings.getCurrentLocale().getId(), value).apply();
    }

    public static void setChallengeGridTime(long value) {
        AppController.appPrefs.edit().putLong(KEY_CHALLENGE_GRID_TIME + LocaleSettings.getCurrentLocale().getId(), value).apply();
    }

    /**
     * Returns 0 when no grid time has been stored for the current locale.
     */
    public static long getChallengeGridTime() {
        return AppController.appPrefs.getLong(KEY_CHALLENGE_GRID_TIME + LocaleSettings.getCurrentLocale().getId(), 0);
    }

    public static void setChallengeTmp(int value) {
        AppController.appPrefs.edit().putInt(KEY_CHALLENGE_TMP + LocaleSettings.getCurrentLocale().getId(), value).apply();
    }

    /**
     * Defaults to -1 when unset for the current locale, like getChallengeCurrent.
     */
    public static int getChallengeTmp() {
        return AppController.appPrefs.getInt(KEY_CHALLENGE_TMP + LocaleSettings.getCurrentLocale().getId(), -1);
    }

    public static void setChallengeAvgGridTime(long value) {
        AppController.appPrefs.edit().putLong(KEY_CHALLENGE_AVG_GRID_TIME + LocaleSettings.getCurrentLocale().getId(), value).apply();
    }

    /**
     * Returns 0L when nothing has been stored for the current locale.
     */
    public static long getChallengeAvgGridTime() {
        return AppController.appPrefs.getLong(KEY_CHALLENGE_AVG_GRID_TIME + LocaleSettings.getCurrentLocale().getId(), 0L);
    }

    public static void setChallengeTuto(boolean value) {
        AppController.appPrefs.edit().putBoolean(KEY_CHALLENGE_TUTO + LocaleSettings.getCurrentLocale().getId(), value).apply();
    }

    /**
     * Reads false until setChallengeTuto(true) has run for the current locale.
     */
    public static boolean isChallengeTuto() {
        return AppController.appPrefs.getBoolean(KEY_CHALLENGE_TUTO + LocaleSettings.getCurrentLocale().getId(), false);
    }

    /**
     * Writes the set to the debug log in iteration order; for example, a set holding cat and dog
     * logs "print -> [cat, dog]" or the reverse.
     */
    public static void print(Set<String> words) {
        AppLog.d("print -> " + Arrays.toString(words.toArray()));
    }

    /**
     * These counters all default to 0 for a locale that has not stored them.
     */
    public static int getChallengeBonusListUsed() {
        return AppController.appPrefs.getInt(KEY_CHALLENGE_BONUS_LIST_USED + LocaleSettings.getCurrentLocale().getId(), 0);
    }

    public static void setChallengeBonusListUsed(int value) {
        AppController.appPrefs.edit().putInt(KEY_CHALLENGE_BONUS_LIST_USED + LocaleSettings.getCurrentLocale().getId(), value).apply();
    }

    public static int getChallengeJokerUsed() {
        return AppController.appPrefs.getInt(KEY_CHALLENGE_JOKER_USED + LocaleSettings.getCurrentLocale().getId(), 0);
    }

    public static void setChallengeJokerUsed(int value) {
        AppController.appPrefs.edit().putInt(KEY_CHALLENGE_JOKER_USED + LocaleSettings.getCurrentLocale().getId(), value).apply();
    }

    public static int getChallengeLastRewardIndex() {
        return AppController.appPrefs.getInt(KEY_CHALLENGE_LAST_REWARD_INDEX + LocaleSettings.getCurrentLocale().getId(), 0);
    }

    public static void setChallengeLastRewardIndex(int value) {
        AppController.appPrefs.edit().putInt(KEY_CHALLENGE_LAST_REWARD_INDEX + LocaleSettings.getCurrentLocale().getId(), value).apply();
    }

    /**
     * A constant 1 that does not depend on any stored preference.
     */
    public static int getSchemaVersion() {
        return 1;
    }
}
