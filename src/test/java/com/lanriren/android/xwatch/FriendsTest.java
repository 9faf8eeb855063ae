/*
 * Drives the friends screens end to end under Robolectric against an in-process CloudServer. Each
 * test seeds users, steps, friendships and requests on the server, logs in through the real Login
 * screen, then clicks, swipes and pulls on the ranking, add-friend, request and friend-info
 * screens, reading back rows, texts and toasts. Screens are chained by next(), which builds
 * whatever activity the previous one asked to start and keeps its controller in screens, so back()
 * can later pause and resume it like a screen the user returns to. until() and idle() advance the
 * main looper in 100 ms steps and sleep a little real time so the app's network threads can
 * answer. The server is started and stopped around each test, and any exception that ends an app
 * thread is kept and rethrown when the test ends.
 */
package com.lanriren.android.xwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.ui.activity.LoginActivity;
import com.lanriren.android.xwatch.utils.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;

/** The ranking, friend requests and a friend's day, played by users of the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FriendsTest {
    /**
     * Started in start() and stopped in stop() around every test, so users, friendships and
     * requests never carry from one test to the next.
     */
    CloudServer cloud;
    /**
     * The date the step records are filed under, fixed when the test instance is built; JUnit
     * builds one instance per test method.
     */
    final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * Controllers of the screens built by next(), kept so back() can drive their lifecycle; the
     * Login screens built in ranking() are never put here.
     */
    final Map<Activity, ActivityController<?>> screens = new HashMap<>();
    /**
     * Written by whichever app thread dies and read by stop() on the test thread, hence volatile;
     * if several threads die, only the last exception is kept.
     */
    volatile Throwable crash;

    @Before
    public void start() {
        cloud = CloudServer.start();
        AppConfig.setInitHelp(true);
        // an exception that ends any app thread would end the app on a phone
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
    }

    @After
    public void stop() {
        cloud.stop();
        // The handler is cleared first so a later test does not inherit it; then a recorded crash
        // fails this test, with the app's exception as the cause, even when every assertion
        // passed.
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (crash != null) throw new AssertionError("app thread died", crash);
    }

    /**
     * Builds an 11-digit phone from the name's length and its first char code modulo 10: a
     * five-letter name starting with 'A' (65) gives "138000001" + 5 + 5 = 13800000155. Two names
     * that agree in both parts get the same number.
     */
    String phone(String name) {
        return "138000001" + name.length() + name.charAt(0) % 10;
    }

    int user(String name, int steps) {
        // Every user gets the same password, so ranking() can log in as any of them; the email is
        // the lowercased name at mail.example, which the add-friend search finds.
        int id = cloud.addUser(phone(name), name.toLowerCase() + "@mail.example", MD5Util.MD5("secret1"), name);
        // A user made with 0 steps gets no step record for today at all, yet still appears in the
        // ranking as its own row.
        if (steps > 0) cloud.addStep(id, today, 40, steps, 12000, 250);
        return id;
    }

    void idle(int ms) throws Exception {
        // Runs ms/100 rounds, so anything under 100 does nothing and 250 gives two rounds. Each
        // round moves the looper clock 100 ms and runs what fell due, then sleeps 20 ms of real
        // time for background threads.
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    void until(BooleanSupplier done) throws Exception {
        // The condition is checked before each idle, so one that is already true costs nothing.
        // 200 rounds allow up to 20 s of looper time and about 4 s of real sleep before the test
        // fails.
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) return;
            idle(100);
        }
        throw new AssertionError("not reached");
    }

    /** Logs in on the Login screen, lands on the main screen and opens the menu's ranking. */
    Activity ranking(String name) throws Exception {
        // Built outside next(), so this Login screen is not in screens and must never be passed to
        // back().
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_phone_or_email)).setText(phone(name));
        ((EditText) a.findViewById(R.id.et_password)).setText("secret1");
        a.findViewById(R.id.tv_login).performClick();
        // The login answers on another thread, so next() polls until the main screen is asked for.
        Activity main = next(a);
        main.findViewById(R.id.left_circle_friends).performClick();
        return next(main);
    }

    /** Builds the screen the given one started. */
    Activity next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each intent is consumed once
        // and a later next() waits for a newer one. The one-slot array lets the lambda hand the
        // intent out.
        until(() -> (next[0] = shadowOf(from.getApplication()).getNextStartedActivity()) != null);
        // setup() takes the new screen through create, start, resume and visible, as the system
        // would after startActivity.
        ActivityController<?> c = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup();
        screens.put(c.get(), c);
        return c.get();
    }

    /** The screen on top closed: the one below comes back. */
    void back(Activity to) {
        // Pausing and resuming the screen underneath reruns its resume work, such as reloading. A
        // screen that next() did not build has no entry here, so the call throws
        // NullPointerException.
        screens.get(to).pause().resume();
    }

    List<View> rows(ListView lv) {
        List<View> r = new ArrayList<>();
        // Only the children laid out now are seen, not every adapter item. Children without a name
        // view, such as the add-friend entry, are left out.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (lv.getChildAt(i).findViewById(R.id.tv_friend_name) != null) r.add(lv.getChildAt(i));
        }
        return r;
    }

    List<String> names(ListView lv) {
        List<String> r = new ArrayList<>();
        for (View v : rows(lv)) r.add(text(v, R.id.tv_friend_name));
        return r;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    void drag(ListView lv, float x, float y, float dx, float dy) throws Exception {
        // All seven events share one down time and are 20 ms apart, so the gesture lasts 120 ms.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The offset is d*min(i,5)/5. With dy=400 the moves land at 80, 160, 240, 320 and 400
            // px, and the lift repeats the last point, so the finger stops before it lifts.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x + dx * Math.min(i, 5) / 5, y + dy * Math.min(i, 5) / 5, 0);
            lv.dispatchTouchEvent(e);
            e.recycle();
        }
        // Two looper rounds let whatever the gesture posted run before the caller looks.
        idle(200);
    }

    /** Swipes the row left and presses the delete it reveals. */
    void delete(ListView lv, View row) throws Exception {
        // Starts 20 px in from the right edge at the row's vertical middle and moves half the
        // list's width to the left.
        drag(lv, lv.getWidth() - 20, row.getTop() + row.getHeight() / 2f, -lv.getWidth() / 2f, 0);
        ((ViewGroup) row).getChildAt(1).performClick();
    }

    @Test
    public void rankingOfTwoFriends() throws Exception {
        // Steps of 0, 3000 and 5000, so the ranking order is the 5000 user, then the 3000 user,
        // then the logged-in user with none.
        int a = user("Alice", 0), b = user("Bob", 3000), c = user("Carol", 5000);
        cloud.addFriends(a, b);
        cloud.addFriends(a, c);
        Activity r = ranking("Alice");
        ListView lv = r.findViewById(R.id.ranking_listview);
        // Three rows: the two friends plus the logged-in user's own row.
        until(() -> rows(lv).size() == 3);
        AppLaunch.screenshot(r, "friends");
        assertEquals(Arrays.asList("Carol", "Bob", "Alice"), names(lv));
        List<View> rows = rows(lv);
        assertEquals("Today 5000 steps", text(rows.get(0), R.id.tv_friend_step));
        for (int i = 0; i < 3; i++) {
            assertTrue(rows.get(i).findViewById(R.id.iv_friend_ranking).isShown());
            // Only the top row carries the first-place badge, and only the last row, the user's
            // own, carries the here marker.
            assertEquals(i == 0, rows.get(i).findViewById(R.id.iv_friend_no1).isShown());
            assertEquals(i == 2, rows.get(i).findViewById(R.id.iv_here).isShown());
        }

        // Opens the 3000-step friend; the position is looked up from the row view rather than
        // assumed.
        lv.performItemClick(rows.get(1), lv.getPositionForView(rows.get(1)), 0);
        Activity info = next(r);
        // The info screen fills in asynchronously, so the test waits on the step text. The two
        // spaces are part of the shown format.
        until(() -> text(info, R.id.tv_step).equals("3000  steps"));
        AppLaunch.screenshot(info, "friend-info");
        assertEquals("Bob", text(info, R.id.tv_name));
        assertEquals("120  cal", text(info, R.id.tv_cal));
        assertEquals("2  km", text(info, R.id.tv_km));
        info.finish();
        // back() reruns the ranking's resume, and the rows are rebuilt after it.
        back(r);
        until(() -> rows(lv).size() == 3);

        // Row 2 is the user's own row, which the app refuses to delete, answering with a toast.
        delete(lv, rows(lv).get(2));
        until(() -> "You cannot delete yourself".equals(ShadowToast.getTextOfLatestToast()));
        // Row 0 is the 5000-step friend; once it is deleted, only the 3000-step friend and the
        // user remain.
        delete(lv, rows(lv).get(0));
        until(() -> names(lv).equals(Arrays.asList("Bob", "Alice")));
        // A second record for the same day adds 500 steps. The refreshed row must show 3000 + 500
        // = 3500, so both records are counted.
        cloud.addStep(b, today, 41, 500, 0, 0);
        // Pulls down 400 px from near the top of the list, the pull that refreshes it.
        drag(lv, 100, 50, 0, 400);
        until(() -> !rows(lv).isEmpty() && text(rows(lv).get(0), R.id.tv_friend_step).equals("Today 3500 steps"));

        r.findViewById(R.id.iv_share).performClick();
        // Read without waiting: the chooser must be started within performClick itself, and next()
        // has already consumed every earlier intent.
        Intent share = shadowOf(r.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void acceptedRequestMakesBothFriends() throws Exception {
        user("Alice", 0);
        user("Bob", 3000);
        Activity r = ranking("Alice");
        ListView lv = r.findViewById(R.id.ranking_listview);
        // Only the user's own row, since there are no friends yet.
        until(() -> rows(lv).size() == 1);
        // The add-friend entry sits inside the list view, so it is found through lv.
        lv.findViewById(R.id.rel_add_friend).performClick();
        Activity add = next(r);
        EditText search = add.findViewById(R.id.et_add_friend);
        search.setText("Nobody");
        add.findViewById(R.id.tv_add_friend).performClick();
        // An unknown name gives a toast and opens no new screen.
        until(() -> "This user does not exist".equals(ShadowToast.getTextOfLatestToast()));
        // The email set up by user() finds the account and opens the result screen.
        search.setText("bob@mail.example");
        add.findViewById(R.id.tv_add_friend).performClick();
        Activity query = next(add);
        assertEquals("Bob", text(query, R.id.tv_user_name));
        query.findViewById(R.id.bt_add_friend).performClick();
        // Sending the request closes the result screen by itself.
        until(query::isFinishing);
        back(add);
        add.findViewById(R.id.tv_make_requests).performClick();
        ListView sent = add.findViewById(R.id.list_my_friend);
        // The sent tab lists the pending request.
        until(() -> names(sent).equals(Arrays.asList("Bob")));
        sent.performItemClick(rows(sent).get(0), 0, 0);
        Activity shown = next(add);
        assertEquals("Bob", text(shown, R.id.tv_user_name));
        // The screen opened from a sent request closes without any click from the test.
        until(shown::isFinishing);

        // A second login in the same test. The cloud state is shared, so the request is waiting
        // for the receiver.
        Activity rb = ranking("Bob");
        ListView lvb = rb.findViewById(R.id.ranking_listview);
        until(() -> rows(lvb).size() == 1);
        lvb.findViewById(R.id.rel_add_friend).performClick();
        Activity addb = next(rb);
        ListView received = addb.findViewById(R.id.list_friend);
        until(() -> names(received).equals(Arrays.asList("Alice")));
        received.performItemClick(rows(received).get(0), 0, 0);
        Activity handle = next(addb);
        AppLaunch.screenshot(handle, "handle-request");
        handle.findViewById(R.id.btn_ok).performClick();
        until(handle::isFinishing);
        back(addb);
        // Once accepted, the request leaves the received list.
        until(() -> rows(received).isEmpty());
        addb.finish();
        back(rb);
        // After accepting, the receiver's ranking lists the sender below the receiver's own 3000
        // steps.
        until(() -> names(lvb).equals(Arrays.asList("Bob", "Alice")));

        Activity ra = ranking("Alice");
        ListView lva = ra.findViewById(R.id.ranking_listview);
        // Logging in again as the sender shows the same pair, so the friendship holds both ways.
        until(() -> names(lva).equals(Arrays.asList("Bob", "Alice")));
    }

    @Test
    public void reloadTellsTheList() throws Exception {
        int a = user("Alice", 0), b = user("Bob", 3000);
        cloud.addFriends(a, b);
        Activity r = ranking("Alice");
        ListView lv = r.findViewById(R.id.ranking_listview);
        until(() -> rows(lv).size() == 2);
        lv.performItemClick(rows(lv).get(0), lv.getPositionForView(rows(lv).get(0)), 0);
        next(r).finish();
        synchronized (cloud) { // the reload answers late, as over a slow network
            back(r);
            // Lets the resume's work run for half a second while the reload is still held back.
            idle(500);
            // a list left holding more rows than its adapter throws at its next layout
            assertEquals(lv.getAdapter().getCount(), lv.getCount());
        }
        // Once the lock is released, the delayed reload lands and both rows return in step order.
        until(() -> names(lv).equals(Arrays.asList("Bob", "Alice")));
    }

    @Test
    public void fourthRowShowsItsRank() throws Exception {
        int a = user("Alice", 0);
        // Steps are 1000 plus the name's length: 1003, 1005 and 1004. The order is therefore the
        // five-letter name, the four-letter one, the three-letter one, then the user with 0 steps
        // in fourth place.
        for (String n : new String[]{"Bob", "Carol", "Dave"}) cloud.addFriends(a, user(n, 1000 + n.length()));
        ListView lv = ranking("Alice").findViewById(R.id.ranking_listview);
        until(() -> rows(lv).size() == 4);
        // The top three rows show their rank as an image; the fourth shows it as text with this
        // expected label.
        assertEquals("第4", text(rows(lv).get(3), R.id.tv_friend_ranking));
        assertTrue(rows(lv).get(3).findViewById(R.id.tv_friend_ranking).isShown());
    }

    @Test
    public void acceptTextAndSentTab() throws Exception {
        int a = user("Alice", 0), c = user("Carol", 5000), d = user("Dave", 0);
        // One request received by the logged-in user and one sent by them.
        cloud.addRequest(c, a);
        cloud.addRequest(a, d);
        Activity r = ranking("Alice");
        ListView lv = r.findViewById(R.id.ranking_listview);
        until(() -> rows(lv).size() == 1);
        lv.findViewById(R.id.rel_add_friend).performClick();
        Activity add = next(r);
        ListView received = add.findViewById(R.id.list_friend);
        until(() -> names(received).equals(Arrays.asList("Carol")));
        // The accept control sits inside the received row, so it is clicked directly instead of
        // opening the request screen.
        rows(received).get(0).findViewById(R.id.tv_friend_ranking).performClick();
        until(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));
        // the row stays; a second accept is refused by the cloud and must not read as a success
        rows(received).get(0).findViewById(R.id.tv_friend_ranking).performClick();
        until(() -> "No such request".equals(ShadowToast.getTextOfLatestToast()));
        // The sent tab shows the outgoing request on its own.
        add.findViewById(R.id.tv_make_requests).performClick();
        ListView sent = add.findViewById(R.id.list_my_friend);
        until(() -> names(sent).equals(Arrays.asList("Dave")));
        add.finish();
        back(r);
        // The accepted request now shows as a friend: 5000 steps above the user's 0.
        until(() -> names(lv).equals(Arrays.asList("Carol", "Alice")));
    }

    @Test
    public void addAnsweredByAnErrorPage() throws Exception {
        user("Alice", 0);
        user("Bob", 3000);
        Activity r = ranking("Alice");
        ListView lv = r.findViewById(R.id.ranking_listview);
        until(() -> rows(lv).size() == 1);
        lv.findViewById(R.id.rel_add_friend).performClick();
        Activity add = next(r);
        ((EditText) add.findViewById(R.id.et_add_friend)).setText("Bob");
        add.findViewById(R.id.tv_add_friend).performClick();
        Activity query = next(add);
        // Only the next call to this path fails, and it is answered by an HTML page instead of the
        // usual reply.
        cloud.failNext("friend/add-request", "<html><body>Server busy</body></html>");
        query.findViewById(R.id.bt_add_friend).performClick();
        // The app must turn the HTML answer into a toast with this text.
        until(() -> "Internal Server Error".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog shown for the request must be closed again once the error arrives.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void declinedAndAlreadyFriends() throws Exception {
        // The existing friend has 100 steps and the requester 0.
        int a = user("Alice", 0), b = user("Bob", 100), c = user("Carol", 0);
        cloud.addFriends(a, b);
        cloud.addRequest(c, a);
        Activity r = ranking("Alice");
        ListView lv = r.findViewById(R.id.ranking_listview);
        until(() -> rows(lv).size() == 2);
        lv.findViewById(R.id.rel_add_friend).performClick();
        Activity add = next(r);
        ListView received = add.findViewById(R.id.list_friend);
        until(() -> rows(received).size() == 1);
        received.performItemClick(rows(received).get(0), 0, 0);
        Activity handle = next(add);
        // Declining closes the request screen, and the received list is empty after the return.
        handle.findViewById(R.id.btn_cancel).performClick();
        until(handle::isFinishing);
        back(add);
        until(() -> rows(received).isEmpty());

        ((EditText) add.findViewById(R.id.et_add_friend)).setText("Bob");
        add.findViewById(R.id.tv_add_friend).performClick();
        Activity query = next(add);
        query.findViewById(R.id.bt_add_friend).performClick();
        // Asking to add someone who is already a friend is refused with a toast and leaves the
        // result screen open.
        until(() -> "You are already friends".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!query.isFinishing());
        add.finish();
        back(r);
        // The declined requester never joins: only the earlier friend and the user remain.
        until(() -> names(lv).equals(Arrays.asList("Bob", "Alice")));
    }
}
