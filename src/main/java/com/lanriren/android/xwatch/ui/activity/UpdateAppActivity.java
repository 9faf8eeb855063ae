/*
 * Asks whether to install a newer version. It reuses the logout dialog layout and relabels its
 * text and confirm button. Confirming opens the address from the "downUrl" extra in whichever app
 * handles ACTION_VIEW, then closes; cancelling just closes.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.base.BaseActivity;

/**
 * Offers the newer version AboutActivity found; confirming opens its download address ("downUrl").
 */
public class UpdateAppActivity extends BaseActivity {
    private Button mUpdate;
    private View mCancel;

    @Override
    public void initUI() {
        // This layout is shared with the logout dialog, so the confirm button keeps the
        // btn_loginout id that processClick matches.
        setContentView(R.layout.dialog_login_out);
        ((TextView) findViewById(R.id.tv_update_content)).setText(R.string.update_found);
        mUpdate = (Button) findViewById(R.id.btn_loginout);
        mUpdate.setText(R.string.update);
        mCancel = findViewById(R.id.btn_cancel);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        mUpdate.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.btn_loginout:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("downUrl"))));
                // Finishing after the launch means that returning from the opened app does not
                // show this prompt again.
                finish();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }
}
