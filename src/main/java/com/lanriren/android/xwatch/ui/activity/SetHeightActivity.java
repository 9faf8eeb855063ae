/*
 * Lets the user pick a height from a scrolling picker and saves it through AppConfig as a
 * centimetre string, then either opens the weight screen or sends the profile update.
 * mSelectNumber carries the picker value rather than centimetres, so values read from storage have
 * 100 subtracted and saved values have 100 added. initUI also reads the stored gender, which
 * initData uses only to choose a default when no height is stored. The update reply goes to
 * mUpdateInfoHandler, which shows the server's message on failure or closes the screen on HTTP
 * 200.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dpizarro.uipicker.library.picker.PickerUI;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.utils.MyLog;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.lanriren.android.xwatch.view.LoadingDialog;
import com.socks.library.KLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetHeightActivity extends BaseActivity {
    private static final String TAG = "SetHeightActivity";
    private ImageView mBack;
    private PickerUI mHeightMPickerView;
    /**
     * The stored gender, read in initUI. A value of 0 gives a default of 170 cm; any other value
     * gives 160 cm.
     */
    private int mSelectGender = 0;
    /**
     * The chosen picker value. It starts as the preset from initData and changes only when an item
     * is clicked.
     */
    private String mSelectNumber = "";
    private Context mContext;
    private TextView mHeightNext;
    private TextView mMetreLabel;
    private TextView mTitle;
    private TextView mCanle;
    private TextView mTitleTop;
    /**
     * Read from the "flag" extra, with 0 when absent. A value of 0 shows ll_setting_next with
     * mTitleTop; any other value shows ll_setting_height with mTitle.
     */
    private int flag = 0;
    private LinearLayout ll_setting_next;
    private RelativeLayout ll_setting_height;
    private LoadingDialog mLoadingDialog;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_set_height);
        mSelectGender = AppConfig.getGender();
        mBack = (ImageView) findViewById(R.id.iv_back);
        mMetreLabel = (TextView) findViewById(R.id.tv_m);
        mHeightNext = (TextView) findViewById(R.id.tv_height_next);
        mHeightMPickerView = (PickerUI) findViewById(R.id.picker_view);
        mTitleTop = (TextView) findViewById(R.id.tv_title_top);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mCanle = (TextView) findViewById(R.id.tv_canle);
        ll_setting_next = (LinearLayout) findViewById(R.id.ll_setting_next);
        ll_setting_height = (RelativeLayout) findViewById(R.id.ll_setting_height);
        flag = getIntent().getIntExtra("flag", 0);
        if (flag == 0) {
            mTitleTop.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.INVISIBLE);
            ll_setting_next.setVisibility(View.VISIBLE);
            ll_setting_height.setVisibility(View.GONE);
        } else {
            mTitleTop.setVisibility(View.INVISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            ll_setting_next.setVisibility(View.GONE);
            ll_setting_height.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new LoadingDialog(mContext, R.style.loading_dialog);
        // picker values are the height in cm minus 100
        List<String> mListCm = new ArrayList<>();
        // 89 entries from 10 to 98, so index = value − 10 = height − 110, covering 110 to 198 cm.
        for (int i = 10; i < 99; i++) {
            mListCm.add(String.valueOf(i));
        }
        mHeightMPickerView.setItems(this, mListCm);
        if (AppConfig.getHeight().equals("")) {
            // With gender 0 the default is "70" at index 60, which is 170 cm; otherwise it is "60"
            // at index 50, which is 160 cm.
            if (mSelectGender == 0) {
                mSelectNumber = "70";
                mHeightMPickerView.slide(60);
            } else {
                mSelectNumber = "60";
                mHeightMPickerView.slide(50);
            }
        } else {
            // A stored "175" gives mSelectNumber "75" and index 65. The index lies inside the list
            // only for stored heights from 110 to 198.
            int height = Integer.parseInt(AppConfig.getHeight());
            mSelectNumber = String.valueOf(height - 100);
            mHeightMPickerView.slide(height - 110);
        }
        mHeightMPickerView.setOnClickItemPickerUIListener(new PickerUI.PickerUIItemClickListener() {
            @Override
            public void onItemClickPickerUI(int which, int position, String valueResult) {
                mSelectNumber = valueResult;
            }
        });
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        mHeightNext.setOnClickListener(this);
        mCanle.setOnClickListener(this);
        findViewById(R.id.tv_target_next).setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_canle:
                finish();
                break;
            case R.id.tv_target_next:
                // Converts back to centimetres ("75" becomes "175"), saves, then sends the update
                // with mUpdateInfoHandler.
                AppConfig.setHeight(String.valueOf(Integer.parseInt(mSelectNumber) + 100));
                OkHttpUtils.updateInfo(mUpdateInfoHandler);
                break;
            case R.id.tv_height_next:
                // Saves the centimetre value locally only and opens the weight screen, passing 0
                // as the second argument.
                AppConfig.setHeight(String.valueOf(Integer.parseInt(mSelectNumber) + 100));
                UIHelper.showSetWeight(mContext, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the updateInfo reply. The toast is posted with runOnUiThread so that it runs on the
     * main thread, whichever thread delivers the reply.
     */
    Callback mUpdateInfoHandler = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            mLoadingDialog.dismiss();
            MyLog.e("更新失败", "" + request.body().toString());
        }

        @Override
        public void onResponse(Response response) throws IOException {
            mLoadingDialog.dismiss();
            int response_code = response.code();
            String back = "";
            // A body can be read only once, so its text is kept in back for both branches.
            back = response.body().string();
            // Any status other than 200 counts as failure, and the JSON body's "message" is shown,
            // or "" if that field is missing. A body that is not JSON only prints a stack trace.
            // On 200 the body is logged and the screen closes.
            if (response_code != 200) {
                JSONObject json = null;
                try {
                    json = new JSONObject(back);
                    final JSONObject finalJson = json;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showTextToast(getApplicationContext(), finalJson.optString("message"));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                KLog.json("" + back);
                finish();
            }
        }
    };
}
