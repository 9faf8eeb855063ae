/*
 * Keeps one GATT connection to the watch whose address is stored under "connecting_macs" and
 * reconnects whenever that key is committed. Once notifications are enabled, it sets the write
 * characteristic, sends the clock and the reminder mask, and then either reports the watch as
 * connected or opens a 30 s binding window. App broadcasts become outgoing frames on a queue that
 * keeps a single write in flight. Incoming frames are handled on the main thread: they store step,
 * sleep and alarm records and turn 0x1F replies into broadcasts. Every disconnect goes through
 * close(), which resets all link state.
 */
package com.lanriren.android.xwatch.service;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.lanriren.android.xwatch.AppContext;
import com.lanriren.android.xwatch.bean.AlarmClock;
import com.lanriren.android.xwatch.sqlite.AlarmDBHelper;
import com.lanriren.android.xwatch.sqlite.Db;
import com.lanriren.android.xwatch.sqlite.DbData;
import com.lanriren.android.xwatch.sqlite.Sleep;
import com.lanriren.android.xwatch.sqlite.Step;
import com.lanriren.android.xwatch.sqlite.StepDao;
import com.lanriren.android.xwatch.sqlite.Sumstep;
import com.lanriren.android.xwatch.ui.activity.DeviceKeyActivity;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The watch link; nothing binds to it, it talks to the app through broadcasts and preferences.
 * Frames (command byte + payload) go out on fff2 and come back as notifications on fff1.
 */
public class BluetoothLeService extends Service {
    /**
     * Also one of the actions this service's own receiver listens for, so the broadcast it sends
     * in onDescriptorWrite reaches it too.
     */
    private static final String ACTION_GATT_CONNECTED = "com.lanriren.android.vipbracelet.service.ACTION_GATT_CONNECTED";
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor; writing the enable value to it is
     * what makes the watch start sending notifications.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // Bit i of the reminders mask: call, message, WeChat, QQ, Facebook, Twitter, WhatsApp, Skype.
    private static final String[] REMINDERS = {"connecting_call_switch", "connecting_message_switch",
            "wetchat_reminder", "qq_switch", "facebook_switich", "twitter_switich", "whatsapp_switich", "skype_switich"};

    private SharedPreferences share;
    private AlarmDBHelper alarms;
    /**
     * Created with the service on the main thread, so every posted task runs there; the GATT
     * callbacks post through it instead of touching fields from binder threads.
     */
    private final Handler handler = new Handler();
    private BluetoothGatt gatt;
    /**
     * Stays null until notifications are enabled, and send() and ask() do nothing while it is
     * null.
     */
    private BluetoothGattCharacteristic tx;
    /**
     * True from a connection to a watch not yet marked bound until the user confirms; only then
     * are 0x10 frames acted on and 0x11 frames treated as the key press.
     */
    private boolean binding;
    /**
     * Its head is the frame currently being written; guarded by its own lock because
     * onCharacteristicWrite runs on a binder thread.
     */
    private final LinkedList<byte[]> queue = new LinkedList<>();
    /**
     * Commands sent through ask(), oldest first; each 0x1F reply is matched to the oldest entry.
     */
    private final LinkedList<Integer> asked = new LinkedList<>();
    /**
     * Day keys of the step records stored since the last acknowledged 0x02 request; they are
     * summed and cleared when that request completes.
     */
    private final Set<Long> days = new HashSet<>();

    /**
     * Runs 30 s after binding mode starts unless ACTION_GATT_CONNECTED or close() removes it
     * first.
     */
    private final Runnable bindTimeout = () -> sendBroadcast(new Intent("broadcast_dismiss_dialog"));

