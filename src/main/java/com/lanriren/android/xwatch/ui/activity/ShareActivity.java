/*
 * Has no layout: onCreate builds a plain-text send intent, hands it to the system chooser and
 * finishes at once, so the user lands back on the calling screen.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanriren.android.xwatch.R;

/**
 * Shares the app's name as text through Android's share sheet, then closes.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
        startActivity(Intent.createChooser(send, null));
        finish();
    }
}
