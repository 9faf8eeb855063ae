package com.lanriren.android.xwatch.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.AppConfig;

/**
 * The user's height, weight and BMI from the stored profile.
 */
public class HealthInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Height is kept in centimetres, weight in grams.
        float height = Float.parseFloat(AppConfig.getHeight()) / 100;
        float weight = Integer.parseInt(AppConfig.getWeight()) / 1000f;
        TextView info = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        info.setPadding(pad, pad, pad, pad);
        info.setText(getString(R.string.health_info, AppConfig.getHeight(), weight, weight / (height * height)));
        setContentView(info);
    }
}
