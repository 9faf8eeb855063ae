/*
 * Runs the account flows through the real screens against a local cloud server: start-up re-login,
 * login by phone or email, registration with a verification code, password reset, a refused WeChat
 * sign-up, the new-user setup chain, profile edits, avatar, feedback and logout. The helpers go,
 * submit and help tap a view and poll until the app starts an activity or shows a banner. next
 * then builds whatever was started and records its controller in SCREENS so resume can bring that
 * screen back later. Each test gets a fresh server, and SCREENS is emptied afterwards.
 */
package com.lanriren.android.xwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.ui.activity.LoginActivity;
import com.lanriren.android.xwatch.ui.activity.MainActivity;
import com.lanriren.android.xwatch.ui.activity.OptionActivity;
import com.lanriren.android.xwatch.ui.activity.RegisterActivity;
import com.lanriren.android.xwatch.ui.activity.SetWeightActivity;
import com.lanriren.android.xwatch.utils.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import cloud.CloudServer;

/** The account jobs driven through the screens against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {
    /**
     * PASS is typed in plain while the server is given its MD5, as the addUser calls below show.
     */
    static final String PHONE = "13800000001", PASS = "secret1";
    /**
     * Static so the static helpers can fill it; down() clears it so controllers never outlive a
     * test.
     */
    static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<>();
    CloudServer cloud;

    @Before
    public void up() {
        cloud = CloudServer.start();
        // Every test runs with Bluetooth reported on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void down() {
        cloud.stop();
        SCREENS.clear();
    }

    @Test
    public void startLogsInAgainAndFetchesGoals() throws Exception {
        int id = cloud.addUser(PHONE, null, MD5Util.MD5(PASS), "Ann");
        // The first login only stores the account; its landing screen is not used.
        login(AppLaunch.start(), PHONE, PASS);
        // The goal is set after that login, so 8000 on Main proves the second start fetched it
        // again.
        cloud.goals(id).put("steps", 8000);
        Activity a = AppLaunch.start();
        assertEquals("MainActivity", name(a));
        assertEquals("8000", text(a, R.id.textView_goalstep));
    }

    @Test
    public void startRefusedGoesToLoginAndOfflineGoesToMain() throws Exception {
        cloud.addUser(null, "ann@example.com", MD5Util.MD5(PASS), "Ann");
        login(AppLaunch.start(), "ann@example.com", PASS);
        // A restarted server has no users, so the stored email login is refused.
        cloud.stop();
        cloud = CloudServer.start();
        assertEquals("LoginActivity", name(AppLaunch.start()));
        assertEquals("No user with this account", ShadowToast.getTextOfLatestToast());
        // With no active network at all, start lands on Main with the stored login.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("MainActivity", name(AppLaunch.start()));
    }

    @Test
    public void startWithTheCloudCutOffGoesToMain() throws Exception {
        cloud.addUser(PHONE, null, MD5Util.MD5(PASS), "Ann");
        login(AppLaunch.start(), PHONE, PASS);
        // Cutting the goals call, then the login call too, must still land on Main.
        cloud.cut("goals/my");
        assertEquals("MainActivity", name(AppLaunch.start()));
        cloud.cut("users/login");
        assertEquals("MainActivity", name(AppLaunch.start()));
    }

    @Test
    public void loginByPhoneThenByEmail() throws Exception {
        int id = cloud.addUser(PHONE, "ann@example.com", MD5Util.MD5(PASS), "Ann");
        cloud.goals(id).put("steps", 6000);
        Activity a = login(AppLaunch.start(), PHONE, PASS);
        // The first login of an account goes through Help before Main.
        assertEquals("HelpActivity", name(a));
        a = help(a);
        assertEquals("MainActivity", name(a));
        assertEquals("6000", text(a, R.id.textView_goalstep));
        // A fresh Login screen signing in again by email lands straight on Main.
        a = login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "ann@example.com", PASS);
        assertEquals("MainActivity", name(a));
    }

    @Test
    public void loginShowsEachProblemInTheBanner() throws Exception {
        cloud.addUser(PHONE, null, MD5Util.MD5(PASS), "Ann");
        Activity a = AppLaunch.start();
        // Empty account, short number, broken email and empty password, matched by index to the
        // messages in says; one screen is reused, as submit clears its banner each time.
        String[][] cases = {{"", PASS}, {"12345", PASS}, {"ann@", PASS}, {PHONE, ""}};
        int[] says = {R.string.login_prompt_phone_null, R.string.register_prompt_phone_format,
                R.string.register_prompt_phone_format, R.string.login_prompt_pass_null};
        for (int i = 0; i < says.length; i++) {
            assertEquals(app().getString(says[i]), banner(login(a, cases[i][0], cases[i][1])));
        }
        // A wrong password passes the local checks and gets the server's message.
        assertEquals("Wrong password", banner(login(a, PHONE, "wrong1")));
    }

    @Test
    public void weChatButtonSaysWeChatIsMissing() throws Exception {
        Activity a = AppLaunch.start();
        // Without WeChat installed the button only toasts and the screen stays.
        tap(a, R.id.tv_fp_login);
        assertEquals("LoginActivity", name(a));
        assertEquals(app().getString(R.string.not_install_weChat), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerByEmail() throws Exception {
        Activity a = go(AppLaunch.start(), R.id.tv_register);
        type(a, R.id.et_phone_or_email, "bob@example.com");
        tap(a, R.id.tv_get_code);
        // The label turns into a countdown containing 60 after the code request; until polls for
        // that.
        until(() -> text(a, R.id.tv_get_code).contains("60") ? "" : null);
        assertEquals(app().getString(R.string.register_net_code_success), ShadowToast.getTextOfLatestToast());
        // The protocol link opens a screen of its own; a is still the registration screen used
        // next.
        assertEquals("ProtocolActivity", name(go(a, R.id.tv_user_pro)));
        // lastCode reads the code the server issued for that address.
        Activity b = register(a, cloud.lastCode("bob@example.com"));
        assertEquals("SetGenderActivity", name(b));
        assertNotNull(cloud.user("bob@example.com"));
    }

    @Test
    public void registerRefusesWrongCodeAndTakenAddress() throws Exception {
        // This number is taken before the test starts; its password is never used.
        cloud.addUser("13800000009", null, "", "Taken");
        Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.et_phone_or_email, PHONE);
        tap(a, R.id.tv_get_code);
        // Appending 9 gives a longer code that cannot equal the issued one, so registration stays
        // put.
        assertEquals("RegisterActivity", name(register(a, until(() -> cloud.lastCode(PHONE)) + "9")));
        assertEquals("Wrong verification code", banner(a));
        type(a, R.id.et_phone_or_email, "13800000009");
        // A taken number is refused at the code request, and no code is issued for it.
        assertEquals("This phone is already registered", banner(submit(a, R.id.tv_get_code)));
        assertNull(cloud.lastCode("13800000009"));
    }

    @Test
    public void forgotPasswordChangesItByPhoneOrEmail() throws Exception {
        cloud.addUser(PHONE, "ann@example.com", MD5Util.MD5(PASS), "Ann");
        Activity login = AppLaunch.start();
        // Resetting by phone, then by email, changes the one account each time, so only the latest
        // password works.
        reset(login, PHONE, "newpass1");
        assertEquals("Wrong password", banner(login(login, PHONE, PASS)));
        reset(login, "ann@example.com", "newpass2");
        assertEquals("Wrong password", banner(login(login, PHONE, "newpass1")));
        assertEquals("HelpActivity", name(login(login, "ann@example.com", "newpass2")));
    }

    /**
     * Opens the reset screen from Login, fills in the code the server issued and the new password
     * twice, and expects the app to go back to Login.
     */
    void reset(Activity login, String account, String pass) throws Exception {
        Activity a = go(login, R.id.tv_text_pass);
        type(a, R.id.et_phone_or_email, account);
        tap(a, R.id.tv_get_code);
        type(a, R.id.et_ver_code, until(() -> cloud.lastCode(account)));
        type(a, R.id.et_password, pass);
        type(a, R.id.et_pass_again, pass);
        assertEquals("LoginActivity", name(go(a, R.id.tv_forgetpass)));
    }

    @Test
    public void codeLabelTakesNoTapsWhileCountingDown() throws Exception {
        cloud.addUser("13800000009", null, "", "Ann");
        Activity login = AppLaunch.start();
        // Both screens are built from one Login; register needs a free number and reset a taken
        // one, hence the two phones.
        Activity[] screens = {go(login, R.id.tv_register), go(login, R.id.tv_text_pass)};
        String[] phones = {PHONE, "13800000009"};
        for (int i = 0; i < 2; i++) {
            Activity a = screens[i];
            type(a, R.id.et_phone_or_email, phones[i]);
            tap(a, R.id.tv_get_code);
            until(() -> text(a, R.id.tv_get_code).contains("60") ? "" : null);
            // After the countdown starts, a tap on the label's parent must not bring another
            // toast.
            int toasts = ShadowToast.shownToastCount();
            View label = a.findViewById(R.id.tv_get_code);
            // A touch down and up at (2, 2) inside the parent stands for a finger tap on the label
            // area.
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                ((View) label.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, 2, 0));
            }
            // Lets the looper and any network calls run before the toasts are counted again.
            AppLaunch.follow(a);
            assertEquals(name(a), toasts, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void weChatSignUpRefusedStaysLoggedOut() throws Exception {
        PackageInfo weChat = new PackageInfo();
        // Installing a package under WeChat's name makes the login button treat WeChat as present.
        weChat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(weChat);
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        tap(c.get(), R.id.tv_fp_login);
        // The static flag and openid make the next resume act as if WeChat had returned with this
        // user.
        AppContext.is_wx_login = true;
        AppConfig.setopenid("wx-ann");
        // The register call answers once with this error.
        cloud.failNext("users/register", "{\"message\":\"Server busy\"}");
        c.pause().resume();
        // The flag is cleared right after the resume so it does not leak into other tests.
        AppContext.is_wx_login = false;
        // Stops on a started screen, giving an empty string that fails the check, or on the banner
        // text.
        assertEquals("Server busy", until(() -> peek() != null ? "" : banner(c.get())));
        assertNull(peek());
        assertFalse(AppConfig.isLogin());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void weightBackArrowCloses() {
        // Opened alone with flag 1, the back arrow must finish the screen.
        Activity a = Robolectric.buildActivity(SetWeightActivity.class, new Intent().putExtra("flag", 1)).setup().get();
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void setupAfterRegisteringReachesCloudAndMenu() throws Exception {
        Activity a = go(AppLaunch.start(), R.id.tv_register);
        type(a, R.id.et_phone_or_email, PHONE);
        tap(a, R.id.tv_get_code);
        a = register(a, until(() -> cloud.lastCode(PHONE)));
        // Woman is saved as sex 1 in the info below.
        a.findViewById(R.id.iv_gender_woan).performClick();
        a = go(a, R.id.iv_gender_next);
        // Height picker value 65 is saved as 165 and shown in the menu as 1.65.
        pick(a, R.id.picker_view, "65");
        a = go(a, R.id.tv_height_next);
        pick(a, R.id.picker_view, "55");
        // Weight next, then birthday next with nothing picked, so the birthday keeps its start
        // value, 1991-01-1.
        a = go(go(a, R.id.iv_weight_next), R.id.tv_birthday_next);
        pick(a, R.id.picker_view, "12000");
        // Goal next saves 12000, then the following screen is skipped.
        a = go(go(a, R.id.iv_gender_next), R.id.tv_skip);
        a = help(a);
        assertEquals("MainActivity", name(a));
        assertEquals(12000, cloud.goals(cloud.user(PHONE).getInt("id")).getInt("steps"));
        // Weight 55 is sent as 55000.
        assertEquals("{\"nickname\":\"\",\"sex\":1,\"height\":165,\"weight\":55000,\"birthday\":\"1991-01-1\"}",
                cloud.user(PHONE).getJSONObject("info").toString());
        assertEquals("U1", text(a, R.id.tv_nick_name));
        assertEquals("1.65", text(a, R.id.tv_menu_height));
        assertEquals("55", text(a, R.id.tv_menu_weight));
    }

    @Test
    public void newUsersWeightStartsAt60Kg() throws Exception {
        Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.et_phone_or_email, PHONE);
        tap(a, R.id.tv_get_code);
        a = go(go(register(a, until(() -> cloud.lastCode(PHONE))), R.id.iv_gender_next), R.id.tv_height_next);
        // The weight picker reached after gender and height must start on 60.
        ListView picker = (ListView) a.findViewById(R.id.picker_view);
        assertEquals("60", picker.getItemAtPosition(picker.getCheckedItemPosition()));
    }

    @Test
    public void profileRowsSaveLocallyAndToTheCloud() throws Exception {
        cloud.addUser(PHONE, null, MD5Util.MD5(PASS), "Ann");
        // help taps through the setup pages to reach Main.
        Activity main = help(login(AppLaunch.start(), PHONE, PASS));
        Activity info = go(main, R.id.menu_myinfo);
        assertEquals("Ann", text(info, R.id.tv_nick_name));
        assertEquals("60", text(info, R.id.tv_weight));
        Activity edit = go(info, R.id.ll_nick_name);
        // Each row opens its own editor; save taps its button and waits until the editor finishes.
        type(edit, R.id.et_nick_name, "Annie");
        save(edit, R.id.tv_save);
        edit = go(info, R.id.ll_gender);
        edit.findViewById(R.id.iv_gender_woan).performClick();
        save(edit, R.id.tv_target_next);
        // Height 80 is saved as 180 and weight 72 as 72000, as in the setup test.
        pick(edit = go(info, R.id.ll_height), R.id.picker_view, "80");
        save(edit, R.id.tv_target_next);
        pick(edit = go(info, R.id.ll_weight), R.id.picker_view, "72");
        save(edit, R.id.tv_target_next);
        pick(edit = go(info, R.id.ll_birthday), R.id.picker_year, "1985");
        save(edit, R.id.tv_target_next);
        // info was built by next, so SCREENS has its controller; pausing and resuming it makes the
        // rows read again after the editors closed.
        resume(info);
        assertEquals("{\"nickname\":\"Annie\",\"sex\":1,\"height\":180,\"weight\":72000,\"birthday\":\"1985-01-1\"}",
                cloud.user(PHONE).getJSONObject("info").toString());
        assertEquals("72", text(info, R.id.tv_weight));
        assertEquals("1985-01-1", text(info, R.id.tv_birthday));

        // A red 40 by 40 PNG in the cache dir serves as the picked image.
        File pic = new File(app().getCacheDir(), "pick.png");
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(pic)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        info.findViewById(R.id.ll_avatar).performClick();
        // The avatar row asks for an image for result; the answer handed back points at that file.
        Intent asked = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("image/*", asked.getType());
        shadowOf(info).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        // Polls until the avatar view shows a bitmap whose centre pixel is red.
        assertNotNull(until(() -> red(info, R.id.iv_avatar)));
        resume(main);
        assertNotNull(until(() -> red(main, R.id.iv_user_logo)));
        ((MainActivity) main).toggleMenu(null);
        // One second of looper time lets the menu finish opening before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppLaunch.screenshot(main, "account-avatar");

        Activity opt = go(info, R.id.ll_feedback);
        type(opt, R.id.et_option, "The watch strap is too short.");
        type(opt, R.id.et_option_contact, "ann@example.com");
        tap(opt, R.id.tv_send_option);
        // Feedback reaches the server as contact, colon, text.
        assertEquals("ann@example.com: The watch strap is too short.",
                until(() -> cloud.feedback().isEmpty() ? null : cloud.feedback().get(0)));

        tap(info, R.id.tv_login_out);
        // The logout dialog's confirm button must lead back to Login.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_loginout).performClick();
        assertEquals("LoginActivity", name(next(info)));
    }

    @Test
    public void feedbackChecksContactAndLength() throws Exception {
        Activity a = Robolectric.buildActivity(OptionActivity.class).setup().get();
        // Missing contact, missing text, bad contact and short text, matched by index to says;
        // none may reach the server.
        String[][] cases = {{"Long enough feedback.", ""}, {"", "ann@example.com"},
                {"Long enough feedback.", "abc"}, {"Too short", "12345"}};
        int[] says = {R.string.we_can_communicate_with_you, R.string.please_enter_your_comments,
                R.string.please_enter_the_correct_contact, R.string.feedback_too_short};
        for (int i = 0; i < says.length; i++) {
            type(a, R.id.et_option, cases[i][0]);
            type(a, R.id.et_option_contact, cases[i][1]);
            tap(a, R.id.tv_send_option);
            assertEquals(app().getString(says[i]), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, cloud.feedback().size());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns Color.RED or null rather than a boolean so until can poll it; the drawable counts
     * only if it is a BitmapDrawable.
     */
    static Integer red(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        return b != null && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == Color.RED ? Color.RED : null;
    }

    static String name(Activity a) {
        return a.getClass().getSimpleName();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Null when empty, so until keeps polling until a message appears.
     */
    static String banner(Activity a) {
        String s = text(a, R.id.tv_error_msg);
        return s.isEmpty() ? null : s;
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Clicks every item equal to value; a value not in the list clicks nothing and fails no check.
     */
    static void pick(Activity a, int id, String value) {
        ListView l = (ListView) a.findViewById(id);
        for (int i = 0; i < l.getCount(); i++) {
            if (value.equals(l.getItemAtPosition(i))) l.performItemClick(null, i, i);
        }
    }

    static Activity login(Activity a, String user, String pass) throws Exception {
        type(a, R.id.et_phone_or_email, user);
        type(a, R.id.et_password, pass);
        return submit(a, R.id.tv_login);
    }

    static Activity register(Activity a, String code) throws Exception {
        type(a, R.id.et_ver_code, code);
        type(a, R.id.et_password, PASS);
        type(a, R.id.et_pass_again, PASS);
        return submit(a, R.id.tv_register);
    }

    /** Taps the button; returns the screen it opens, or this one once its banner shows a message. */
    static Activity submit(Activity a, int id) throws Exception {
        ((TextView) a.findViewById(R.id.tv_error_msg)).setText("");
        // The banner was emptied just before, so an older message cannot end the wait early.
        a.findViewById(id).performClick();
        // Polls until a screen was started or the banner shows text; on timeout next simply
        // returns a.
        until(() -> peek() != null ? "" : banner(a));
        return next(a);
    }

    static void save(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // Fails if the editor has not finished within the polling time.
        assertNotNull(until(() -> a.isFinishing() ? "" : null));
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs what the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity help(Activity a) throws Exception {
        // Taps up to ten help pages, stopping once one has started another screen.
        for (int i = 0; i < 10 && peek() == null; i++) tap(a, R.id.iv_help);
        return next(a);
    }

    /** Taps the view and builds the screen it opens once the app has started it. */
    static Activity go(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // peek leaves the intent queued so next can take it.
        until(AccountTest::peek);
        return next(a);
    }

    static Intent peek() {
        // Looks without taking, unlike next.
        return shadowOf(app()).peekNextStartedActivity();
    }

    static Activity next(Activity a) throws Exception {
        // Takes the oldest started intent; with none, the same screen is returned.
        Intent n = shadowOf(app()).getNextStartedActivity();
        if (n == null) return a;
        ActivityController<?> c = Robolectric.buildActivity(
                Class.forName(n.getComponent().getClassName()).asSubclass(Activity.class), n).setup();
        // Recorded so resume can find the controller later.
        SCREENS.put(c.get(), c);
        return c.get();
    }

    /** Back on this screen after the one it opened closed. */
    static void resume(Activity a) {
        // Only screens built by next are in SCREENS; any other gives null here.
        SCREENS.get(a).pause().resume();
    }

    static <T> T until(Supplier<T> f) throws InterruptedException {
        T t = null;
        // Up to 100 rounds of 50 ms looper time plus a 50 ms sleep, so about five seconds of real
        // time; returns null if f never gave a value.
        for (int i = 0; i < 100 && (t = f.get()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return t;
    }
}
