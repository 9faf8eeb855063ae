/*
 * Checks the sleep screens end to end under Robolectric, against an in-process CloudServer and, in
 * one test, a Bluetooth Watch. Each test builds one night of 32 quarter-hour readings from
 * quality(q) and quarter(q) and puts it on the cloud, the watch or the local database. It then
 * logs in, opens the sleep page or the sleep history, and compares the shown totals, times, charts
 * and stored rows. login() and history() walk the screens through AppLaunch, drag() plays touches
 * onto views, and idle() advances the main looper while giving background threads real time. Local
 * rows are read straight from Db.daoSession, so the assertions see exactly what the app stored.
 */
package com.lanriren.android.xwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanriren.android.xwatch.service.BluetoothLeService;
import com.lanriren.android.xwatch.sqlite.Db;
import com.lanriren.android.xwatch.sqlite.DbData;
import com.lanriren.android.xwatch.sqlite.Sleep;
import com.lanriren.android.xwatch.sqlite.SleepDao;
import com.lanriren.android.xwatch.ui.activity.HelpActivity;
import com.lanriren.android.xwatch.ui.activity.MainActivity;
import com.lanriren.android.xwatch.ui.activity.SleepHistoryActivity;
import com.lanriren.android.xwatch.utils.MD5Util;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import cloud.CloudServer;
import watch.Watch;

