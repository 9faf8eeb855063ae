package com.lanriren.android.xwatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.*;
import android.hardware.Camera;
import android.os.*;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.service.BluetoothLeService;
import com.lanriren.android.xwatch.sqlite.*;
import com.lanriren.android.xwatch.ui.activity.*;
import com.lanriren.android.xwatch.utils.MD5Util;
import com.lanriren.android.xwatch.view.camera.CameraView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import cloud.CloudServer;
import watch.Watch;

/** The watch's jobs through the app's screens, the service as AppContext starts it, and the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WatchTest {
    static final String MAC = "C0:FF:EE:00:00:01";
    CloudServer cloud;
    Watch watch;
    Application app;
    SharedPreferences share;

    @Before
    public void setUp() {
        cloud = CloudServer.start();
        cloud.addUser("13800138000", "", MD5Util.MD5("secret1"), "Ann");
        app = RuntimeEnvironment.getApplication();
        share = app.getSharedPreferences("share_file_name", Context.MODE_PRIVATE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        watch = new Watch("XWatch", MAC, "2468");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void bindByKeyFromMenuThenUnbind() throws Exception {
        startLink();
        Activity main = login();
        watch.addStep(DbData.getTimeMillis(9, 0), 300, 20, 1500);
        Activity ble = open(main, R.id.left_device_band);
        click(ble, R.id.tv_bang_newdevice);
        click(ShadowDialog.getLatestDialog(), R.id.btn_loginout);
        pick(ble);
        Activity key = AppLaunch.follow(ble);
        assertTrue(key instanceof DeviceKeyActivity);
        enterKey(key, "1111");
        assertEquals("输入key有误！请重新输入！", ShadowToast.getTextOfLatestToast());
        enterKey(key, "2468");
        assertEquals(app.getString(R.string.connected), ShadowToast.getTextOfLatestToast());
        assertTrue(share.getBoolean("is_connected", false));
        assertEquals(1, Db.daoSession.getStepDao().loadAll().size());
        ble = open(main, R.id.left_device_band);
        assertEquals("XWatch", text(ble.findViewById(R.id.device_name)));
        click(ble, R.id.device_unbind);
        click(ShadowDialog.getLatestDialog(), R.id.btn_loginout);
        idle(1500);
        assertFalse(share.getBoolean("is_connected", true));
        assertFalse(watch.connected());
        assertEquals(0, Db.daoSession.getStepDao().loadAll().size());
        assertEquals(1, ((ListView) ble.findViewById(R.id.blelv)).getAdapter().getCount());
        pick(ble); // a watch picked after the unbind asks for its key again
        assertTrue(AppLaunch.follow(ble) instanceof DeviceKeyActivity);
    }

    @Test
    public void bindByButtonInSetup() throws Exception {
        startLink();
        Activity main = login();
        UIHelper.showDeviceList(main, 1);
        Activity ble = AppLaunch.follow(main);
        click(ble, R.id.tv_search_band);
        pick(ble);
        idle(500);
        assertEquals(DeviceKeyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        watch.pressButton();
        idle(500);
        assertTrue(share.getBoolean("is_connected", false));
        assertTrue(share.getBoolean("bind_device_mac", false));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "broadcast_key".equals(i.getAction())));
    }

    @Test
    public void syncStoresShowsAndUploads() throws Exception {
        bound();
        startLink(); // a bound watch is connected at once, its clock set
        assertTrue(share.getBoolean("is_connected", false));
        Calendar now = Calendar.getInstance();
        byte[] time = watch.lastTime();
        assertEquals(now.get(Calendar.YEAR) - 2000, time[1]);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), time[3]);
        Activity main = login();
        long q = DbData.getTimeMillis(8, 0);
        watch.addStep(q, 500, 40, 2500);
        watch.addStep(q + 900000, 700, 56, 3500);
        watch.addSleep(DbData.getTimeMillis(2, 0), 1, 1, 2, 2, 3, 3, 2, 1);
        pull(main.findViewById(R.id.custom_view)); // the first pull reads the cloud
        pull(main.findViewById(R.id.custom_view));
        assertEquals("1200", text(main.findViewById(R.id.textView_stepcount)));
        assertEquals(1200f, Db.daoSession.getSumstepDao().loadAll().get(0).getCount(), 0);
        assertEquals("[1, 1, 2, 2, 3, 3, 2, 1]", Db.daoSession.getSleepDao().loadAll().get(0).getValue());
        for (int i = 0; i < 20 && !uploaded(); i++) {
            pull(null);
        }
        assertTrue(uploaded()); // UpdateSprotTask marks the rows it uploads
    }

    @Test
    public void alarmsReadToggledEditedAndWritten() throws Exception {
        Activity main = login();
        Activity alarms = open(main, R.id.left_alarm_clock);
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.tv_toast).getVisibility());
        alarms.finish();
        bound();
        startLink();
        watch.setAlarm(1, 6, 45, true, 0b0111110);
        alarms = open(main, R.id.left_alarm_clock);
        assertEquals(View.GONE, alarms.findViewById(R.id.tv_toast).getVisibility());
        ListView list = alarms.findViewById(R.id.alarm_listview);
        assertEquals("06 : 45", text(list.getChildAt(0).findViewById(R.id.alarm_item_time)));
        list.getChildAt(1).findViewById(R.id.alarm_item_toggle).performClick();
        idle(300);
        assertEquals(1, watch.alarm(2)[3]);
        list.getChildAt(0).findViewById(R.id.ll_alarm_item).performClick();
        Activity detail = AppLaunch.follow(alarms);
        assertTrue(detail instanceof AlarmDetailActivity);
        type(detail, R.id.et_alarm_name, "Run");
        click(detail, R.id.rel_alarm);
        idle(100);
        View hour = ShadowDialog.getLatestDialog().findViewById(R.id.picker_hour);
        assertTrue(hour.getHeight() > 0);
        drag(hour, -hour.getHeight() / 5f); // one row up: 06 -> 07
        click(ShadowDialog.getLatestDialog(), R.id.date_setting);
        click(detail, R.id.remind_set_saturday, R.id.tv_alarm_update);
        idle(300);
        assertArrayEquals(new int[]{1, 7, 45, 1, 0b1111110}, watch.alarm(1));
    }

    @Test
    public void remindersAndIncomingCall() throws Exception {
        bound();
        startLink();
        Activity alarms = open(login(), R.id.left_alarm_clock);
        click(alarms, R.id.incoming_telegram, R.id.incoming_massage, R.id.alarm_toggle_wechat);
        idle(300);
        assertEquals(0b111, watch.last(0x05)[1]);
        assertTrue(share.getBoolean("connecting_call_switch", false));
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_CALL_LOG");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle(100);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        idle(300);
        assertArrayEquals("\u00065551234".getBytes(), watch.last(0x06));
    }

    @Test
    @Config(shadows = JpegCamera.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraShutterAndWatchButton() throws Exception {
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        bound();
        startLink();
        Activity camera = open(login(), R.id.rel_health_Camera);
        CameraView view = camera.findViewById(R.id.cameraView);
        view.surfaceCreated(view.getHolder()); // Robolectric makes no surface of its own
        click(camera, R.id.iv_cameraView_click);
        idle(300);
        watch.pressButton();
        idle(300);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Band").listFiles();
        assertEquals(2, saved.length);
        for (File f : saved) {
            byte[] jpeg = Files.readAllBytes(f.toPath());
            assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        }
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
        click(camera, R.id.iv_flashMode, R.id.tv_flashMode_on);
        assertEquals(CameraView.FlashMode.ON, view.getFlashMode());
        click(camera, R.id.iv_switchCamera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ShadowEnvironment.setExternalStorageDirectory(new File(Environment.getExternalStorageDirectory(), "gone").toPath());
        watch.pressButton(); // the storage is gone: the save fails
        idle(300);
        assertTrue(camera.findViewById(R.id.iv_cameraView_click).isClickable());
    }

    @Test
    public void closedScreensLetGoOfTheirReceivers() {
        bound();
        startLink();
        for (int visit = 0; visit < 2; visit++) {
            int toasts = ShadowToast.shownToastCount();
            ActivityController<AlarmClockActivity> alarms = Robolectric.buildActivity(AlarmClockActivity.class).setup();
            idle(300);
            assertEquals(toasts + 1, ShadowToast.shownToastCount()); // one "synchronized", none from the closed visit
            alarms.pause().stop().destroy();
        }
        ActivityController<DeviceKeyActivity> key = Robolectric.buildActivity(DeviceKeyActivity.class).setup();
        click(key.get(), R.id.btnCancel);
        key.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("broadcast_dismiss_dialog")));
    }

    static boolean uploaded() {
        return Db.daoSession.getStepDao().loadAll().stream().allMatch(Step::getIsSync);
    }

    /** The phone's camera, giving a real JPEG (Robolectric's gives none). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    /** The watch link as AppContext started it. */
    void startLink() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothLeService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BluetoothLeService.class, started).create().startCommand(0, 1);
        idle(500);
    }

    /** What a bound watch leaves in the preferences. */
    void bound() {
        share.edit().putString("connecting_names", "XWatch").putString("connecting_macs", MAC)
                .putBoolean("bind_device_mac", true).commit();
    }

    Activity login() throws Exception {
        Activity a = AppLaunch.start();
        type(a, R.id.et_phone_or_email, "13800138000");
        type(a, R.id.et_password, "secret1");
        click(a, R.id.tv_login);
        for (int i = 0; i < 20 && !(a instanceof MainActivity); i++) {
            if (a instanceof HelpActivity) {
                click(a, R.id.iv_help);
            }
            a = AppLaunch.follow(a);
        }
        assertTrue(a instanceof MainActivity);
        return a;
    }

    Activity open(Activity main, int menuItem) throws Exception {
        click(main, menuItem);
        return AppLaunch.follow(main);
    }

    /** Waits for the watch in the running scan and picks it. */
    void pick(Activity ble) {
        idle(1500);
        ListView list = ble.findViewById(R.id.blelv);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("XWatch", text(row.findViewById(android.R.id.text1)));
        assertEquals(MAC, text(row.findViewById(android.R.id.text2)));
        list.performItemClick(row, 0, 0);
    }

    void enterKey(Activity key, String text) {
        type(key, R.id.edContent, text);
        click(key, R.id.btnOk);
        idle(500);
    }

    /** Pulls the view down (if any) and gives the network time to answer. */
    void pull(View v) throws Exception {
        if (v != null) {
            drag(v, 600);
        }
        for (int i = 0; i < 30; i++) {
            idle(100);
            Thread.sleep(30);
        }
    }

    void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 10 + dy, 0));
        }
    }

    static void click(Object root, int... ids) {
        for (int id : ids) {
            (root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id)).performClick();
        }
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
