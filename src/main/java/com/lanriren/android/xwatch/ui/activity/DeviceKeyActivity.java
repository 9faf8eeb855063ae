/*
 * Asks the user for a device key and compares the trimmed input with the value stored under
 * "device_key" in the private "share_file_name" preferences, falling back to a built-in default
 * when none is stored. On a match it broadcasts the GATT-connected and bind-success actions,
 * records is_connected as true and closes. On a mismatch it shows a toast and stays open. Cancel
 * broadcasts cancel-bind and disconnect, and a "broadcast_dismiss_dialog" broadcast turns into a
 * bind-timeout broadcast and closes the screen.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.utils.ToastUtils;

/**
 * @Description: 输入设备密码界面
 */
public class DeviceKeyActivity extends Activity {
    private TextView btnOk, btnCancel;
    private EditText edContent;
    private SharedPreferences share = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_key);

        share = super.getSharedPreferences("share_file_name", Context.MODE_PRIVATE);

        init();

        registerBoradcastReceiver();
    }

    private void init() {
        edContent = (EditText) findViewById(R.id.edContent);
        btnOk = (TextView) findViewById(R.id.btnOk);
        btnCancel = (TextView) findViewById(R.id.btnCancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(edContent.getText().toString().trim());
                // Only surrounding spaces are ignored; the comparison is exact and case-sensitive.
                if (edContent.getText().toString().trim().equals(share.getString("device_key", "jieqwl"))) {
                    sendBroadcast(new Intent("com.lanriren.android.vipbracelet.service.ACTION_GATT_CONNECTED"));
                    sendBroadcast(new Intent("broadcast_bind_success"));

                    // commit writes synchronously, so the flag is stored before finish runs.
                    share.edit().putBoolean("is_connected", true)
                            .commit();

                    finish();
                } else {
                    ToastUtils.showTextToast(DeviceKeyActivity.this, "输入key有误！请重新输入！");
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("broadcast_cancel_bind"));
                sendBroadcast(new Intent("broadcast_disconnect"));
                finish();
            }
        });


    }

    /**
     * The timeout broadcast goes out before finish, so listeners learn the binding ended even
     * though neither button was pressed.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("broadcast_dismiss_dialog".equals(intent.getAction())) {
                sendBroadcast(new Intent("broadcast_bind_timeout"));
                finish();
            }
        }
    };

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("broadcast_dismiss_dialog");
        getApplicationContext().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplicationContext().unregisterReceiver(mBroadcastReceiver);
    }
}