/** The sleep jobs: the sleep page, the sleep history and the sleep upload, on a night made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SleepTest {
    /**
     * Fifteen minutes in milliseconds, 900,000: the span of one reading.
     */
    static final long QUARTER = 15 * 60 * 1000;
    CloudServer cloud;
    int user;
    Application app;
    String h;

    @Before
    public void setUp() {
        cloud = CloudServer.start();
        // The only user, and the account login() signs in with. setUp runs before each test, so
        // every test starts with just this user.
        user = cloud.addUser("13800138000", "", MD5Util.MD5("secret1"), "Ann");
        app = RuntimeEnvironment.getApplication();
        // The localized hour word. Expected durations read as hours, this word, then minutes, such
        // as "3" + h + "0".
        h = app.getString(R.string.hour);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Last night, 32 quarters from 23:00: deep, two awake, then light; the app counts those after 23:00 and before 06:45. */
    static int quality(int q) {
        // q 0–12 gives 5, q 13–14 gives 25 and q 15–31 gives 15. Counting only q 1–30 (q 0 starts
        // at 23:00, q 31 at 06:45) gives 12 deep quarters (3 h), 2 awake (30 min) and 16 light (4
        // h): the 7 h 30 the sleep page shows.
        return q < 13 ? 5 : q < 15 ? 25 : 15;
    }

    static long quarter(int q) {
        // Adds q quarters to the 23:00 start: q=4 falls on midnight and q=31 on 06:45.
        return DbData.getTimeMillis(23, -1) + q * QUARTER;
    }

    @Test
    public void sleepPageFetchesLastNightAndShowsIt() throws Exception {
        for (int q = 0; q < 32; q++) {
            // (92 + q) % 96 counts quarters of the day. 92 is 23:00; at q=4 it wraps to 0 for
            // midnight and ends at 27 for 06:45.
            cloud.addSleep(user, DbData.getTimeString(quarter(q)), (92 + q) % 96, quality(q));
        }
        Activity main = login();
        // Polls up to 50 times for all 32 quarters to be stored locally; if the count stays short,
        // the asserts below fail.
        for (int i = 0; i < 50 && Db.daoSession.getSleepDao().count() < 32; i++) {
            idle(100);
        }
        Sleep first = rows().get(0);
        assertEquals(quarter(0), first.getStartTime());
        // Each stored row holds the quarter's quality eight times over.
        assertEquals("[5, 5, 5, 5, 5, 5, 5, 5]", first.getValue());
        // The stored night shows when Main opens again on the sleep page, as coming back from the history does.
        main = history(main);
        main.findViewById(R.id.iv_sidebar).performClick();
        main = AppLaunch.follow(main);
        assertTrue(main instanceof MainActivity);
        // Main comes back on page 1, the sleep page, rather than its first page.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("7", text(main, R.id.textView_sleephour));
        assertEquals("30", text(main, R.id.textView_sleepminute));
        assertEquals("3" + h + "0", text(main, R.id.tv_deep_sleep));
        assertEquals("4" + h + "0", text(main, R.id.tv_shallow_sleep));
        assertEquals("0" + h + "30", text(main, R.id.tv_awake_time));
        // 06:45 is where q 31 starts, the first quarter not counted.
        assertEquals("06:45", text(main, R.id.tv_end_time));
        assertTrue(((ViewGroup) main.findViewById(R.id.histogram_layout)).getChildAt(0) instanceof GraphicalView);
        AppLaunch.screenshot(main, "sleep-page-cloud");
        main.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void sleepHistoryDayWeekMonthAndBack() throws Exception {
        // A grown-up whose age in milliseconds, cast to int, is below 18: the analysis must use years.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        // Each day back raises the difference by 86,400,000 ms, so the int cast wraps past its
        // range within about 50 steps of the 30-year start.
        while ((int) (DbData.getTimeMillis(0, 0) - DbData.getTimeLong(DbData.getTimeString(birth.getTimeInMillis()))) >= 18) {
            birth.add(Calendar.DATE, -1);
        }
        // The birthday is written into the user's cloud profile before login, so it arrives with
        // the account.
        cloud.user("13800138000").getJSONObject("info").put("birthday", DbData.getTimeString(birth.getTimeInMillis()));
        Activity main = login();
        // Stored as a download stores them, today's quarters before last evening's.
        for (int i = 0; i < 32; i++) {
            // i=0 stores q 4, the midnight quarter; the following i values run up to q 31, and
            // then i=28–31 store q 0–3.
            int q = (i + 4) % 32;
            Db.daoSession.getSleepDao().insert(new Sleep(null, "band", quarter(q),
                    Collections.nCopies(8, quality(q)).toString(), false));
        }
        Activity history = history(main);
        // On the same readings, the history shows 7 h deep, 3 h light and 4 h awake.
        assertEquals("7" + h + "0", text(history, R.id.tv_deep_sleep));
        assertEquals("3" + h + "0", text(history, R.id.tv_shallow_sleep));
        assertEquals("4" + h + "0", text(history, R.id.tv_awake_time));
        // 7 h asleep of the 8 h a grown-up needs, 3 h of it deep, one wake: 43.75 + 30 + 18.67 - 5.
        assertEquals("87", text(history, R.id.analyse_day_score));
        assertEquals(app.getString(R.string.punctuality), text(history, R.id.tv_day_sleep_suggest));
        AppLaunch.screenshot(history, "sleep-history");
        // The day strip dragged one cell to the right shows the night before, which has no sleep.
        int cell = ((ViewGroup) history.findViewById(R.id.moveLayout)).getChildAt(0).getWidth();
        // Resting 300 ms on the end point leaves no speed at the lift, so the strip shifts one
        // cell instead of flinging.
        drag(history.findViewById(R.id.scrollView), 300, 40, 300 + cell, 40, 300);
        idle(1000);
        assertEquals("0" + h + "0", text(history, R.id.tv_deep_sleep));
        // The expected per-day total in both the week and the month view.
        String perDay = "7" + h + "0" + app.getString(R.string.minute);
        history.findViewById(R.id.picker_week).performClick();
        // The week view's text fills in after a later load, so await polls until it is not empty.
        assertEquals(perDay, await(history, R.id.tv_total_sleep_day));
        String awake = "0" + h + "30" + app.getString(R.string.minute);
        assertEquals(awake, text(history, R.id.tv_awake_time_day));
        // The app's format string filled with the average wake time and the average sleep time.
        String times = app.getString(R.string.averageeachday, "6:30", "23:15");
        assertEquals(times, text(history, R.id.tv_sleep_week_analyze_average_wake_and_sleep));
        assertTrue(((ViewGroup) history.findViewById(R.id.layout_chart)).getChildAt(0) instanceof GraphicalView);
        AppLaunch.screenshot(history, "sleep-history-week");
        history.findViewById(R.id.picker_month).performClick();
        assertEquals(perDay, await(history, R.id.tv_month_average_total_sleep));
        assertEquals(awake, text(history, R.id.tv_awake_time_month));
        assertEquals(times, text(history, R.id.tv_sleep_month_analyze_average_wake_and_sleep));
        assertEquals(View.VISIBLE, history.findViewById(R.id.analyse_month).getVisibility());
        AppLaunch.screenshot(history, "sleep-history-month");
        // Dragging the history page down from near its top leaves for Main, which shows the sleep
        // page again.
        drag(history.findViewById(R.id.gv), 10, 100, 10, 500, 0);
        main = AppLaunch.follow(history);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        AppLaunch.screenshot(main, "sleep-page");
    }

    @Test
    public void watchNightGoesToCloudAndComesBack() throws Exception {
        String mac = "C0:FF:EE:00:00:01";
        // The shadow adapter must report Bluetooth as on before the service starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Watch watch = new Watch("XWatch", mac, "2468");
        // Pairing state is written straight into the app's prefs, naming the watch's name and MAC.
        app.getSharedPreferences("share_file_name", Context.MODE_PRIVATE).edit().putString("connecting_names", "XWatch")
                .putString("connecting_macs", mac).putBoolean("bind_device_mac", true).commit();
        // Builds the service from the intent the app asked to start and delivers one start command
        // to it.
        Robolectric.buildService(BluetoothLeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle(500);
        Activity main = login();
        for (int q = 0; q < 32; q++) {
            int v = quality(q);
            // The eight readings v-1, v+1, v, v, v-2, v+2, v, v are symmetric around v: for q=13
            // they are 24, 26, 25, 25, 23, 27, 25, 25.
            watch.addSleep(quarter(q), v - 1, v + 1, v, v, v - 2, v + 2, v, v);
        }
        View refresh = main.findViewById(R.id.custom_view);
        // Pulls down 600 px on the main page's refresh view. It is done twice, two seconds apart,
        // and then the test waits up to 50 s for all 32 rows to be marked synced.
        drag(refresh, 10, 10, 10, 610, 0);
        idle(2000);
        drag(refresh, 10, 10, 10, 610, 0);
        for (int i = 0; i < 500 && Db.daoSession.getSleepDao().queryBuilder().where(SleepDao.Properties.IsSync.eq(true)).count() < 32; i++) {
            idle(100);
        }
        assertEquals(32, Db.daoSession.getSleepDao().queryBuilder().where(SleepDao.Properties.IsSync.eq(true)).count());
        // A new phone: the rows come back from the cloud, one quality per quarter.
        Db.daoSession.getSleepDao().deleteAll();
        Activity history = history(main);
        // The trip from the history back to Main is what makes Main fetch the night again.
        history.findViewById(R.id.iv_sidebar).performClick();
        AppLaunch.follow(history);
        for (int i = 0; i < 50 && Db.daoSession.getSleepDao().count() < 32; i++) {
            idle(100);
        }
        List<Sleep> back = rows();
        assertEquals(32, back.size());
        assertEquals(quarter(13), back.get(13).getStartTime());
        // The quarter whose readings centre on 25 comes back as eight 25s.
        assertEquals("[25, 25, 25, 25, 25, 25, 25, 25]", back.get(13).getValue());
    }

    @Test
    public void failedSleepUploadLeavesTheNightToSendAgain() throws Exception {
        login();
        for (int q = 0; q < 32; q++) {
            Db.daoSession.getSleepDao().insert(new Sleep(null, "band", quarter(q), Collections.nCopies(8, quality(q)).toString(), false));
        }
        // Calls to this path are cut and counted, so cutCalls shows that an upload was tried.
        cloud.cut("sleep/commit");
        // Marks the watch as connected so the broadcast below sets off a re-upload.
        app.getSharedPreferences("share_file_name", Context.MODE_PRIVATE).edit().putBoolean("is_connected", true).commit();
        app.sendBroadcast(new Intent("broadcast_re_update_data"));
        for (int i = 0; i < 500 && cloud.cutCalls("sleep/commit") == 0; i++) {
            idle(100);
        }
        assertTrue(cloud.cutCalls("sleep/commit") > 0);
        // After the cut commit, all 32 rows are still unsynced, so a later upload sends them
        // again.
        assertEquals(32, Db.daoSession.getSleepDao().queryBuilder().where(SleepDao.Properties.IsSync.eq(false)).count());
    }

    @Test
    public void flungDayStripRunsOnUntilItStops() throws Exception {
        Activity history = history(login());
        View strip = history.findViewById(R.id.scrollView);
        int cell = ((ViewGroup) history.findViewById(R.id.moveLayout)).getChildAt(0).getWidth();
        StepsTest.frames(strip, 60);
        // The fling runs toward the start, so the strip must first sit more than 25 cells in;
        // otherwise the test is skipped rather than failed.
        assumeTrue("the strip has room for the fling", strip.getScrollX() > 25 * cell);
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of 60 px, 10 ms apart, carry the finger 300 px in 50 ms, about 6,000
            // px/s, ending at x 400.
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100 + i * 60, 40, 0));
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 400, 40, 0));
        // Keeps running frames until half a second has passed since the touch began.
        while (SystemClock.uptimeMillis() < t + 500) {
            StepsTest.frames(strip, 1);
        }
        int halfASecondOn = strip.getScrollX();
        StepsTest.frames(strip, 150);
        // Still moving after half a second: the strip travels more than one further cell, then
        // stops on a cell boundary.
        assertTrue(strip.getScrollX() < halfASecondOn - cell);
        assertEquals(0, strip.getScrollX() % cell);
    }

    @Test
    public void historyStaysOnATapAfterALowDrag() throws Exception {
        Activity history = history(login());
        View page = history.findViewById(R.id.gv);
        // A drag that starts low on the page, from y 800 to 1200, must not close the history, and
        // neither must the tap at y 100 that follows it.
        drag(page, 10, 800, 10, 1200, 0);
        drag(page, 10, 100, 10, 100, 0);
        assertFalse(history.isFinishing());
    }

    @Test
    public void weekStripShowsThisWeekAndTheWeekInItsMiddle() throws Exception {
        Activity main = login();
        for (int q = 0; q < 32; q++) {
            Db.daoSession.getSleepDao().insert(new Sleep(null, "band", quarter(q), Collections.nCopies(8, quality(q)).toString(), false));
        }
        Activity history = history(main);
        history.findViewById(R.id.picker_week).performClick();
        await(history, R.id.tv_total_sleep_day);
        String thisWeeks = text(history, R.id.tv_shallow_sleep);
        String middle = StepsTest.tapStrip(history);
        assertTrue(StepsTest.labels(history).contains(StepsTest.thisWeek()));
        // Last night's rows are the only data, so a middle week other than this week shows 0 h 0
        // of light sleep.
        String want = middle.equals(StepsTest.thisWeek()) ? thisWeeks : "0" + h + "0";
        for (int i = 0; i < 100 && !text(history, R.id.tv_shallow_sleep).equals(want); i++) {
            idle(50); // the week's own analysis lands after the chart's totals
        }
        assertEquals(want, text(history, R.id.tv_shallow_sleep));
    }

    @Test
    public void sleepDayWithoutQualitysLeavesTheAppRunning() throws Exception {
        // One cloud record, with the qualitys field left out of the reply.
        cloud.addSleep(user, DbData.getTimeString(quarter(0)), 92, 5);
        cloud.omit.add("qualitys");
        Throwable[] crash = new Throwable[1];
        // Catches any exception that ends an app thread, so a crash while reading the reply is
        // seen instead of lost.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        login();
        for (int i = 0; i < 50 && crash[0] == null; i++) {
            idle(100);
        }
        assertNull(crash[0]);
    }

    Activity login() throws Exception {
        Activity a = AppLaunch.start();
        ((EditText) a.findViewById(R.id.et_phone_or_email)).setText("13800138000");
        ((EditText) a.findViewById(R.id.et_password)).setText("secret1");
        a.findViewById(R.id.tv_login).performClick();
        a = AppLaunch.follow(a);
        // Clicks through every help page shown after login until another screen comes up.
        while (a instanceof HelpActivity) {
            a.findViewById(R.id.iv_help).performClick();
            a = AppLaunch.follow(a);
        }
        return a;
    }

    /** Swipes to the sleep page and flings up on it. */
    Activity history(Activity main) throws Exception {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // A 500 px swipe to the left pages the pager to page 1, the sleep page.
        drag(pager, 600, 300, 100, 300, 0);
        assertEquals(1, pager.getCurrentItem());
        View page = main.findViewById(R.id.histogram_layout);
        // Climbs to the page view that is a direct child of the pager, since the upward fling is
        // played on the whole page.
        while (page.getParent() != pager) {
            page = (View) page.getParent();
        }
        drag(page, 10, 600, 10, 100, 0);
        Activity history = AppLaunch.follow(main);
        assertTrue(history instanceof SleepHistoryActivity);
        return history;
    }

    static List<Sleep> rows() {
        // Sorted by start time, so index q is quarter q once all 32 rows are stored.
        return Db.daoSession.getSleepDao().queryBuilder().orderAsc(SleepDao.Properties.StartTime).list();
    }

    String await(Activity a, int id) throws Exception {
        // Up to 1200 rounds of 50 ms, 60 s of looper time. On timeout the empty text is returned
        // and the caller's assertion fails.
        for (int i = 0; i < 1200 && text(a, id).isEmpty(); i++) {
            idle(50);
        }
        return text(a, id);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger from (x0, y0) to (x1, y1) in 100 ms, resting there for hold ms before it lifts. */
    static void drag(View v, float x0, float y0, float x1, float y1, long hold) {
        // The whole gesture shares one down time: ten moves 10 ms apart cover the path, then a
        // move at the end point after hold ms and a lift 10 ms later.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 + hold, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110 + hold, MotionEvent.ACTION_UP, x1, y1, 0));
        // 300 ms of looper time lets whatever the gesture posted run before the caller looks.
        idle(300);
    }

    static void idle(long ms) {
        // The whole span is advanced in one step, then other threads get 20 ms of real time; an
        // interrupt is rethrown as an unchecked exception.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