    // A pick commits "connecting_macs"; the listener is kept in a field since prefs hold it weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener picked = (prefs, key) -> {
        if ("connecting_macs".equals(key)) {
            connect();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so a bindService call gets no connection.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        share = getSharedPreferences("share_file_name", MODE_PRIVATE);
        alarms = new AlarmDBHelper(this);
        // Registered before the first connect(), so any later commit of the address triggers a
        // reconnect.
        share.registerOnSharedPreferenceChangeListener(picked);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"broadcast_update_time", "broadcast_update_data", "get_alarm_broadcast",
                "alarm_broadcast", "broadcast_call_reminder", "broadcast_phone_push", ACTION_GATT_CONNECTED,
                "broadcast_disconnect"}) {
            filter.addAction(action);
        }
        registerReceiver(receiver, filter);
        // Connects at once when an address is already saved.
        connect();
    }

    @Override
    public void onDestroy() {
        // Closing first, while share is still usable, records is_connected as false.
        close();
        unregisterReceiver(receiver);
        share.unregisterOnSharedPreferenceChangeListener(picked);
        alarms.close();
        super.onDestroy();
    }

    private void connect() {
        // Any existing link is dropped first, so a new pick replaces the connection instead of
        // opening a second one.
        close();
        String mac = share.getString("connecting_macs", "");
        if (!mac.equals("")) {
            // autoConnect false makes this a direct connection attempt whose outcome arrives
            // through onConnectionStateChange.
            gatt = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter()
                    .getRemoteDevice(mac).connectGatt(this, false, callback);
        }
    }

    private void close() {
        handler.removeCallbacks(bindTimeout);
        // gatt is cleared before disconnecting, so the state-change callback this triggers sees g
        // != gatt and does not run close() again.
        BluetoothGatt g = gatt;
        gatt = null;
        tx = null;
        binding = false;
        synchronized (queue) {
            queue.clear();
        }
        // Pending replies belong to the dropped link, so they are discarded with it.
        asked.clear();
        if (g != null) {
            g.disconnect();
            g.close();
        }
        // commit() writes to disk before returning, so the flag is stored even if the service is
        // stopped right after.
        share.edit().putBoolean("is_connected", false).commit();
    }

    private void send(byte... frame) {
        // Frames sent before the write characteristic is known, or after close(), are dropped, not
        // queued for later.
        if (tx == null) {
            return;
        }
        synchronized (queue) {
            queue.add(frame);
            // Only a frame added to an empty queue is written at once; any other waits for
            // onCharacteristicWrite, so at most one GATT write is outstanding, as Android
            // requires.
            if (queue.size() == 1) {
                write(frame);
            }
        }
    }

    private void write(byte[] frame) {
        tx.setValue(frame);
        gatt.writeCharacteristic(tx);
    }

    /**
     * Records the command before sending it so the watch's 0x1F reply can be matched to it; with
     * no link nothing is recorded.
     */
    private void ask(int command) {
        if (tx != null) {
            asked.add(command);
            send((byte) command);
        }
    }

    private void sendTime() {
        Calendar c = Calendar.getInstance();
        // Frame 0x01 followed by one byte each for year minus 2000, month, day, hour, minute and
        // second; Calendar counts months from 0, hence the +1.
        send((byte) 0x01, (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND));
    }

    private void sendReminders() {
        // Bit i mirrors REMINDERS[i]; for example, call and QQ switched on set bits 0 and 3,
        // giving mask 0x09.
        int mask = 0;
        for (int i = 0; i < REMINDERS.length; i++) {
            if (share.getBoolean(REMINDERS[i], false)) {
                mask |= 1 << i;
            }
        }
        send((byte) 0x05, (byte) mask);
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // A connection leads to service discovery; any other state on the current link tears
            // it down, and callbacks from a link that was already replaced are ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (g == gatt) {
                close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Notifications need both the local flag and the descriptor write; setup continues in
            // onDescriptorWrite once the write completes.
            BluetoothGattCharacteristic rx = g.getService(SERVICE).getCharacteristic(NOTIFY);
            g.setCharacteristicNotification(rx, true);
            BluetoothGattDescriptor d = rx.getDescriptor(CCC);
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(d);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // Runs on the main thread, where the receiver and received() also run, so tx and
            // binding are not changed from two threads.
            handler.post(() -> {
                tx = g.getService(SERVICE).getCharacteristic(WRITE);
                sendTime();
                sendReminders();
                // A watch bound earlier is announced at once; otherwise the app waits up to 30 s
                // for the user to confirm the key that arrives in a 0x10 frame.
                if (share.getBoolean("bind_device_mac", false)) {
                    share.edit().putBoolean("is_connected", true).commit();
                    sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
                } else {
                    binding = true;
                    handler.postDelayed(bindTimeout, 30000);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            synchronized (queue) {
                // The head is removed whatever the status, so a failed write is not retried and
                // frames still go out in send order.
                queue.poll();
                if (!queue.isEmpty()) {
                    write(queue.peek());
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // The bytes are taken before posting, so the handler works on this notification's
            // value.
            byte[] frame = c.getValue();
            handler.post(() -> received(frame));
        }
    };

    private void received(byte[] frame) {
        // Views bytes 1 onward with the position set to 1; multi-byte reads are big-endian,
        // ByteBuffer's default.
        ByteBuffer payload = ByteBuffer.wrap(frame, 1, frame.length - 1);
        switch (frame[0]) {
            case 0x10:
                if (binding) {
                    // The bytes after the command are stored as ASCII text; NEW_TASK is needed to
                    // start an activity from a service.
                    share.edit().putString("device_key", new String(frame, 1, frame.length - 1, StandardCharsets.US_ASCII)).commit();
                    startActivity(new Intent(this, DeviceKeyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case 0x11:
                // Outside binding, the same frame reaches the camera screen only while
                // AppContext.isCamera is set.
                if (binding) {
                    sendBroadcast(new Intent("broadcast_key"));
                } else if (AppContext.isCamera) {
                    sendBroadcast(new Intent("ble_camera"));
                }
                break;
            case 0x12: {
                // Unsigned 32-bit seconds turned into milliseconds; for example, payload 00 00 0E
                // 10 gives 3600 s, so start is 3 600 000. The three 16-bit fields that follow are
                // also read unsigned, so FF FF reads as 65535, not -1.
                long start = (payload.getInt() & 0xffffffffL) * 1000;
                int count = payload.getShort() & 0xffff;
                int distance = payload.getShort() & 0xffff;
                int calorie = payload.getShort() & 0xffff;
                Db.daoSession.getStepDao().insertOrReplace(new Step(null, "band", start, distance, count, calorie, 123, false));
                // Remembers the day so that its total is rebuilt once the whole 0x02 download has
                // been acknowledged.
                days.add(DbData.getTimeYYYMMDD(start));
                break;
            }
            case 0x13: {
                long start = (payload.getInt() & 0xffffffffL) * 1000;
                // Eight unsigned bytes saved as text; for example, bytes 00 0C FF start the string
                // "[0, 12, 255".
                int[] values = new int[8];
                for (int i = 0; i < 8; i++) {
                    values[i] = payload.get() & 0xff;
                }
                Db.daoSession.getSleepDao().insertOrReplace(new Sleep(null, "band", start, Arrays.toString(values), false));
                break;
            }
            case 0x14: {
                // Reads straight from frame: byte 1 is the id, then hour, minute, enabled when 1,
                // and a repeat mask where bit i means day i, the same layout as the 0x04 frames
                // sent out.
                AlarmClock a = alarms.getAlarm(frame[1]);
                a.timeHour = frame[2];
                a.timeMinute = frame[3];
                a.isEnabled = frame[4] == 1;
                for (int i = 0; i < 7; i++) {
                    a.setRepeatingDay(i, (frame[5] >> i & 1) == 1);
                }
                alarms.updateAlarm(a);
                break;
            }
            case 0x1F:
                // Replies come in request order, so the oldest asked command is the one just
                // finished; a 0x1F with nothing pending is ignored.
                Integer done = asked.poll();
                if (done == null) {
                    break;
                }
                // A finished data download: each touched day's summary is rebuilt before listeners
                // are told to reload.
                if (done == 0x02) {
                    for (long day : days) {
                        sum(day);
                    }
                    days.clear();
                    sendBroadcast(new Intent("broadcast_re_update_data"));
                } else {
                    // Covers 0x03, the only other command ask() is called with here.
                    sendBroadcast(new Intent("update_alarm_broadcast"));
                }
                break;
        }
    }

    /** One Sumstep row for the day starting at midnight {@code day}, from all its Step rows. */
    private void sum(long day) {
        // Day bounds are [day, day + 86 400 000 ms), so a record that starts exactly at the next
        // midnight counts toward the next day.
        StepDao dao = Db.daoSession.getStepDao();
        List<Step> steps = dao.queryBuilder().where(StepDao.Properties.StartTime.ge(day),
                StepDao.Properties.StartTime.lt(day + 86400000L)).list();
        float count = 0, mileage = 0, calorie = 0;
        for (Step s : steps) {
            count += s.getCount();
            mileage += s.getDistance();
            calorie += s.getCalorie();
        }
        // The last value grows by 15 per Step row; for example, 4 rows give 60.
        Db.daoSession.getSumstepDao().insertOrReplace(new Sumstep(null, "band", day, mileage, count, calorie, steps.size() * 15));
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a handler, so each action runs on the main thread, the same
            // thread as received().
            switch (intent.getAction()) {
                case "broadcast_update_time":
                    sendTime();
                    break;
                case "broadcast_update_data":
                    ask(0x02);
                    break;
                case "get_alarm_broadcast":
                    ask(0x03);
                    break;
                case "alarm_broadcast":
                    // One 0x04 frame per alarm, with the id cast to a byte and the repeat mask
                    // built so that bit i means day i.
                    for (AlarmClock a : alarms.getAlarms()) {
                        int mask = 0;
                        for (int i = 0; i < 7; i++) {
                            mask |= a.getRepeatingDay(i) ? 1 << i : 0;
                        }
                        send((byte) 0x04, (byte) a.id, (byte) a.timeHour, (byte) a.timeMinute,
                                (byte) (a.isEnabled ? 1 : 0), (byte) mask);
                    }
                    break;
                case "broadcast_call_reminder":
                    sendReminders();
                    break;
                case "broadcast_phone_push":
                    if (share.getBoolean("is_connected", false) && share.getBoolean("connecting_call_switch", false)) {
                        // The number is sent as ASCII and cut to 19 bytes so that 0x06 plus the
                        // digits fits in 20 bytes; an 11-digit number makes a 12-byte frame.
                        byte[] number = intent.getStringExtra("phonenumber").getBytes(StandardCharsets.US_ASCII);
                        byte[] frame = new byte[Math.min(number.length, 19) + 1];
                        frame[0] = 0x06;
                        System.arraycopy(number, 0, frame, 1, frame.length - 1);
                        send(frame);
                    }
                    break;
                case ACTION_GATT_CONNECTED:
                    // The user answered the key (or pressed the button): the watch is bound now.
                    handler.removeCallbacks(bindTimeout);
                    // Only a pending binding is made permanent; the service's own connect
                    // broadcast arrives with binding false and just clears the timer.
                    if (binding) {
                        binding = false;
                        share.edit().putBoolean("bind_device_mac", true).commit();
                    }
                    break;
                case "broadcast_disconnect":
                    close();
                    break;
            }
        }
    };
}
