/*
 * Holds the launch helpers the other tests share: start builds the launcher activity the manifest
 * names and hands it to follow. follow keeps running the main looper and building each screen the
 * app starts until things go quiet. Quiet means no new screen and no HTTP call running or queued
 * in the app's OkHttp client, which is read by reflection. print and screenshot record the screen
 * reached.
 */
package com.lanriren.android.xwatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.squareup.okhttp.OkHttpClient;

import cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The start: the cloud stand-in up, the app started from its manifest (Application, then the
 * launcher activity), the splash run through, and the screen it lands on printed and saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLaunch {
    CloudServer cloud;

    @Before
    public void startCloud() {
        cloud = CloudServer.start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void newUserLandsOnLogin() throws Exception {
        Activity landed = start();
        print(landed);
        screenshot(landed, "start");
        assertEquals("LoginActivity", landed.getClass().getSimpleName());
    }

    /** Starts the launcher activity and follows the screens it opens until one stays. */
    public static Activity start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The launch intent is the manifest's launcher entry; its component names the class to
        // build.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        return follow(activity);
    }

    /** Runs the main looper (and waits for network answers) until the activity opens the next one. */
    public static Activity follow(Activity activity) throws Exception {
        // quiet counts 100 ms steps in a row with no new screen and no running call; 30 of them,
        // three seconds of looper time, end the loop, and 600 steps cap it at sixty seconds.
        for (int quiet = 0, i = 0; quiet < 30 && i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Takes the intent off the queue so each started screen is built only once.
            Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                // A new screen restarts the quiet count, as it may start its own request or
                // screen.
                quiet = 0;
            } else if (callsRunning()) {
                // Calls run on their own threads, so a short real sleep gives them time to answer.
                Thread.sleep(20);
                quiet = 0;
            } else {
                quiet++;
            }
        }
        return activity;
    }

    /** Whether the app's HTTP client still has calls running or queued. */
    static boolean callsRunning() throws Exception {
        // Reads the app's private static client; if it is still null, that counts as nothing
        // running.
        Field field = OkHttpUtils.class.getDeclaredField("mOkHttpClient");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(null);
        return client != null
                && client.getDispatcher().getRunningCallCount() + client.getDispatcher().getQueuedCallCount() > 0;
    }

    static void print(Activity activity) {
        System.out.println("Landed on " + activity.getClass().getSimpleName() + ":");
        texts(activity.getWindow().getDecorView());
    }

    static void texts(View view) {
        // Prints each shown TextView with text, depth first; buttons and edit fields count too,
        // being TextViews.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, so the activity must already be set up at the
        // screen size in the qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Saved under target/screens relative to the working directory; a repeated name overwrites
        // the file.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        return file;
    }
}
