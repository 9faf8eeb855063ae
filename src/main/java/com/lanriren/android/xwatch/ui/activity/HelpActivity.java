/*
 * Steps through full-screen help images, one per tap, and leaves after the last. initUI picks the
 * image set by device language, initData shows the first image and reads the intent extra "flag",
 * and processClick advances the index or, at the end, closes the screen. A flag of 0 marks help as
 * seen and opens the main screen.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseActivity;

import java.util.Locale;

public class HelpActivity extends BaseActivity {
    private Context mContext;
    private ImageView mImageHelp;

    /**
     * Index into mHelps of the image on screen; starts at the first image and only increases.
     */
    private int mInitTab = 0;
    /**
     * Replaced in initUI on both branches, so this initial set is not the one displayed.
     */
    private int[] mHelps = {
            R.drawable.help_pic_steps1,
            R.drawable.help_pic_steps2,
            R.drawable.help_pic_steps3,
            R.drawable.help_pic_steps4,
            R.drawable.help_pic_steps5,
            R.drawable.help_pic_steps6,
            R.drawable.help_pic_steps7
    };

    /**
     * 0, which is also the default when the extra is missing, means first-run help that leads on
     * to the main screen.
     */
    private int flag = 0;

    @Override
    public void initUI() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();

        // Any Chinese locale, whatever its region, gets the eight-image set; every other language
        // gets seven.
        if (language.equals("zh")) {
            mHelps = new int[]{
                    R.drawable.help_pic_step1,
                    R.drawable.help_pic_step2,
                    R.drawable.help_pic_step3,
                    R.drawable.help_pic_step4,
                    R.drawable.help_pic_step5,
                    R.drawable.help_pic_step6,
                    R.drawable.help_pic_step7,
                    R.drawable.help_pic_step8

            };
        } else {
            mHelps = new int[]{
                    R.drawable.help_pic_steps1,
                    R.drawable.help_pic_steps2,
                    R.drawable.help_pic_steps3,
                    R.drawable.help_pic_steps4,
                    R.drawable.help_pic_steps5,
                    R.drawable.help_pic_steps6,
                    R.drawable.help_pic_steps7
            };
        }
        setContentView(R.layout.activity_help);
        mImageHelp = (ImageView) findViewById(R.id.iv_help);
    }

    @Override
    public void initData() {
        mContext = this;
        mImageHelp.setImageResource(mHelps[mInitTab]);
        flag = getIntent().getIntExtra("flag", 0);
    }

    @Override
    public void initListener() {
        mImageHelp.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_help:
                // With seven images, taps one to six move the index from 0 to 6; the seventh tap
                // reaches the else branch and leaves.
                if (mInitTab < mHelps.length - 1) {
                    mInitTab++;
                    mImageHelp.setImageResource(mHelps[mInitTab]);
                } else {
                    if (flag == 0) {
                        // LoginActivity's goals callback checks getInitHelp before opening this
                        // screen with flag 0, so this stops the walkthrough on later logins.
                        AppConfig.setInitHelp(true);
                        UIHelper.showMain(mContext);
                        finish();
                    } else {
                        finish();
                    }
                }
                break;
        }
    }
}
