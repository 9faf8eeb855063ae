/*
 * Drives the About screen after a fresh login: the version check against the local cloud server
 * either toasts that the app is current or opens an update offer, and it toasts instead when the
 * network or external storage is missing. Help and Brand are reached from About's rows, and a
 * started app must have made CrashHandler the default uncaught exception handler. Each test gets
 * its own server with one registered account, and main() logs in and walks the setup help before
 * any other screen is reached.
 */
package com.lanriren.android.xwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanriren.android.xwatch.ui.activity.AboutActivity;
import com.lanriren.android.xwatch.ui.activity.HelpActivity;
import com.lanriren.android.xwatch.ui.activity.MainActivity;
import com.lanriren.android.xwatch.ui.activity.UpdateAppActivity;
import com.lanriren.android.xwatch.utils.CrashHandler;
import com.lanriren.android.xwatch.utils.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;

/** About with its update check, Help, Brand and the crash handler. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AboutTest {
    /**
     * Started before and stopped after each test, so published versions and users never carry
     * over.
     */
    CloudServer cloud;
    Application app;

    @Before
    public void setUp() {
        cloud = CloudServer.start();
        // The stored password is the MD5 of secret1, which main() types in plain.
        cloud.addUser("13800138000", "", MD5Util.MD5("secret1"), "Ann");
        app = RuntimeEnvironment.getApplication();
        // The phone has its storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aboutShowsVersionAndSaysUpToDate() throws Exception {
        Activity about = about();
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.tv_ver)).getText().toString());
        // The update check answers over the network, so the toast is polled for instead of read at
        // once.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.update_ver), ShadowToast.getTextOfLatestToast());
        AppLaunch.screenshot(about, "about");
    }

    @Test
    public void newerVersionIsOfferedAndOpensItsDownload() throws Exception {
        cloud.publishVersion(2, "http://cloud.example/xwatch-2.apk");
        // With version 2 published, About opens the offer screen once the check answers; until
        // follows up to ten screens to reach it.
        Activity offer = until(about(), UpdateAppActivity.class);
        AppLaunch.screenshot(offer, "update");
        offer.findViewById(R.id.btn_loginout).performClick();
        // The confirm tap should start an ACTION_VIEW intent carrying the published download URL.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://cloud.example/xwatch-2.apk"), view.getData());
    }

    @Test
    public void updateCheckTellsWhenOfflineOrWithoutStorage() throws Exception {
        cloud.publishVersion(2, "http://cloud.example/xwatch-2.apk");
        Activity main = main();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is saved, removed for one check and put back, so the storage check
        // that follows runs with a network.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.no_network), toastFrom(main));
        shadowOf(cm).setActiveNetworkInfo(network);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(app.getString(R.string.no_sdcard), toastFrom(main));
    }

    @Test
    public void helpFromAboutStepsThroughAndReturns() throws Exception {
        Activity about = about();
        about.findViewById(R.id.rel_help).performClick();
        Activity help = AppLaunch.follow(about);
        assertTrue(help instanceof HelpActivity);
        ImageView picture = help.findViewById(R.id.iv_help);
        Set<Integer> seen = new HashSet<>();
        // Each tap on the picture shows the next help image until the screen finishes itself; the
        // set counts distinct drawables, so seven pages must be seen.
        while (!help.isFinishing()) {
            seen.add(shadowOf(picture.getDrawable()).getCreatedFromResId());
            picture.performClick();
        }
        assertEquals(7, seen.size());
        // Opened from About, Help must finish without starting any screen, whether it ends by its
        // last image or by Back.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        about.findViewById(R.id.rel_help).performClick();
        help = AppLaunch.follow(about);
        help.onBackPressed();
        assertTrue(help.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void brandShowsHeaderVersionAndCloudText() throws Exception {
        Activity about = about();
        about.findViewById(R.id.rel_about).performClick();
        Activity brand = AppLaunch.follow(about);
        assertEquals("XWatch", text(brand, R.id.brand_name));
        // Name and version are joined with no space.
        assertEquals("XWatchv1.0", text(brand, R.id.textView2));
        assertEquals("XWatch", text(brand, R.id.about_title));
        assertEquals("XWatch keeps your watch's steps, sleep and alarms in step with your phone.",
                text(brand, R.id.about_content));
        AppLaunch.screenshot(brand, "brand");
    }

    @Test
    public void startedAppInstallsCrashHandler() throws Exception {
        AppLaunch.start();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    Activity about() throws Exception {
        Activity main = main();
        main.findViewById(R.id.ll_about).performClick();
        // Taps the About row on Main and returns the screen it opens, after follow has waited for
        // running calls to end.
        return AppLaunch.follow(main);
    }

    /** Opens About, which stays, and returns the toast it shows. */
    String toastFrom(Activity main) throws Exception {
        // Cleared first so the toast read below comes from this opening of About and not an
        // earlier one.
        ShadowToast.reset();
        main.findViewById(R.id.ll_about).performClick();
        assertTrue(AppLaunch.follow(main) instanceof AboutActivity);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in and steps through the setup help (flag 0, which ends on Main). */
    Activity main() throws Exception {
        Activity a = AppLaunch.start();
        ((EditText) a.findViewById(R.id.et_phone_or_email)).setText("13800138000");
        ((EditText) a.findViewById(R.id.et_password)).setText("secret1");
        a.findViewById(R.id.tv_login).performClick();
        // The login answer comes over the network, so the help screen may take several follows to
        // appear.
        a = until(a, HelpActivity.class);
        // Each help page is tapped and followed until a screen other than Help is opened.
        while (a instanceof HelpActivity) {
            a.findViewById(R.id.iv_help).performClick();
            a = AppLaunch.follow(a);
        }
        assertTrue(a instanceof MainActivity);
        return a;
    }

    /** Follows on while a slow network answer is still due. */
    static Activity until(Activity a, Class<?> screen) throws Exception {
        // Gives up after ten follows; the assert then reports the screen reached instead of the
        // one wanted.
        for (int i = 0; i < 10 && !screen.isInstance(a); i++) {
            a = AppLaunch.follow(a);
        }
        assertEquals(screen, a.getClass());
        return a;
    }

    static void await(BooleanSupplier done) throws Exception {
        // Polls at most 100 times, idling the main looper and sleeping 50 ms each time, about five
        // seconds; it returns quietly on timeout, leaving the caller's assert to fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static String text(Activity a, int id) throws Exception {
        TextView view = a.findViewById(id);
        // Waits until the view shows any text, so fields filled after the screen opens are read
        // once set.
        await(() -> view.getText().length() > 0);
        return view.getText().toString();
    }
}
