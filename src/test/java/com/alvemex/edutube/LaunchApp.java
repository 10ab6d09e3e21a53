/*
 * Starts whichever activity the manifest marks as launcher and lets it run long enough for network
 * replies to arrive. It then prints the view tree as text to standard output and renders the
 * window into a PNG file. NATIVE graphics mode lets decor.draw produce real pixels, and the fixed
 * qualifiers give the window a known size and density.
 */
package com.alvemex.edutube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the manifest's LAUNCHER activity under Robolectric, runs the main looper for
 * -Dlaunch.seconds (default 4) while the app's requests are answered, prints the view tree and
 * writes target/launch.png. Excluded from the normal run; start.sh starts it with the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The class to build comes from the launcher intent's component, so the run follows
        // whatever activity the manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher intent: " + launch);
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

        // Each pass advances the looper clock by 100 ms and sleeps 50 ms of real time so
        // background threads can progress. The default of 4 gives 40 passes: 4 s of looper time
        // and about 2 s of real sleep.
        long seconds = Long.getLong("launch.seconds", 4);
        System.out.println("running main looper for " + seconds + " s");
        for (long i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View decor = activity.getWindow().getDecorView();
        dump(decor, "");
        // The bitmap takes the decor view's laid-out size, so the picture matches the configured
        // screen.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // A relative path, resolved against the working directory of the test run.
        File out = new File("target/launch.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /**
     * Prints one line per view and indents two spaces per level of depth. Each line holds the
     * class's simple name, its id and, for text views, the text in quotes.
     */
    private static void dump(View v, String indent) {
        String id = v.getId() != View.NO_ID ? safeName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    /**
     * Ids with no resource entry, such as ones made at runtime, make the lookup throw, so the raw
     * id is printed in hex instead.
     */
    private static String safeName(View v) {
        try {
            return " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return " #0x" + Integer.toHexString(v.getId());
        }
    }
}
