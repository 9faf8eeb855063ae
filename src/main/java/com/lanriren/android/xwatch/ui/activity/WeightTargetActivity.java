/*
 * Lets the user pick a target weight in whole kilograms, shows where that weight falls against
 * three thresholds derived from the stored height, and saves it. initUI binds the views and fills
 * the threshold labels through initBMI; initData, which uses those views, fills the picker and
 * preselects the saved target or the current weight. Each pick is classified against the label
 * values and posted as a message, so the handler slides the marker image to one of four positions.
 * Tapping the setting button stores the pick in grams in AppConfig, then calls
 * OkHttpUtils.updateGoals, and the screen closes on a 200 reply.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dpizarro.uipicker.library.picker.PickerUI;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.bean.UserInfo;
import com.lanriren.android.xwatch.http.NetworkUtil;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.ui.layoutMargin.SetLayoutMargin;
import com.lanriren.android.xwatch.utils.FitterUtils;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.lanriren.android.xwatch.view.LoadingDialog;
import com.socks.library.KLog;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightTargetActivity extends BaseActivity {
    private static final String TAG = "WeightTargetActivity";
    private Context mContext;
    /**
     * Message codes for mhandler, one per weight band; each one picks a different end position for
     * the marker slide.
     */
    protected static final int SLIM_CP = 100;
    protected static final int STANDARD_CP = 101;
    protected static final int SLIGHTLY_FAT = 102;
    protected static final int VERY_FAT = 103;

    private int mSelectGender = 0;
    /**
     * Selected weight in kilograms as a decimal string; processClick parses it with
     * Integer.parseInt, so it must hold digits only.
     */
    private String mSelectNumber = "";
    private PickerUI mWeightPickerView;
    private TextView mReset;
    private TextView mSetting;
    private LoadingDialog mLoadingDialog;
    private RelativeLayout rl_setting_wei;
    private ImageView fatdes_iv_scale; //刻度尺
    private LinearLayout fatdes_ll_settting;
    private TextView bpsb; //标准身材
    private TextView bbpp; //臂频肥胖
    private TextView bppfp; //非常肥胖
    private TranslateAnimation mAnimation;
    private ImageView mImView;
    /**
     * Each case builds a one-second horizontal slide from scaled x 80 to scaled x 160, 290, 430 or
     * 560. setFillAfter keeps the marker at the end point instead of snapping back. A message with
     * any other what, such as the 0 sent when the pick is empty, starts no animation.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SLIM_CP:
                    mAnimation = new TranslateAnimation(FitterUtils.getRealWidth(80), FitterUtils.getRealWidth(160), 0, 0);
                    mAnimation.setFillAfter(true);
                    mAnimation.setDuration(1000);
                    mImView.startAnimation(mAnimation);
                    break;
                case STANDARD_CP:
                    mAnimation = new TranslateAnimation(FitterUtils.getRealWidth(80), FitterUtils.getRealWidth(290), 0, 0);
                    mAnimation.setFillAfter(true);
                    mAnimation.setDuration(1000);
                    mImView.startAnimation(mAnimation);
                    break;
                case SLIGHTLY_FAT:
                    mAnimation = new TranslateAnimation(FitterUtils.getRealWidth(80), FitterUtils.getRealWidth(430), 0, 0);
                    mAnimation.setFillAfter(true);
                    mAnimation.setDuration(1000);
                    mImView.startAnimation(mAnimation);
                    break;
                case VERY_FAT:
                    mAnimation = new TranslateAnimation(FitterUtils.getRealWidth(80), FitterUtils.getRealWidth(560), 0, 0);
                    mAnimation.setFillAfter(true);
                    mAnimation.setDuration(1000);
                    mImView.startAnimation(mAnimation);
                    break;
            }
        }
    };
    private ImageView mBack;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_weight_target);
        mSelectGender = AppConfig.getGender();
        mImView = (ImageView) findViewById(R.id.im_wei_tarline);
        // The marker stays hidden until the first pick, when the picker listener makes it visible.
        mImView.setVisibility(View.GONE);
        bpsb = (TextView) findViewById(R.id.bpsb);
        bbpp = (TextView) findViewById(R.id.bbpp);
        bppfp = (TextView) findViewById(R.id.bppfp);
        rl_setting_wei = (RelativeLayout) findViewById(R.id.rl_setting_wei);
        fatdes_iv_scale = (ImageView) findViewById(R.id.fatdes_iv_scale);
        Locale locale = getResources().getConfiguration().locale;
        // Only a Chinese-language locale swaps in the alternate scale drawable; any other locale
        // keeps the image set by the layout.
        if (locale.getLanguage().equals("zh")) {
            fatdes_iv_scale.setImageResource(R.drawable.target_pic_weights1);
        }
        fatdes_ll_settting = (LinearLayout) findViewById(R.id.fatdes_ll_settting);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mWeightPickerView = (PickerUI) findViewById(R.id.picker_view);
        mSetting = (TextView) findViewById(R.id.tv_setting);
        mReset = (TextView) findViewById(R.id.tv_reset);

        initBMI();

        initMargin();
    }

    private void initMargin() {
        SetLayoutMargin setLayoutMargin = new SetLayoutMargin();
        setLayoutMargin.setLinearLayoutMargin(fatdes_ll_settting, 0, 17, 0, 118);
        setLayoutMargin.setLinearLayoutMargin(bbpp, 90, 0, 0, 0);
        setLayoutMargin.setLinearLayoutMargin(bppfp, 90, 0, 0, 0);
    }

    private void initBMI() {

        UserInfo userInfo = AppConfig.getUserInfo();
        // Without a height, fixed thresholds of 50, 60 and 65 kg are used. Otherwise the height is
        // read as centimetres and divided by 100 to get metres.
        if ("".equals(userInfo.getHeight())) {
            bpsb.setText("50");
            bbpp.setText("60");
            bppfp.setText("65");

        } else {

            String height = userInfo.getHeight();

            //BMI 偏瘦清理小于18.5 肥胖为24 非常肥胖清理28
            //标准体重下限：18.5 × 身高(米)的平方
            double hei = Double.parseDouble(height) / 100;
            // Each threshold is BMI × height², rounded by DecimalFormat "0" (half-even). For
            // height "170": 1.7² = 2.89, so 18.5 gives 53.465 → 53, 24 gives 69.36 → 69, 28 gives
            // 80.92 → 81. The picker listener parses these label texts back with Integer.parseInt,
            // so they must stay plain integers.
            bpsb.setText("" + Integer.parseInt(new DecimalFormat("0").format(18.5 * hei * hei)));
            //中平肥胖清理23.9  大于24为中平肥胖
            bbpp.setText("" + Integer.parseInt(new DecimalFormat("0").format(24 * hei * hei)));
            //非常肥胖清理27.9  大于28为非常肥胖
            bppfp.setText("" + Integer.parseInt(new DecimalFormat("0").format(28 * hei * hei)));
        }

    }

    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new LoadingDialog(mContext, R.style.loading_dialog);
        List<String> mListKg = new ArrayList<>();
        // Items run from "1" to "299", so a weight of n kg sits at position n − 1, which is why
        // slide is called with the value minus one.
        for (int i = 1; i < 300; i++) {
            mListKg.add(String.valueOf(i));
        }
        mWeightPickerView.setItems(mContext, mListKg);

        // Weights are stored in grams and a target of 0 means none is set, so the current weight
        // is used instead. Integer division truncates: 65500 g → 65 kg → position 64.
        if (AppConfig.getWeightTarget() == 0) {
            mSelectNumber = String.valueOf(Integer.parseInt(AppConfig.getWeight()) / 1000);
            mWeightPickerView.slide(Integer.parseInt(mSelectNumber) - 1);
        } else {
            mSelectNumber = String.valueOf(AppConfig.getWeightTarget() / 1000);
            mWeightPickerView.slide(Integer.parseInt(mSelectNumber) - 1);
        }

        // Bands: below the lower label is slim; from the lower up to the middle label, both
        // included, is standard; above the middle up to the upper label is slightly fat; above the
        // upper is very fat. With labels 53/69/81, a pick of 70 gives SLIGHTLY_FAT. An empty
        // result only shows a toast, and the message still goes out with what 0.
        mWeightPickerView.setOnClickItemPickerUIListener(new PickerUI.PickerUIItemClickListener() {
            @Override
            public void onItemClickPickerUI(int which, int position, String result) {
                mSelectNumber = result;
                Message msg = Message.obtain();
                mImView.setVisibility(View.VISIBLE);

                String bpsbs = bpsb.getText().toString().trim(); //标准
                String bbpps = bbpp.getText().toString().trim(); //臂频
                String bppfps = bppfp.getText().toString().trim();//非常肥胖
                int slimToStandard = Integer.parseInt(bpsbs);
                int standardToFat = Integer.parseInt(bbpps);
                int fatToVeryFat = Integer.parseInt(bppfps);
                if (null!=result && !"".equals(result)) {
                    int selectedWeight = Integer.parseInt(result);
                    if (selectedWeight < slimToStandard) {
                        msg.what = SLIM_CP;
                    } else if (selectedWeight >= slimToStandard && selectedWeight <= standardToFat) {
                        msg.what = STANDARD_CP;
                    } else if (selectedWeight > standardToFat && selectedWeight <= fatToVeryFat) {
                        msg.what = SLIGHTLY_FAT;
                    } else if (selectedWeight > fatToVeryFat) {
                        msg.what = VERY_FAT;
                    }
                }else{
                    ToastUtils.showTextToast(mContext,"请选择体重！");
                }
                mhandler.sendMessage(msg);
            }
        });


    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mReset.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_setting:
                // The target is stored locally, as kilograms × 1000, before the upload and whether
                // or not a network is present.
                AppConfig.setWeightTarget(Integer.parseInt(mSelectNumber) * 1000);
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    mLoadingDialog.show();
                    OkHttpUtils.updateGoals(mGoalsUpdateHandler);
                } else {
                    ToastUtils.showTextToast(mContext, mContext.getString(R.string.network_not_connected));
                }
                break;
            // Restarts the screen with its own intent, so init runs again and the unsaved pick is
            // dropped.
            case R.id.tv_reset:
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                break;
        }
    }

    /**
     * Handles the goal upload reply. A non-200 reply shows the JSON "message" field through
     * runOnUiThread. A 200 reply logs the body and closes the screen.
     */
    com.squareup.okhttp.Callback mGoalsUpdateHandler = new com.squareup.okhttp.Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            mLoadingDialog.dismiss();
            KLog.e("更新失败", "" + request.body().toString());
            ToastUtils.showTextToast(mContext, mContext.getString(R.string.network_not_connected));
        }

        @Override
        public void onResponse(Response response) throws IOException {
            mLoadingDialog.dismiss();
            final int response_code = response.code();
            // The body is read once here; string() consumes the stream, so it cannot be read
            // again.
            final String body = response.body().string();
            if (response_code != 200) {
                try {
                    final JSONObject json = new JSONObject(body);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtils.showTextToast(getApplicationContext(), json.optString("message"));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                KLog.json("" + body);
                finish();
            }
        }
    };


}
