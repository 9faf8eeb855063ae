/*
 * Robolectric tests that drive the steps page end to end: each test starts a CloudServer,
 * registers a user with a cloud step goal of 8000, opens that user's local database, logs in
 * through the real login screen, and then works the screens with clicks, synthetic touch gestures
 * and broadcasts. They check text views, local Step and Sumstep rows, and the goals the cloud has
 * stored. Helpers seed local step rows, run the main looper with real sleeps so background network
 * answers land, and fake a pull or a return to the front. Db.init in setUp must run before day(),
 * which writes through Db.daoSession.
 */
package com.lanriren.android.xwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.sqlite.Db;
import com.lanriren.android.xwatch.sqlite.DbData;
import com.lanriren.android.xwatch.sqlite.Step;
import com.lanriren.android.xwatch.sqlite.Sumstep;
import com.lanriren.android.xwatch.utils.CommonUtils;
import com.lanriren.android.xwatch.utils.MD5Util;
import com.lanriren.android.xwatch.view.DonutsProgressView;

import cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/** The steps page, the step history, the health goals and the step upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StepsTest {
    /**
     * A fresh server per test: started in setUp and stopped in tearDown.
     */
    CloudServer cloud;
    /**
     * Id returned by addUser; its decimal string names the local database, and it keys the cloud's
     * goals and step rows.
     */
    int user;

    @Before
    public void setUp() throws Exception {
        // Static flag set before any launch, so every test starts with it false whatever an
        // earlier test left.
        AppContext.isfirst = false;
        cloud = CloudServer.start();
        user = cloud.addUser("13800000000", "", MD5Util.MD5("secret1"), "Ann");
        // This 8000 is the goal behind the rings, the finish percent and the goal text until a
        // test changes it.
        cloud.goals(user).put("steps", 8000);
        // Opens the database for this user before any test seeds rows with day().
        Db.init(RuntimeEnvironment.getApplication(), "" + user);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void firstPullFetchesTheCloudHistoryAndLaterPullWantsAWatch() throws Exception {
        String today = DbData.getTimeString(System.currentTimeMillis());
        // Two cloud rows for today with counts 1200 and 800, which the page must total as 2000.
        cloud.addStep(user, today, 36, 1200, 5000, 90);
        cloud.addStep(user, today, 37, 800, 3000, 60);
        Activity main = main();
        // The local database is still empty, so the page starts at zero before any pull.
        assertEquals("0", text(main, R.id.textView_stepcount));
        // A downward pull starts the first sync, which reads the cloud history into the database.
        pull(main, 600);
        settle();
        assertEquals("2000", text(main, R.id.textView_stepcount));
        assertEquals("8000", text(main, R.id.textView_goalstep));
        assertEquals("1.50", text(main, R.id.tv1));
        assertEquals("80.00", text(main, R.id.tv2));
        assertEquals("30", text(main, R.id.tv3)); // two quarters, not 1800 seconds
        // Each cloud row becomes one local Step row.
        assertEquals(2, Db.daoSession.getStepDao().loadAll().size());
        AppLaunch.screenshot(main, "steps");
        // After the first sync, a second pull asks the watch, and with none bound the app only
        // shows a toast.
        pull(main, 600);
        settle();
        assertEquals("You have not bound a watch yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringsFillToStepsOverGoal() throws Exception {
        // 2 quarters of 1000 give 2000 steps, a quarter of the 8000 goal.
        day(0, 2, 1000);
        Activity main = main();
        settle();
        // A quarter of the goal is asserted as 90, a quarter of 360, within 1 on both rings.
        assertEquals(90, ((DonutsProgressView) main.findViewById(R.id.Dpv_passometer_outer)).getProgress(), 1);
        assertEquals(90, ((DonutsProgressView) main.findViewById(R.id.Dpv_passometer_inner)).getProgress(), 1);
    }

    @Test
    public void pencilSavesTheGoalAndShareOpensTheShareSheet() throws Exception {
        Activity main = main();
        main.findViewById(R.id.iv_edit_step).performClick();
        Activity set = AppLaunch.follow(main);
        // Flag 1 is the extra the goal picker is opened with from both the pencil and the
        // health-goals page.
        assertEquals(1, set.getIntent().getIntExtra("flag", 0));
        ((ListView) set.findViewById(R.id.picker_view)).performItemClick(null, 9, 0);
        set.findViewById(R.id.tv_target_next).performClick();
        AppLaunch.follow(set);
        assertTrue(set.isFinishing());
        // List position 9 saves 10000; position 11 saves 12000 below.
        assertEquals(10000, cloud.goals(user).getInt("steps"));
        // Robolectric does not resume the steps page when the picker finishes, so back() replays
        // that and reloads the goal.
        back(main);
        assertEquals("10000", text(main, R.id.textView_goalstep));
        main.findViewById(R.id.iv_share).performClick();
        assertShared(main);
    }

    @Test
    public void stepHistoryShowsDayWeekMonthSharesAndGoesBack() throws Exception {
        // 3 quarters of 1000 give 3000 steps, 150 mileage and 45 run minutes for today.
        day(0, 3, 1000);
        Activity main = main();
        // An upward pull opens the step history instead of syncing.
        pull(main, -600);
        Activity hist = AppLaunch.follow(main);
        settle();
        assertEquals("StepRecordActivity", hist.getClass().getSimpleName());
        assertEquals("3000", text(hist, R.id.tv_sum_step));
        assertEquals("1.50", text(hist, R.id.tv_sum_mileage));
        // 45 run minutes shown as 0.75 hours.
        assertEquals("0.75", text(hist, R.id.tv_sum_time));
        assertEquals("25.00", text(hist, R.id.analyse_day_score));
        // 3000 of 8000 is 37.5%, shown truncated as 37%.
        assertEquals("37%", text(hist, R.id.analyse_day_finish_percent));
        assertEquals(hist.getString(R.string.sport_suggest_mid, 45), text(hist, R.id.analyse_day_sport_suggestion));
        AppLaunch.screenshot(hist, "step-history");
        hist.findViewById(R.id.picker_week).performClick();
        assertEquals(View.VISIBLE, hist.findViewById(R.id.analyse_week).getVisibility());
        // The week's daily mean: 3000 / 7 = 428.57, truncated to 428.
        assertEquals("428", text(hist, R.id.analyse_week_daily_step));
        hist.findViewById(R.id.picker_month).performClick();
        // The month's daily mean is asserted as 3000 / 30 = 100.
        assertEquals("100", text(hist, R.id.analyse_month_daily_step));
        settle();
        AppLaunch.screenshot(hist, "step-history-month");
        hist.findViewById(R.id.iv_share).performClick();
        assertShared(hist);
        hist.findViewById(R.id.iv_sidebar).performClick();
        Activity back = AppLaunch.follow(hist);
        assertEquals("MainActivity", back.getClass().getSimpleName());
        // The sidebar button goes back to MainActivity with flag 0.
        assertEquals(0, back.getIntent().getIntExtra("flag", -1));
    }

    @Test
    public void healthGoalsSaveStepsAndWeight() throws Exception {
        Activity main = main();
        main.findViewById(R.id.left_health_goal).performClick();
        Activity home = AppLaunch.follow(main);
        assertEquals("8000", text(home, R.id.tv_step_target));
        home.findViewById(R.id.ll_step_target).performClick();
        Activity set = AppLaunch.follow(home);
        assertEquals(1, set.getIntent().getIntExtra("flag", 0));
        ((ListView) set.findViewById(R.id.picker_view)).performItemClick(null, 11, 0);
        set.findViewById(R.id.tv_target_next).performClick();
        AppLaunch.follow(set);
        back(home);
        home.findViewById(R.id.ll_weight_target).performClick();
        Activity weight = AppLaunch.follow(home);
        assertEquals("WeightTargetActivity", weight.getClass().getSimpleName());
        ((ListView) weight.findViewById(R.id.picker_view)).performItemClick(null, 54, 0);
        weight.findViewById(R.id.tv_setting).performClick();
        AppLaunch.follow(weight);
        back(home);
        // The cloud gets 12000 steps from position 11, and weight from position 54 stored as 55000
        // while the page shows 55.
        assertEquals(12000, cloud.goals(user).getInt("steps"));
        assertEquals(55000, cloud.goals(user).getInt("weight"));
        assertEquals("12000", text(home, R.id.tv_step_target));
        assertEquals("55", text(home, R.id.tv_weight_target));
    }

    @Test
    public void uploadSendsUnsyncedStepsTheCloudReturnsThem() throws Exception {
        day(0, 3, 1000);
        Activity main = main();
        // The upload broadcast is acted on only with is_connected set, so it is written first.
        main.getSharedPreferences("share_file_name", Context.MODE_PRIVATE).edit().putBoolean("is_connected", true).commit();
        main.sendBroadcast(new Intent("broadcast_re_update_data"));
        settle();
        // Every seeded row is marked synced once the upload succeeds.
        assertEquals(0, DbData.getIsSync(0).size());
        // Wiping both tables means the three rows seen after the pull can only have come back from
        // the cloud.
        Db.daoSession.getStepDao().deleteAll();
        Db.daoSession.getSumstepDao().deleteAll();
        pull(main, 600);
        settle();
        assertEquals("3000", text(main, R.id.textView_stepcount));
        // 3 quarters of 15 minutes give 45.
        assertEquals("45", text(main, R.id.tv3));
        assertEquals(3, Db.daoSession.getStepDao().loadAll().size());
    }

    @Test
    public void failedUploadLeavesTheStepsToSendAgain() throws Exception {
        day(0, 3, 1000);
        Activity main = main();
        // Makes the commit endpoint fail so the upload cannot succeed.
        cloud.cut("step/commit");
        main.getSharedPreferences("share_file_name", Context.MODE_PRIVATE).edit().putBoolean("is_connected", true).commit();
        main.sendBroadcast(new Intent("broadcast_re_update_data"));
        // Polls up to 200 rounds until the failing endpoint has been called, advancing the looper
        // 100 ms and sleeping 50 ms of real time so the background call can run.
        for (int i = 0; i < 200 && cloud.cutCalls("step/commit") == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(cloud.cutCalls("step/commit") > 0);
        // All three rows are still unsynced and will go out on the next upload.
        assertEquals(3, DbData.getIsSync(0).size());
    }

    @Test
    public void weekTotalCaloriesAreInKcalLikeDayAndMonth() throws Exception {
        day(0, 3, 1000);
        Activity main = main();
        pull(main, -600);
        Activity hist = AppLaunch.follow(main);
        hist.findViewById(R.id.picker_week).performClick();
        // 3 rows of 4000 sum to 12000, and the week and month totals must both read 120.0.
        assertEquals("120.0", text(hist, R.id.tv_sum_cal));
        hist.findViewById(R.id.picker_month).performClick();
        assertEquals("120.0", text(hist, R.id.tv_sum_cal));
    }

    @Test
    public void dayPickedOnTheStripShowsThatDay() throws Exception {
        // Yesterday gets 2 quarters of 2500, 5000 steps; today has none.
        day(-1, 2, 2500);
        Activity main = main();
        pull(main, -600);
        Activity hist = AppLaunch.follow(main);
        // The history opens on today, which has no steps.
        assertEquals("0", text(hist, R.id.tv_sum_step));
        View strip = hist.findViewById(R.id.scrollView);
        // One 72 dp strip cell in pixels, rounded; at xhdpi's density of 2 this is 144.
        int cell = (int) (72 * hist.getResources().getDisplayMetrics().density + 0.5f);
        // five cells show; the middle one is the picked day, here yesterday
        strip.scrollTo((CommonUtils.getDayofyear() - 1) * cell, 0);
        long t = SystemClock.uptimeMillis();
        // A lone up event is enough for the strip to settle and pick the day in its middle.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        assertEquals("5000", text(hist, R.id.tv_sum_step));
    }

    @Test
    public void stepHistoryStaysOnATapAfterALowDragAndOnOtherKeys() throws Exception {
        Activity main = main();
        pull(main, -600);
        Activity hist = AppLaunch.follow(main);
        View page = hist.findViewById(R.id.gv);
        long t = SystemClock.uptimeMillis();
        // a long drag down from mid-screen, then a tap near the top
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 800, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 1300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 1300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 500, MotionEvent.ACTION_DOWN, 300, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 550, MotionEvent.ACTION_UP, 300, 100, 0));
        // A key other than back leaves the screen open.
        hist.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(hist.isFinishing());
        hist.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(hist.isFinishing());
    }

    @Test
    public void weekStripShowsThisWeekWithItsSteps() throws Exception {
        day(0, 3, 1000);
        Activity main = main();
        pull(main, -600);
        Activity hist = AppLaunch.follow(main);
        hist.findViewById(R.id.picker_week).performClick();
        // The strip may settle on a week other than the current one, so the steps asserted depend
        // on the label it lands on.
        String middle = tapStrip(hist);
        assertTrue(labels(hist).contains(thisWeek()));
        assertEquals(middle.equals(thisWeek()) ? "3000" : "0", text(hist, R.id.tv_sum_step));
    }

    @Test
    public void pullWithoutTheCloudStopsAndSaysSo() throws Exception {
        Activity main = main();
        // Stopped after login, so only the pull meets a dead server.
        cloud.stop();
        pull(main, 600);
        // Waits up to 500 × 20 ms for the app's network calls to end before checking the toast.
        for (int i = 0; i < 500 && AppLaunch.callsRunning(); i++) {
            Thread.sleep(20);
        }
        settle();
        assertEquals(main.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
        // The pull header has sprung back to no offset once the failed sync is over.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.custom_view)).getChildAt(0).getTranslationY(), 0);
    }

    @Test
    public void leavingWhileTheStepsDownloadLeavesTheAppRunning() throws Exception {
        cloud.addStep(user, DbData.getTimeString(System.currentTimeMillis()), 36, 1200, 5000, 90);
        Activity main = main();
        Throwable[] crash = new Throwable[1];
        // Catches exceptions thrown on background threads, which would otherwise not fail the
        // test.
        Thread.setDefaultUncaughtExceptionHandler((th, e) -> crash[0] = e);
        synchronized (cloud) { // the cloud answers once the screen is gone
            pull(main, 600);
            Instrumentation in = ReflectionHelpers.getField(main, "mInstrumentation");
            in.callActivityOnPause(main);
            in.callActivityOnStop(main);
            // The page is destroyed while its download is still held back.
            in.callActivityOnDestroy(main);
        }
        for (int i = 0; i < 500 && AppLaunch.callsRunning(); i++) {
            Thread.sleep(20);
        }
        // Gives a late crash up to another second to reach the handler.
        for (int i = 0; i < 50 && crash[0] == null; i++) {
            Thread.sleep(20);
        }
        assertNull(crash[0]);
        // The downloaded day is still saved though its screen is gone.
        assertEquals(1, Db.daoSession.getStepDao().loadAll().size());
    }

    @Test
    public void cloudDayWithoutIndexsLandsOnItsDate() throws Exception {
        cloud.addStep(user, DbData.getTimeString(System.currentTimeMillis()), 36, 1200, 5000, 90);
        // The cloud leaves the indexs field out of its answers, yet the 1200 steps must still land
        // on today.
        cloud.omit.add("indexs");
        Activity main = main();
        pull(main, 600);
        settle();
        assertEquals("1200", text(main, R.id.textView_stepcount));
    }

    /** This week, Monday to Sunday, as the week strips label it. */
    static String thisWeek() {
        Calendar c = Calendar.getInstance();
        // Monday is set as the week's first day before moving to Monday, so on a Sunday the date
        // goes back six days rather than forward one.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        SimpleDateFormat f = new SimpleDateFormat("MM/dd");
        String monday = f.format(c.getTime());
        // Monday plus 6 is that week's Sunday, e.g. 03/04 gives "03/04~03/10".
        c.add(Calendar.DATE, 6);
        return monday + "~" + f.format(c.getTime());
    }

    /**
     * Joins the strip's labels with spaces so a test can look for one label with contains().
     */
    static String labels(Activity a) {
        ViewGroup cells = a.findViewById(R.id.moveLayout);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < cells.getChildCount(); i++) {
            all.append(((TextView) cells.getChildAt(i)).getText()).append(' ');
        }
        return all.toString();
    }

    /** Lets the strip scroll where its screen sends it, taps it, and gives the label in its middle. */
    static String tapStrip(Activity a) {
        View strip = a.findViewById(R.id.scrollView);
        // Lets the scroll the screen started on opening finish before the tap.
        frames(strip, 60);
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        frames(strip, 60);
        ViewGroup cells = a.findViewById(R.id.moveLayout);
        // The strip shows five cells, so the middle one is the leftmost visible plus 2: with 144
        // px cells and scrollX 288, cell 4.
        return ((TextView) cells.getChildAt(strip.getScrollX() / cells.getChildAt(0).getWidth() + 2)).getText().toString();
    }

    /** Robolectric draws no frames: runs 16 ms frames of the strip's scrolling, as drawing does. */
    static void frames(View strip, int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Drawing would call computeScroll each frame; here it is called by hand so scrolls
            // and flings advance.
            strip.computeScroll();
        }
    }

    /** Unsynced quarters from 10:00 on the day (offset from today), with the day's Sumstep row. */
    static void day(int offset, int quarters, int count) {
        // Start of the day offset days from today; quarter 40 lies 40 × 15 minutes = 10 hours
        // after it, at 10:00.
        long start = DbData.getTimeMillis(0, offset);
        for (int q = 0; q < quarters; q++) {
            Step step = new Step();
            step.setCount(count);
            step.setCalorie(4000);
            step.setDistance(50);
            step.setActiveTime(123);
            step.setDevice("band");
            // Consecutive quarters of 900000 ms, 15 minutes each.
            step.setStartTime(start + (40 + q) * 900000L);
            Db.daoSession.getStepDao().insert(step);
        }
        // The day's total row, matching the quarters: e.g. 3 quarters of 1000 give count 3000,
        // calorie 12000, mileage 150 and 45 minutes.
        Sumstep sum = new Sumstep();
        sum.setTime(start);
        sum.setCount(quarters * count);
        sum.setCalorie(quarters * 4000);
        sum.setMileage(quarters * 50);
        sum.setRunDuration(quarters * 15);
        sum.setDevice("band");
        Db.daoSession.getSumstepDao().insert(sum);
    }

    Activity main() throws Exception {
        // Set before the launch so the screen followed after login is the steps page.
        AppConfig.setInitHelp(true);
        Activity login = AppLaunch.start();
        ((EditText) login.findViewById(R.id.et_phone_or_email)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.tv_login).performClick();
        return AppLaunch.follow(login);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void assertShared(Activity a) {
        // Sharing starts a chooser that wraps a SEND intent whose stream must point at a file that
        // is not empty.
        Intent chooser = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    /** Runs the looper and waits, so the network answers and the rings' timer get through. */
    static void settle() throws Exception {
        // 50 rounds advance 5 s of looper time and sleep about 3 s of real time for background
        // threads.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(60);
        }
    }

    /** Pulls the steps page down (dy > 0) or up. */
    static void pull(Activity a, float dy) {
        View v = a.findViewById(R.id.custom_view);
        long t = SystemClock.uptimeMillis();
        // Down at y 300, then four moves a quarter of dy apart; dy 600 gives 450, 600, 750 and 900
        // before the up.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    /** The screen comes back to the front after the one it opened has finished. */
    static void back(Activity a) throws Exception {
        // The Activity's own Instrumentation, read by reflection, replays the callbacks a return
        // to the front runs.
        Instrumentation in = ReflectionHelpers.getField(a, "mInstrumentation");
        in.callActivityOnPause(a);
        in.callActivityOnStop(a);
        in.callActivityOnRestart(a);
        in.callActivityOnStart(a);
        in.callActivityOnResume(a);
        // Lets whatever onResume started, such as loading, finish.
        settle();
    }
}
