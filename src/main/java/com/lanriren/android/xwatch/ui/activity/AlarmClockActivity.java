/*
 * Shows the alarm list stored by AlarmDBHelper and a set of reminder toggles whose on/off states
 * are kept in the "share_file_name" preferences. initUI must run before initData, which needs the
 * views it finds, and initData must run before initListener, whose handlers use share and
 * mContext. Each toggle writes its key with commit() and then sends a bare
 * "broadcast_call_reminder" intent. The six app toggles also send the user to notification
 * listener settings when this package is not yet enabled. When the stored "is_connected" flag is
 * true, the activity asks for alarms with "get_alarm_broadcast" and reloads the list from the
 * database when "update_alarm_broadcast" arrives.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.adapter.AlarmListAdapter;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.bean.AlarmClock;
import com.lanriren.android.xwatch.sqlite.AlarmDBHelper;
import com.lanriren.android.xwatch.utils.Constans;
import com.lanriren.android.xwatch.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AlarmClockActivity extends BaseActivity implements
        OnCheckedChangeListener {

    /**
     * Replaced as a whole on every reload from dbHelper (initData, onActivityResult, the receiver)
     * and handed to the adapter each time; never edited in place.
     */
    private List<AlarmClock> mAlarmClock;
    private AlarmDBHelper dbHelper;
    private ToggleButton incomingCall;
    private ToggleButton incomingMessage;
    private ImageView mBack;
    private ListView alarm_listview;
    private AlarmListAdapter mAlarmListAdapter;
    private TextView tvToast;
    private Context mContext;
    /**
     * Application context, used for the preferences and for the connected-state broadcasts so they
     * do not depend on this activity instance.
     */
    private Context mContextApp;
    private SharedPreferences share = null;
    private ScrollView scrollViewAlarm;
    public static final String TAG = "AlarmClockActivity";
    private ToggleButton alarmToggleWechat;
    private ToggleButton alarmToggleQq;
    private ToggleButton toggleFacebook;
    private ToggleButton toggleSkype;
    private ToggleButton toggleTwitter;
    private ToggleButton togglewhatsApp;
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    /**
     * Set only when registerBoradcastReceiver runs, which happens only in the connected case;
     * onDestroy checks it because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean isRegistered = false;

    /**
     * Only finds views; initData and initListener dereference these fields, so this method has to
     * run first.
     */
    public void initUI() {
        setContentView(R.layout.activity_alarm_clock);
        incomingCall = (ToggleButton) findViewById(R.id.incoming_telegram);
        incomingMessage = (ToggleButton) findViewById(R.id.incoming_massage);
        tvToast = (TextView) findViewById(R.id.tv_toast);
        alarm_listview = (ListView) findViewById(R.id.alarm_listview);
        mBack = (ImageView) findViewById(R.id.iv_back);
        scrollViewAlarm = (ScrollView) findViewById(R.id.scrollView_alarm);

        alarmToggleWechat = (ToggleButton) findViewById(R.id.alarm_toggle_wechat);
        alarmToggleQq = (ToggleButton) findViewById(R.id.alarm_toggle_qq);
        toggleFacebook = (ToggleButton) findViewById(R.id.alarm_toggle_facebook);
        toggleSkype = (ToggleButton) findViewById(R.id.alarm_toggle_skype);
        toggleTwitter = (ToggleButton) findViewById(R.id.alarm_toggle_twitter);
        togglewhatsApp = (ToggleButton) findViewById(R.id.alarm_toggle_whatsApp);
    }

    public void initData() {
        mContext = AlarmClockActivity.this;
        mContextApp = getApplication();
        // The key strings read below must match the ones written by the toggle handlers character
        // for character, including spellings such as "wetchat_reminder" and "facebook_switich";
        // renaming one side silently loses the saved state.
        share = mContextApp.getSharedPreferences("share_file_name", Context.MODE_PRIVATE);
        mAlarmListAdapter = new AlarmListAdapter(AlarmClockActivity.this);
        alarm_listview.setAdapter(mAlarmListAdapter);

        mAlarmClock = new ArrayList<AlarmClock>();
        dbHelper = new AlarmDBHelper(this);
        mAlarmClock = dbHelper.getAlarms();
        mAlarmListAdapter.setAlarms(mAlarmClock);
        // Starts in the disconnected state; it is switched to true below only when the stored
        // "is_connected" flag is set.
        mAlarmListAdapter.setConnect(false);
        incomingCall.setOnCheckedChangeListener(this);
        incomingMessage.setOnCheckedChangeListener(this);
        // Connected: request alarms from the device, hide the "not connected" hint and listen for
        // the update. Disconnected: show the hint and register nothing, which keeps isRegistered
        // false.
        if (share.getBoolean("is_connected", false)) {
            mContextApp.sendBroadcast(new Intent("get_alarm_broadcast"));
            tvToast.setVisibility(View.GONE);
            mContextApp.sendBroadcast(new Intent());
            mAlarmListAdapter.setConnect(true);
            registerBoradcastReceiver();
        }else {
            tvToast.setVisibility(View.VISIBLE);
        }
    if (share.getBoolean("connecting_call_switch", false)){
        incomingCall.setChecked(true);
    }
        if (share.getBoolean("wetchat_reminder", false)){
            alarmToggleWechat.setChecked(true);
        }
        if (share.getBoolean("connecting_message_switch", false)){
            incomingMessage.setChecked(true);
        }

        if (share.getBoolean("qq_switch",false)){
            alarmToggleQq.setChecked(true);
        }
        if (share.getBoolean("facebook_switich",false)){
            toggleFacebook.setChecked(true);
        }
        if (share.getBoolean("twitter_switich",false)){
            toggleTwitter.setChecked(true);
        }
        if (share.getBoolean("whatsapp_switich",false)){
            togglewhatsApp.setChecked(true);
        }
        if (share.getBoolean("skype_switich",false)){
            toggleSkype.setChecked(true);
        }
}
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Reloads on the matching request code whatever resultCode is, so a cancelled edit still
        // refreshes the list; the reload is harmless because the list comes straight from the
        // database.
        if (requestCode == Constans.request_code) {
            mAlarmClock = dbHelper.getAlarms();
            mAlarmListAdapter.setAlarms(mAlarmClock);
        }
    }

    /**
     * Determines whether a notification listener of this package is in the list of enabled listeners
     */
    private boolean isEnabled() {
        String pkgName = getPackageName();
        // The setting is a colon-separated list of flattened component names, for example
        // "a.b/a.b.Listener:c.d/c.d.Other"; a null or empty value means no listener is enabled and
        // the method returns false.
        String flat = android.provider.Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that cannot be parsed give null and are skipped. Only the package is
                // compared, so any listener component in this package counts; with
                // "a.b/a.b.Listener" and package "a.b" the loop returns true at the first entry.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void startactionnotification() {
        // Opens the system listener settings only while access is missing; once it is granted,
        // turning on a toggle changes nothing beyond the preference and the broadcast.
        if (!isEnabled()) {
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        }
    }

    private void endactionnotification() {
        // The opposite check: opens the same settings screen only while access is granted, so the
        // user can revoke it there.
        if (isEnabled()) {
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        }
    }

    public void initListener() {
        // The activity itself is the click listener for the back arrow; processClick below acts on
        // the iv_back id.
        mBack.setOnClickListener(this);

        alarmToggleQq.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // commit() writes synchronously before the broadcast goes out, so whatever
                    // handles "broadcast_call_reminder" reads the new value. The intent has no
                    // extras, so a receiver has to reread every switch key to learn what changed.
                    share.edit().putBoolean("qq_switch", isChecked).commit();

                    Intent intent = new Intent("broadcast_call_reminder");

                        mContext.sendBroadcast(intent);

                    // The settings screen opens only on the way to checked; unchecking never
                    // touches notification access, even when no other app toggle is still on.
                    startactionnotification();
                }
                else {
                    share.edit().putBoolean("qq_switch", isChecked).commit();

                    Intent intent = new Intent("broadcast_call_reminder");
                    mContext.sendBroadcast(intent);
                }
            }
        });
        alarmToggleWechat.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // The same pattern as the QQ toggle, under the key "wetchat_reminder", which
                    // initData also reads.
                    share.edit().putBoolean("wetchat_reminder", isChecked).commit();

                    Intent intent = new Intent("broadcast_call_reminder");

                        mContext.sendBroadcast(intent);

                    startactionnotification();
                }
                else {
                    share.edit().putBoolean("wetchat_reminder", isChecked).commit();

                    Intent intent = new Intent("broadcast_call_reminder");
                    mContext.sendBroadcast(intent);
                }
            }
        });

        toggleFacebook.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // The same pattern under "facebook_switich"; each of the six app toggles
                    // differs only in its preference key.
                    share.edit().putBoolean("facebook_switich", isChecked).commit();

                    Intent intent = new Intent("broadcast_call_reminder");

                        mContext.sendBroadcast(intent);

                    startactionnotification();
                }
                else {
                    share.edit().putBoolean("facebook_switich", isChecked).commit();

                    Intent intent = new Intent("broadcast_call_reminder");
                    mContext.sendBroadcast(intent);
                }
            }
        });

        toggleTwitter.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    share.edit().putBoolean("twitter_switich", isChecked).commit();

                    Intent intent = new Intent("broadcast_call_reminder");

                        mContext.sendBroadcast(intent);

                    startactionnotification();
                }
                else {
                    share.edit().putBoolean("twitter_switich", isChecked).commit();

                    Intent intent = new Intent("broadcast_call_reminder");
                    mContext.sendBroadcast(intent);
                }
            }
        });


        togglewhatsApp.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // The same pattern under "whatsapp_switich"; the restore in initData reads
                    // this key to check togglewhatsApp.
                    share.edit().putBoolean("whatsapp_switich", isChecked).commit();

                    Intent intent = new Intent("broadcast_call_reminder");

                        mContext.sendBroadcast(intent);

                    startactionnotification();
                }
                else {
                    share.edit().putBoolean("whatsapp_switich", isChecked).commit();

                    Intent intent = new Intent("broadcast_call_reminder");
                    mContext.sendBroadcast(intent);
                }
            }
        });

        toggleSkype.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // The same pattern under "skype_switich". This is the last app toggle, and
                    // like the others it asks for listener access only when checked.
                    share.edit().putBoolean("skype_switich", isChecked).commit();

                    Intent intent = new Intent("broadcast_call_reminder");

                        mContext.sendBroadcast(intent);

                    startactionnotification();
                }
                else {
                    share.edit().putBoolean("skype_switich", isChecked).commit();

                    Intent intent = new Intent("broadcast_call_reminder");
                    mContext.sendBroadcast(intent);
                }
            }
        });
    }

    protected void processClick(View view) {
        // Only the back arrow is handled; it closes the activity, and any other clicked view id is
        // ignored.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
               break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Serves only the two buttons given this activity as listener in initData, telling them
        // apart by reference; the app toggles have their own anonymous listeners. Neither branch
        // asks for notification access, unlike the app toggles.
        if (buttonView == incomingCall) {
            if (isChecked) {
                share.edit().putBoolean("connecting_call_switch", isChecked).commit();

                Intent intent = new Intent("broadcast_call_reminder");
                mContext.sendBroadcast(intent);

            } else {
                share.edit().putBoolean("connecting_call_switch", isChecked).commit();
                Intent intent = new Intent("broadcast_call_reminder");
                mContext.sendBroadcast(intent);
            }
        } else if (buttonView == incomingMessage) {
            if (isChecked) {
                share.edit().putBoolean("connecting_message_switch", isChecked).commit();

                Intent intent = new Intent("broadcast_call_reminder");

                    mContext.sendBroadcast(intent);

            } else {
                share.edit().putBoolean("connecting_message_switch", isChecked).commit();

                Intent intent = new Intent("broadcast_call_reminder");
                mContext.sendBroadcast(intent);
            }
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Any other action is ignored. On a match the alarms are reread from the database
            // rather than taken from the intent, so the device side must have written them to the
            // database before this action is sent.
            if ("update_alarm_broadcast".equals(action)) {
                ToastUtils.showTextToast(mContext, getResources().getString(R.string.synchronizedsuccess));
                mAlarmClock = dbHelper.getAlarms();
                mAlarmListAdapter.setAlarms(mAlarmClock);
            }
        }
    };

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("update_alarm_broadcast");
        // Registered on the application context; onDestroy unregisters it.
        getApplicationContext().registerReceiver(mBroadcastReceiver,
                myIntentFilter);
        isRegistered = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped in the disconnected case, where the receiver was never registered.
        if (isRegistered) {
            getApplicationContext().unregisterReceiver(mBroadcastReceiver);
        }
    }

}
