/*
 * Tests the application's first-start work: the notification channel and the import of the level
 * data. importData runs DataThread with a Handler on the main looper that records the
 * "result_data" int of each message. It joins the thread and then idles the looper, so the message
 * is delivered before the single result is read. The pack test imports twice, then reads the packs
 * of the current locale through the content provider with the same per-pack counts the level list
 * uses.
 */
package word.search.lexicon.sanity.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import word.search.lexicon.sanity.fund.challenge.LocaleSettings;
import word.search.lexicon.sanity.fund.database.DatabaseContract;
import word.search.lexicon.sanity.fund.grid.DataThread;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    /** Runs the import as MainActivity does and returns the result it reports. */
    static int importData() throws InterruptedException {
        final List<Integer> results = new ArrayList<>();
        // The handler is bound to the main looper, so its messages wait in that queue until the
        // looper is idled.
        DataThread thread = new DataThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.getData().getInt("result_data"));
            }
        });
        thread.start();
        // Joining first ensures the thread has posted its message before the looper is drained.
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Each import must report exactly one result.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void applicationStartCreatesTheNotificationChannel() {
        // The channel "main-channel" exists with no activity started, so it is created when the
        // application starts.
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getNotificationChannel("main-channel"));
    }

    @Test
    public void importsTheLevelDataOnceAndServesThePacks() throws Exception {
        // With a German default the current locale is still reported as en, while the French test
        // below gets fr.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        // A first import reports 2, and a second one on the same data reports 3.
        assertEquals(2, importData());
        assertEquals(3, importData());
        assertEquals("en", LocaleSettings.getCurrentLocale().getIso());

        // The query binds "1" as the resolved status for the resolved-level subquery, filters
        // packs by the current locale's id and orders them by position.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse(DatabaseContract.CONTENT_URI + "/pack"),
                new String[]{"P._id", "NAME", "SIZE", "POINTS", "POSITION", "STATUS",
                        "(SELECT COUNT(*) FROM LEVEL E, LEVEL_PROGRESSION LP WHERE LP.LEVEL_ID = E._id AND LP.STATUS = ? AND E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK_RESOLVED",
                        "(SELECT COUNT(*) FROM LEVEL E WHERE E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK"},
                "P.LOCALE_ID = ? ", new String[]{"1", String.valueOf(LocaleSettings.getCurrentLocale().getId())}, "P.POSITION ASC");
        // Three packs, at consecutive positions from 0. The pack at position 0 has 3 levels and
        // the others have 2, and none has a resolved level right after the import.
        assertEquals(3, c.getCount());
        int lastPosition = -1;
        while (c.moveToNext()) {
            int position = c.getInt(c.getColumnIndexOrThrow("POSITION"));
            assertEquals(lastPosition + 1, position);
            lastPosition = position;
            assertEquals(position == 0 ? 3 : 2, c.getInt(c.getColumnIndexOrThrow("COUNT_LEVEL_BY_PACK")));
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("COUNT_LEVEL_BY_PACK_RESOLVED")));
        }
        c.close();
    }

    @Test
    public void defaultLocaleIsTheDeviceLanguage() throws Exception {
        java.util.Locale.setDefault(java.util.Locale.FRANCE);
        assertEquals(2, importData());
        assertEquals("fr", LocaleSettings.getCurrentLocale().getIso());
    }
}
