package word.search.lexicon.sanity.fund;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stub.server.StubServer;

/**
 * The start command, not a test (surefire runs it only when named):
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Runs the app in Robolectric as Android would: the stand-in server up, the manifest's Application
 * created, then its MAIN/LAUNCHER activity created, started and resumed. Once the data import has
 * finished it prints what the home screen shows and writes the screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void serverUp() throws Exception {
        StubServer.start(StubServer.PORT, StubServer.FILES);
    }

    @AfterClass
    public static void serverDown() {
        StubServer.stop();
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

        // The import runs on its own thread and reports to the main looper; then the packs load.
        TextView pack = home.findViewById(R.id.pack_level_name_tv);
        for (int i = 0; i < 3000 && pack.getText().length() == 0 && !home.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (pack.getText().length() == 0) {
            System.out.println("Home not ready: " + ShadowDialog.getLatestDialog());
        }
        // The challenge button comes from its own thread.
        View challenge = home.findViewById(R.id.challenge_btn_layout);
        for (int i = 0; i < 200 && challenge.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Pack:       " + pack.getText());
        System.out.println("Progress:   " + text(home, R.id.pack_level_progression_tv));
        System.out.println("Solved:     " + text(home, R.id.points_percent));
        System.out.println("Points:     " + text(home, R.id.knowledge_level));
        System.out.println("Hints:      " + text(home, R.id.count_indications_tv));
        System.out.println("Challenge:  " + (challenge.getVisibility() == View.VISIBLE
                ? text(home, R.id.challenge_btn_title) + " / " + text(home, R.id.challenge_btn_subtitle) : "(none)"));

        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "home.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen:     " + png.getAbsolutePath());
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
