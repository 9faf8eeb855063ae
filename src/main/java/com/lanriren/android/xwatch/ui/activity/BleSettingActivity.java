/*
 * Lets the user bind a Bluetooth LE band: it shows the saved device name or, after an unbind,
 * scans for nearby devices and lists them for selection. initUI builds the views, asks for
 * Bluetooth to be enabled, registers the broadcast receiver and picks the layout from the "flag"
 * extra. Scan results come through mLeScanCallback, are kept once per address in mDevices and are
 * handed to DeviceAdapter. Tapping a row stores the device's name and address in preferences.
 * Connection progress returns as broadcasts to mBroadcastReceiver, which switches back to the
 * bound-device panel and stops the scan. onDestroy unregisters the receiver and stops any running
 * scan.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Handler;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanriren.android.xwatch.AppContext;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.adapter.DeviceAdapter;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.sqlite.Db;
import com.lanriren.android.xwatch.sqlite.DbData;
import com.lanriren.android.xwatch.sqlite.Sleep;
import com.lanriren.android.xwatch.sqlite.SleepDao;
import com.lanriren.android.xwatch.sqlite.Step;
import com.lanriren.android.xwatch.sqlite.StepDao;
import com.lanriren.android.xwatch.sqlite.Sumstep;
import com.lanriren.android.xwatch.sqlite.SumstepDao;
import com.lanriren.android.xwatch.ui.layoutMargin.SetLayoutMargin;
import com.lanriren.android.xwatch.utils.MyLog;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.lanriren.android.xwatch.view.LoadingDialog;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;

public class BleSettingActivity extends BaseActivity {
    private static final String TAG = "BleSettingActivity";
    /**
     * Preferences file "share_file_name", holding connecting_names, connecting_macs,
     * bind_device_mac and is_connected; it is read and written throughout the activity.
     */
    private SharedPreferences share = null;

    private TextView deviceName;
    private ImageView devicePicLight;
    private TextView deviceUnbindtv;
    private LinearLayout bandDevice;
    private LinearLayout bandDeviceList;
    private ImageView ivSidebar;
    private TextView tvSearchDevice;
    private ListView bleLv;
    private DeviceAdapter deviceAdapter;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True from startLeScan until scanLeDevice or its timeout stops the scan; it keeps search taps
     * from starting a second scan and tells onDestroy whether a stop is needed.
     */
    private boolean mScanning;
    private TextView mSkip;
    private LinearLayout ble_layout;
    private TextView tv_title;
    private ImageView iv_rotatingPicture;
    private ImageView device_pic_light;
    private Dialog dialog;
    private Animation operatingAnim;
    private LinearInterpolator lin;
    private LinearLayout layoutBand, layoutNewDevice;
    private TextView newdevice;
    private View bandView,currentBandTv;
    /**
     * Copied from the intent extra "flag" (default 0). A value of 1 selects the first-run flow in
     * the layout, in row taps, and in skip, back and arrow handling, and it skips the data purge
     * on unbind.
     */
    private int flag = 0;

    public Context mContext;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_bandingband);

        flag = getIntent().getIntExtra("flag", 0);
        mSkip = (TextView) findViewById(R.id.tv_skip);

        share = super.getSharedPreferences("share_file_name", Activity.MODE_PRIVATE);

        mContext = this.getApplicationContext();

        deviceName = (TextView) findViewById(R.id.device_name);
        devicePicLight = (ImageView) findViewById(R.id.device_pic_light);
        bandDevice = (LinearLayout) findViewById(R.id.layout_new_device);
        bandDeviceList = (LinearLayout) findViewById(R.id.device_address_list);
        ivSidebar = (ImageView) findViewById(R.id.iv_sidebar);
        tvSearchDevice = (TextView) findViewById(R.id.tv_search_band);
        deviceUnbindtv = (TextView) findViewById(R.id.device_unbind);
        deviceUnbindtv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        deviceUnbindtv.getPaint().setAntiAlias(true);//抗锯齿
        bleLv = (ListView) findViewById(R.id.blelv);
        // Must exist before any scan result arrives, because onLeScan iterates it.
        mDevices = new ArrayList<BluetoothDevice>();
        deviceAdapter = new DeviceAdapter(BleSettingActivity.this);

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // If the adapter is null or off, the system enable prompt is shown, but setup continues;
        // without an adapter scanLeDevice does nothing.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }

        bleLv.setAdapter(deviceAdapter);

        registerBoradcastReceiver();

        mLoadingDialog = new LoadingDialog(BleSettingActivity.this, R.style.loading_dialog);

        // Shows the last chosen device name; four spaces are the fallback when nothing was saved.
        deviceName.setText(share.getString("connecting_names", "    "));

        ble_layout = (LinearLayout) findViewById(R.id.ble_layout);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_rotatingPicture = (ImageView) findViewById(R.id.iv_rotatingPicture);
        device_pic_light = (ImageView) findViewById(R.id.device_pic_light);

        // First-run look: white title on the app background, skip button visible, and the device
        // list shown instead of the bound-device panel.
        if (flag == 1) {

            mSkip.setVisibility(View.VISIBLE);
            mSkip.setTextColor(getResources().getColor(R.color.bt_text_color));
            ble_layout.setBackgroundResource(R.drawable.app_bg);
            tv_title.setText(R.string.device_title_init);
            tv_title.setTextColor(getResources().getColor(R.color.white));
            ivSidebar.setBackgroundResource(R.drawable.register_ic_left);

            iv_rotatingPicture.setImageResource(R.drawable.device_pic_link);
            device_pic_light.setImageResource(R.drawable.device_pic_light);

            bandDevice.setVisibility(View.GONE);
            bandDeviceList.setVisibility(View.VISIBLE);

        } else {
            ble_layout.setBackgroundResource(R.color.white);
            mSkip.setVisibility(View.GONE);
            tv_title.setText(R.string.device_title);
            tv_title.setTextColor(getResources().getColor(R.color.black));
            ivSidebar.setBackgroundResource(R.drawable.gloabl_btn_leftarrow2);

            iv_rotatingPicture.setImageResource(R.drawable.device_pic_link_new);
            device_pic_light.setImageResource(R.drawable.device_pic_light_new);

            bandDevice.setVisibility(View.VISIBLE);
            bandDeviceList.setVisibility(View.GONE);
        }

        layoutBand = (LinearLayout) findViewById(R.id.layout_band);
        layoutNewDevice = (LinearLayout) findViewById(R.id.layout_new_device);
        newdevice = (TextView) findViewById(R.id.tv_bang_newdevice);
        bandView = findViewById(R.id.view_band_view);

        initMargin();
    }

    /**
     * Sizes the band panel, the new-device text, the divider view, the unbind link and the search
     * label through SetLayoutMargin's chained setters. The branch depends on whether the device
     * reports hardware Back and Home keys, and both branches pass the same values.
     */
    private void initMargin() {
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        if (hasBackKey && hasHomeKey) {
            // 有返回键和Home键
            new SetLayoutMargin()
                    .setLinearLayoutHight(layoutBand,110,0,0,0,0)
                    .setLinearLayoutHight(newdevice,110,0,145,0,0)
                    .setLinearLayoutMargin(bandView,0,200,0,0)
                    .setLinearLayoutMargin(deviceUnbindtv,88,0,0,0)
                    .setLinearLayoutMargin(tvSearchDevice, 0, 15, 0, 10);
        } else {
            new SetLayoutMargin()
                    .setLinearLayoutHight(layoutBand,110,0,0,0,0)
                    .setLinearLayoutHight(newdevice,110,0,145,0,0)
                    .setLinearLayoutMargin(bandView,0,200,0,0)
                    .setLinearLayoutMargin(deviceUnbindtv,88,0,0,0)
                    .setLinearLayoutMargin(tvSearchDevice, 0, 15, 0, 10);
        }

    }

    /**
     * Expects operatingAnim to have been loaded by initData; it is played on devicePicLight while
     * a scan runs.
     */
    public void startAnim(ImageView imageView) {
        imageView.startAnimation(operatingAnim);
    }

    /**
     * Cancels the shared animation and clears it from the view; does nothing if operatingAnim was
     * never loaded.
     */
    public void stopAnim(ImageView imageView) {

        if (operatingAnim != null) {
            operatingAnim.cancel();
            imageView.clearAnimation();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Registration happens once in initUI and is undone in onDestroy; the same receiver handles
     * every action listed here.
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.lanriren.android.vipbracelet.service.ACTION_GATT_CONNECTED");
        myIntentFilter.addAction("broadcast_bind_timeout");
        myIntentFilter.addAction("broadcast_cancel_bind");
        myIntentFilter.addAction("broadcast_disconnect");
        myIntentFilter.addAction("broadcast_key");
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private ArrayList<BluetoothDevice> mDevices;
    private LoadingDialog mLoadingDialog;

    /**
     * Scan length in milliseconds: a scan stops on its own 10000 ms (ten seconds) after it starts.
     */
    private static final long SCAN_PERIOD = 10000;

    private Handler mHandler = new Handler();

    /**
     * Starts a scan only when enable is true and none is running: it posts a stop after
     * SCAN_PERIOD, then calls startLeScan. Any other call cancels all pending handler work, stops
     * the scan and animation, and resets the search label. For example, calling with true while a
     * scan is already running ends that scan instead of restarting it.
     */
    private void scanLeDevice(final boolean enable) {
        if (mBluetoothAdapter == null) {
            return;
        }
        if (enable && !mScanning) {
            // The timeout is posted before the scan starts; an early stop removes it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    stopAnim(devicePicLight);
                    tvSearchDevice.setText(R.string.relaset_search_band);
                }
            }, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            // Null removes every callback and message on mHandler, which covers the pending
            // timeout, since nothing else is posted to this handler.
            mHandler.removeCallbacksAndMessages(null);
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            stopAnim(devicePicLight);
            tvSearchDevice.setText(R.string.relaset_search_band);
        }
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Scan results may arrive off the main thread, so the duplicate check and the
                    // list update run on the UI thread, where mDevices and the adapter are also
                    // touched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A scan reports the same device many times; the linear search by MAC
                            // address keeps each device once, and the adapter receives the whole
                            // list again after each new entry.
                            boolean haveAdd = false;
                            for (BluetoothDevice de : mDevices) {
                                if (de.getAddress().equals(device.getAddress())) {
                                    haveAdd = true;
                                    break;
                                }
                            }
                            if (!haveAdd) {
                                MyLog.e("BleSettingActivity", "address" + device.getAddress());
                                mDevices.add(device);
                                deviceAdapter.setData(mDevices);
                            }
                        }
                    });
                }
            };

    @Override
    public void initData() {
        // Loads R.anim.tip with a linear interpolator so it runs at an even speed; the stopAnim
        // call leaves devicePicLight still until a scan begins.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        stopAnim(devicePicLight);
    }

    @Override
    public void initListener() {
        mSkip.setOnClickListener(this);
        ivSidebar.setOnClickListener(this);
        tvSearchDevice.setOnClickListener(this);

        bleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Saves the chosen device's name (string concatenation turns a null name into the
                // text "null") and its MAC address, committing each put in its own edit.
                share.edit().putString("connecting_names", deviceAdapter.getDevice(position).getName() + "").commit();
                share.edit().putString("connecting_macs", deviceAdapter.getDevice(position).getAddress()).commit();
                // First run continues to the help screen; otherwise the main menu closes,
                // AppContext.is_band_mac is set, and this screen finishes.
                if (flag == 1) {
                    UIHelper.showHelp(BleSettingActivity.this, 0);
                    MyLog.e("BleSettingActivity", "第一次");
                } else {
                    MainActivity.getMainActivity().closemenu();
                    AppContext.is_band_mac = true;
                    finish();
                }


            }
        });
        // Both the new-device text and the unbind link open the same confirmation dialog.
        newdevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnbindDialog();
            }
        });
        deviceUnbindtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnbindDialog();
            }
        });

        // Replaces the listener set above and hands the arrow to processClick, which opens the
        // main screen in first-run mode.
        ivSidebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(v);
            }
        });

    }

    /**
     * Asks for confirmation, then forgets the bound device and looks for a new one. When not in
     * first run, it deletes Step, Sumstep and Sleep rows whose time lies between
     * DbData.getTimeMillis(0, -2) and DbData.getTimeMillis(0, 1). In every mode it then clears the
     * saved name, MAC and bind_device_mac, broadcasts broadcast_disconnect, shows the device list
     * and starts a scan with its animation.
     */
    public void showUnbindDialog() {
        dialog = new Dialog(this, R.style.TransparenceTheme);
        dialog.setContentView(R.layout.dialog_login_out);
        TextView contentTv = (TextView) dialog.findViewById(R.id.tv_update_content);
        contentTv.setText(getResources().getString(R.string.newdevice));
        Button Okbtn = (Button) dialog.findViewById(R.id.btn_loginout);
        Okbtn.setText(getResources().getString(R.string.confirm));
        dialog.show();

        dialog.findViewById(R.id.btn_loginout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag != 1) {
                    StepDao dao = Db.daoSession.getStepDao();
                    QueryBuilder<Step> builder = dao.queryBuilder();
                    // Both bounds are inclusive (ge and le). The delete runs directly in SQL, so
                    // Step objects already loaded stay attached in the greenDAO session.
                    builder.where(builder.and(
                            StepDao.Properties.StartTime.ge(DbData.getTimeMillis(0, -2)),
                            StepDao.Properties.StartTime.le(DbData.getTimeMillis(0, 1))));
                    // The count is taken before the delete, so this logs how many rows are about
                    // to be removed.
                    MyLog.e("BleSettingActivity", builder.list().size() + "个");
                    builder.buildDelete().executeDeleteWithoutDetachingEntities();

                    SumstepDao sumDao = Db.daoSession.getSumstepDao();
                    QueryBuilder<Sumstep> builderSum = sumDao.queryBuilder();
                    builderSum.where(builderSum.and(
                            SumstepDao.Properties.Time.ge(DbData.getTimeMillis(0, -2)),
                            SumstepDao.Properties.Time.le(DbData.getTimeMillis(0, 1))));
                    builderSum.buildDelete().executeDeleteWithoutDetachingEntities();
                    // This count is taken after the delete, so it logs the rows still in range.
                    MyLog.e("BleSettingActivity", builderSum.list().size() + "只");

                    SleepDao sleepDao = Db.daoSession.getSleepDao();
                    QueryBuilder<Sleep> builderSleep = sleepDao.queryBuilder();
                    builderSleep.where(builderSleep.and(
                            SleepDao.Properties.StartTime.ge(DbData.getTimeMillis(0, -2)),
                            SleepDao.Properties.StartTime.le(DbData.getTimeMillis(0, 1))));
                    builderSleep.buildDelete().executeDeleteWithoutDetachingEntities();
                    MyLog.e("BleSettingActivity", builderSleep.list().size() + "条");
                }

                // An empty name and MAC, together with bind_device_mac false, mark that no band is
                // bound; this also runs in first run.
                share.edit().putString("connecting_names", "").commit();
                share.edit().putString("connecting_macs", "").commit();
                share.edit().putBoolean("bind_device_mac", false).commit();

                sendBroadcast(new Intent("broadcast_disconnect"));

                bandDevice.setVisibility(View.GONE);
                bandDeviceList.setVisibility(View.VISIBLE);
                // Switches to the list panel and starts a ten-second scan with the animated image.
                scanLeDevice(true);
                startAnim(devicePicLight);

                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Handles bind progress. On GATT connected it sets bind_device_mac, shows a toast, hides the
     * loading dialog, returns to the bound-device panel with the saved name, stops scanning and
     * broadcasts broadcast_update_time. Timeout and cancel only hide the dialog. broadcast_key
     * re-sends the GATT-connected action, which this receiver then handles as above; it also sends
     * broadcast_bind_success and sets is_connected.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.lanriren.android.vipbracelet.service.ACTION_GATT_CONNECTED".equals(action)) {

                share.edit().putBoolean("bind_device_mac", true).commit();
                ToastUtils.showTextToast(BleSettingActivity.this, getResources().getString(R.string.connected));
                mLoadingDialog.dismiss();
                bandDevice.setVisibility(View.VISIBLE);
                bandDeviceList.setVisibility(View.GONE);
                deviceName.setText(share.getString("connecting_names", ""));
                scanLeDevice(false);
                sendBroadcast(new Intent("broadcast_update_time"));

            } else if ("broadcast_bind_timeout".equals(action)) {
                mLoadingDialog.dismiss();
            } else if ("broadcast_cancel_bind".equals(action)) {
                mLoadingDialog.dismiss();
            } else if ("broadcast_key".equals(action)) {
                MyLog.e("BleSettingActivity", "KEY");
                sendBroadcast(new Intent("com.lanriren.android.vipbracelet.service.ACTION_GATT_CONNECTED"));
                sendBroadcast(new Intent("broadcast_bind_success"));
                share.edit().putBoolean("is_connected", true).commit();
                mLoadingDialog.dismiss();
            }
        }
    };

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_sidebar://左上角箭头
                if (flag == 1) {
                    UIHelper.showMain(BleSettingActivity.this);
                }
                finish();
                break;
            case R.id.tv_skip://跳过
                if (flag == 1) {
                    UIHelper.showHelp(BleSettingActivity.this, 0);
                }
                finish();
                break;
            case R.id.tv_search_band:
                // Search starts only when no scan is running, so repeated taps during a scan are
                // ignored.
                if (!mScanning) {
                    scanLeDevice(true);
                    startAnim(devicePicLight);
                    // The label switches to the searching text; the timeout or a stop sets it back
                    // to relaset_search_band.
                    tvSearchDevice.setText(R.string.search_band);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            MyLog.e(TAG, "关闭广播");
        }
        if (mScanning) {
            scanLeDevice(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In first run, Back leads to the help screen, the same as skip.
        if (flag == 1) {
            UIHelper.showHelp(this, 0);
        }
        finish();
    }
}
