/*
 * Lets the user choose between two gender images, keeps the choice in gender as 0 or 1, and saves
 * it through AppConfig before either opening the height screen or sending the profile update.
 * initUI chooses the shown button bar from the "flag" extra, and initData preselects an image from
 * the stored UserInfo. processClick keeps gender and the two images' selected state in step. The
 * update reply goes to mUpdateInfoHandler, which shows the server's message on failure or closes
 * the screen on HTTP 200.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.bean.UserInfo;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.utils.MyLog;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.lanriren.android.xwatch.view.LoadingDialog;
import com.socks.library.KLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetGenderActivity extends BaseActivity {
    private static final String TAG = "SetGenderActivity";
    private TextView mGenderNext;
    private ImageView mWoman;
    private ImageView mMan;
    private Context mContext;
    private ImageView mBack;
    private UserInfo userInfo;
    /**
     * The value saved by either save button. It always matches the selected image: 0 for mMan, 1
     * for mWoman.
     */
    private int gender = 0;
    private TextView mTitle;
    private TextView mCanle;
    private TextView mTitleTop;
    /**
     * Read from the "flag" extra, with 0 when absent. A value of 0 shows ll_setting_next with
     * mTitleTop; any other value shows ll_setting_gender with mTitle.
     */
    private int flag = 0;
    private LoadingDialog mLoadingDialog;
    private LinearLayout ll_setting_next;
    private RelativeLayout ll_setting_gender;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_set_gender);
        mGenderNext = (TextView) findViewById(R.id.iv_gender_next);
        mMan = (ImageView) findViewById(R.id.iv_gender_man);
        mWoman = (ImageView) findViewById(R.id.iv_gender_woan);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mTitleTop = (TextView) findViewById(R.id.tv_title_top);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mCanle = (TextView) findViewById(R.id.tv_canle);
        ll_setting_next = (LinearLayout) findViewById(R.id.ll_setting_next);
        ll_setting_gender = (RelativeLayout) findViewById(R.id.ll_setting_gender);
        flag = getIntent().getIntExtra("flag", 0);
        if (flag == 0) {
            mTitleTop.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.INVISIBLE);
            ll_setting_next.setVisibility(View.VISIBLE);
            ll_setting_gender.setVisibility(View.GONE);
        } else {
            mTitleTop.setVisibility(View.INVISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            ll_setting_next.setVisibility(View.GONE);
            ll_setting_gender.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new LoadingDialog(mContext, R.style.loading_dialog);
        // mMan is selected first so that without a stored UserInfo the default is 0. A stored
        // UserInfo then overrides this, and any gender other than 0 selects mWoman.
        mMan.setSelected(true);
        mMan.requestFocus();
        //获取userInfo
        userInfo = AppConfig.getUserInfo();
        //根据男女选择gender 0 ---> 男 1--->女
        if (userInfo != null) {
            if (userInfo.getGender() == 0) {
                mMan.setSelected(true);
                mWoman.setSelected(false);
            } else {
                mWoman.setSelected(true);
                mMan.setSelected(false);
            }
        }
        // gender is taken from the selection state rather than from userInfo, so both paths above
        // leave the field and the images in agreement.
        if (mMan.isSelected()) {
            gender = 0;
        } else {
            gender = 1;
        }
    }

    @Override
    public void initListener() {
        mGenderNext.setOnClickListener(this);
        mMan.setOnClickListener(this);
        mWoman.setOnClickListener(this);
        mBack.setOnClickListener(this);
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
            // Saves locally, then sends the update with mUpdateInfoHandler. The screen stays open
            // until the reply arrives.
            case R.id.tv_target_next:
                AppConfig.setGender(gender);
                OkHttpUtils.updateInfo(mUpdateInfoHandler);
                break;
            case R.id.iv_gender_man:
                // Each image click sets gender and sets both images' selected state, so exactly
                // one image shows as chosen.
                gender = 0;
                mMan.setSelected(true);
                mWoman.setSelected(false);
                mMan.requestFocus();
                break;
            case R.id.iv_gender_woan:
                gender = 1;
                mWoman.setSelected(true);
                mMan.setSelected(false);
                mWoman.requestFocus();
                break;
            case R.id.iv_gender_next:
                // Saves locally only and opens the height screen, passing 0 as the second
                // argument.
                AppConfig.setGender(gender);
                UIHelper.showSetHeight(mContext, 0);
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
