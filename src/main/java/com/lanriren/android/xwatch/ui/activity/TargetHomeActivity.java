/*
 * Shows the step and weight goals stored in AppConfig and opens the matching setting screen when a
 * row is tapped. initListener uses the views found in initUI, and processClick uses the context
 * saved in initData, so both must have run before any tap. Values are filled in onResume, so
 * changes made on a setting screen appear on return.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseActivity;

/**
 * 健康目标: the step goal and the weight goal, each row opening its setting screen.
 */
public class TargetHomeActivity extends BaseActivity {
    private ImageView mBack;
    private View mStepRow;
    private View mWeightRow;
    private TextView mStepTarget;
    private TextView mWeightTarget;
    private Context mContext;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_target_home);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mStepRow = findViewById(R.id.ll_step_target);
        mWeightRow = findViewById(R.id.ll_weight_target);
        mStepTarget = (TextView) findViewById(R.id.tv_step_target);
        mWeightTarget = (TextView) findViewById(R.id.tv_weight_target);
    }

    @Override
    public void initData() {
        mContext = this;
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        mStepRow.setOnClickListener(this);
        mWeightRow.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume. The weight line below uses integer division, so a goal of
        // 65500 g shows as 65.
        mStepTarget.setText(String.valueOf(AppConfig.getTarget()));
        // The weight goal is kept in grams.
        mWeightTarget.setText(String.valueOf(AppConfig.getWeightTarget() / 1000));
    }

    @Override
    protected void processClick(View view) {
        // Clicks from any other view fall through with no effect.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_step_target:
                UIHelper.showSportTarget(mContext, 1);
                break;
            case R.id.ll_weight_target:
                UIHelper.showWeightTarget(mContext);
                break;
        }
    }
}
