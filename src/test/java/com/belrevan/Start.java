package com.belrevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does: the launcher activity named in the manifest, created, started, resumed and
 * given the window focus, then the main looper runs for a while. What the screen shows is written to
 * target/screens/start.png.
 * Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        MediaStoreStandIn.install(); // the device's media storage
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The manifest names the launcher only as a string, hence the unchecked cast.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(launcher, launch).setup().windowFocusChanged(true).get();
        // Fifteen seconds of looper time lets the launcher's scheduled posts run, including any
        // handover to the next screen, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Intent next = shadowOf(shown).getNextStartedActivity();
        // A started activity counts as the next screen only when the launcher is finishing;
        // otherwise the launcher itself is drawn.
        if (next != null && shown.isFinishing()) { // the launcher handed over to another screen
            shown = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                    .setup().windowFocusChanged(true).get();
            for (int i = 0; i < 250; i++) { // 5 s, in real time too: the screen may load on background threads
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        }
        File png = new File("target/screens/start.png");
        // Creates target/screens on the first run; the result is not checked, and an existing
        // directory is fine.
        png.getParentFile().mkdirs();
        View screen = shown.getWindow().getDecorView();
        // At least 1 by 1, because createBitmap rejects a zero width or height, which a screen not
        // laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("started " + launcher.getName() + ", showing " + shown.getClass().getName() + " in " + png.getAbsolutePath());
    }
}
