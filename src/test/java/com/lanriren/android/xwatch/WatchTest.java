package com.lanriren.android.xwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.service.BluetoothLeService;
import com.lanriren.android.xwatch.sqlite.Db;
import com.lanriren.android.xwatch.sqlite.DbData;
import com.lanriren.android.xwatch.sqlite.Sleep;
import com.lanriren.android.xwatch.sqlite.Step;
import com.lanriren.android.xwatch.ui.activity.AlarmDetailActivity;
import com.lanriren.android.xwatch.ui.activity.BleSettingActivity;
import com.lanriren.android.xwatch.ui.activity.DeviceKeyActivity;
import com.lanriren.android.xwatch.ui.activity.HelpActivity;
import com.lanriren.android.xwatch.ui.activity.MainActivity;
import com.lanriren.android.xwatch.utils.MD5Util;
import com.lanriren.android.xwatch.view.camera.CameraView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import cloud.CloudServer;
import watch.Watch;

/** The watch jobs of issue 8, through the app's screens, the service as AppContext starts it and the stand-in watch. */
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
        share = app.getSharedPreferences("share_file_name", 0);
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
        ble.findViewById(R.id.tv_bang_newdevice).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_loginout).performClick();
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
        assertEquals("XWatch", ((TextView) ble.findViewById(R.id.device_name)).getText().toString());
        ble.findViewById(R.id.device_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_loginout).performClick();
        idle(1500);
        assertFalse(share.getBoolean("is_connected", true));
        assertFalse(watch.connected());
        assertEquals(0, Db.daoSession.getStepDao().loadAll().size());
        assertEquals(1, ((ListView) ble.findViewById(R.id.blelv)).getAdapter().getCount());
    }

    @Test
    public void bindByButtonInSetupAndConnectAgainOnStart() throws Exception {
        startLink();
        Activity main = login();
        UIHelper.showDeviceList(main, 1);
        Activity ble = AppLaunch.follow(main);
        ble.findViewById(R.id.tv_search_band).performClick();
        pick(ble);
        idle(500);
        Intent key = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceKeyActivity.class.getName(), key.getComponent().getClassName());
        watch.pressButton();
        idle(500);
        assertTrue(share.getBoolean("is_connected", false));
        assertTrue(share.getBoolean("bind_device_mac", false));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "broadcast_key".equals(i.getAction())));
        // The next start: the bound watch is connected at once.
        share.edit().putBoolean("is_connected", false).commit();
        watch.received().clear();
        Robolectric.buildService(BluetoothLeService.class).create();
        idle(500);
        assertTrue(share.getBoolean("is_connected", false));
        assertNotNull(watch.lastTime());
    }

    @Test
    public void syncStoresShowsAndUploads() throws Exception {
        bound();
        startLink();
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
        View refresh = main.findViewById(R.id.custom_view);
        pull(refresh);
        pull(refresh);
        assertEquals("1200", ((TextView) main.findViewById(R.id.textView_stepcount)).getText().toString());
        assertEquals(1200f, Db.daoSession.getSumstepDao().loadAll().get(0).getCount(), 0);
        List<Sleep> sleep = Db.daoSession.getSleepDao().loadAll();
        assertEquals("[1, 1, 2, 2, 3, 3, 2, 1]", sleep.get(0).getValue());
        for (int i = 0; i < 50 && !Db.daoSession.getStepDao().loadAll().get(1).getIsSync(); i++) {
            idle(100);
            Thread.sleep(50);
        }
        for (Step s : Db.daoSession.getStepDao().loadAll()) {
            assertTrue(s.getIsSync());
        }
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
        assertEquals("06 : 45", ((TextView) list.getChildAt(0).findViewById(R.id.alarm_item_time)).getText().toString());
        list.getChildAt(1).findViewById(R.id.alarm_item_toggle).performClick();
        idle(300);
        assertEquals(1, watch.alarm(2)[3]);
        list.getChildAt(0).findViewById(R.id.ll_alarm_item).performClick();
        Activity detail = AppLaunch.follow(alarms);
        assertTrue(detail instanceof AlarmDetailActivity);
        ((EditText) detail.findViewById(R.id.et_alarm_name)).setText("Run");
        detail.findViewById(R.id.rel_alarm).performClick();
        idle(100);
        View hour = ShadowDialog.getLatestDialog().findViewById(R.id.picker_hour);
        assertTrue(hour.getHeight() > 0);
        drag(hour, -hour.getHeight() / 5f);
        ShadowDialog.getLatestDialog().findViewById(R.id.date_setting).performClick();
        detail.findViewById(R.id.remind_set_saturday).performClick();
        detail.findViewById(R.id.tv_alarm_update).performClick();
        idle(300);
        int[] a = watch.alarm(1);
        assertEquals(7, a[1]);
        assertEquals(45, a[2]);
        assertEquals(0b1111110, a[4]);
    }

    @Test
    public void remindersAndIncomingCall() throws Exception {
        bound();
        startLink();
        Activity main = login();
        Activity alarms = open(main, R.id.left_alarm_clock);
        alarms.findViewById(R.id.incoming_telegram).performClick();
        alarms.findViewById(R.id.incoming_massage).performClick();
        alarms.findViewById(R.id.alarm_toggle_wechat).performClick();
        idle(300);
        assertEquals(0b111, watch.last(0x05)[1]);
        assertTrue(share.getBoolean("connecting_call_switch", false));
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_CALL_LOG");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle(100);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        idle(300);
        byte[] call = watch.last(0x06);
        assertEquals("5551234", new String(call, 1, call.length - 1, "US-ASCII"));
    }

    @Test
    public void cameraShutterAndWatchButton() throws Exception {
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        bound();
        startLink();
        Activity main = login();
        Activity camera = open(main, R.id.rel_health_Camera);
        CameraView view = camera.findViewById(R.id.cameraView);
        view.surfaceCreated(view.getHolder());
        File dir = new File(Environment.getExternalStorageDirectory(), "Band");
        camera.findViewById(R.id.iv_cameraView_click).performClick();
        idle(300);
        watch.pressButton();
        idle(300);
        assertEquals(2, dir.list().length);
        camera.findViewById(R.id.iv_flashMode).performClick();
        camera.findViewById(R.id.tv_flashMode_on).performClick();
        assertEquals(CameraView.FlashMode.ON, view.getFlashMode());
        camera.findViewById(R.id.iv_switchCamera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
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
        ((EditText) a.findViewById(R.id.et_phone_or_email)).setText("13800138000");
        ((EditText) a.findViewById(R.id.et_password)).setText("secret1");
        a.findViewById(R.id.tv_login).performClick();
        for (int i = 0; i < 20 && !(a instanceof MainActivity); i++) {
            if (a instanceof HelpActivity) {
                a.findViewById(R.id.iv_help).performClick();
            }
            a = AppLaunch.follow(a);
        }
        assertTrue(a instanceof MainActivity);
        return a;
    }

    Activity open(Activity main, int menuItem) throws Exception {
        main.findViewById(menuItem).performClick();
        return AppLaunch.follow(main);
    }

    /** Waits for the watch in the running scan and picks it. */
    void pick(Activity ble) {
        idle(1500);
        ListView list = ble.findViewById(R.id.blelv);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("XWatch", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(MAC, ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertTrue(ble instanceof BleSettingActivity);
    }

    void enterKey(Activity key, String text) {
        ((EditText) key.findViewById(R.id.edContent)).setText(text);
        key.findViewById(R.id.btnOk).performClick();
        idle(500);
    }

    void pull(View v) throws Exception {
        drag(v, 600);
        for (int i = 0; i < 30; i++) {
            idle(100);
            Thread.sleep(30);
        }
    }

    void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, 10 + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
