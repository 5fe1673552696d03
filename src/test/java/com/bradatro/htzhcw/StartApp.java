/*
 * Runs the app end to end under Robolectric as a launch script. start brings up the local backend
 * and resolves the package's launcher intent. While the shown activity is finishing and has
 * started another, it opens that one in turn. It then idles the main looper in 150 short rounds,
 * prints every visible text and renders the final window to a PNG. The backend is stopped in the
 * finally block.
 */
package com.bradatro.htzhcw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The start (README): runs the backend stand-in, launches the app from its launcher activity,
 * follows the screens it opens, and prints the texts of the screen it shows (and saves
 * target/start-screen.png). Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = TestBackend.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.bradatro.htzhcw");
            Activity shown = open(launch);
            // Follows chains such as a screen that finishes in onCreate after starting the next
            // one; the loop stops at the first activity that stays open or that finishes without
            // starting another.
            for (Intent next; shown.isFinishing() && (next = shadowOf(shown).getNextStartedActivity()) != null; ) {
                shown = open(next);
            }
            // Each round is a 20 ms sleep plus 50 ms of looper time: about 3 s of wall time for
            // background answers and 7.5 s of looper time for the animation.
            for (int i = 0; i < 150; i++) { // let the screen's requests and its 2.5 s animation finish
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            View root = shown.getWindow().getDecorView();
            System.out.println("== " + shown.getClass().getSimpleName() + " ==");
            print(root);
            save(root, new File("target/start-screen.png"));
        } finally {
            backend.stop();
        }
    }

    /** Builds the screen as Android does: one that finishes in onCreate is neither started nor resumed. */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(activityOf(intent), intent).create();
        // A finishing activity is left after create, so its onStart and onResume code never runs,
        // as on a device.
        if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
        return c.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityOf(Intent intent) throws ClassNotFoundException {
        // The launch intent and the started intents carry an explicit component, whose class name
        // loads the activity class; a null component would throw here.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void print(View v) {
        // Hidden subtrees are skipped entirely, and texts print depth first, with parents before
        // their children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }

    private static void save(View root, File file) throws Exception {
        // Measured and laid out at a fixed 1080 by 1920 pixels, so the picture does not depend on
        // the emulated display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
