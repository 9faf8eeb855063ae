/*
 * Shows a friend's profile from the intent extra "friend" and fetches that friend's totals for
 * today from the server. initData fills the name, ID, gender icon and photo from the Friend object
 * and, when a network is available, sends the stats request behind a loading dialog. The callback
 * mGetFriendInfoHandler dismisses the dialog and writes distance, time, steps and calories into
 * the views that initUI bound, so initUI must have run first.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.bean.Friend;
import com.lanriren.android.xwatch.http.NetworkUtil;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.lanriren.android.xwatch.view.CircleImageView;
import com.lanriren.android.xwatch.view.LoadingDialog;
import com.socks.library.KLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoActivity extends BaseActivity {

    private ImageView mBack;
    private Context mContext;
    private TextView mFriendName;
    private TextView mFriendId;
    private TextView mStep;
    private TextView mCal;
    private TextView mKm;
    private TextView mTime;
    /**
     * Null when the extra is absent; then no field is filled and no request is sent.
     */
    private Friend mFriend;
    private LoadingDialog mLoadingDialog;
    private CircleImageView mUserLogo;
    private ImageView mFriendGender;
    private ImageLoader imageLoader;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_friend_info);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mFriendName = (TextView) findViewById(R.id.tv_name);
        mFriendId = (TextView) findViewById(R.id.tv_id);
        mFriendGender = (ImageView) findViewById(R.id.tv_gender);
        mStep = (TextView) findViewById(R.id.tv_step);
        mCal = (TextView) findViewById(R.id.tv_cal);
        mKm = (TextView) findViewById(R.id.tv_km);
        mTime = (TextView) findViewById(R.id.tv_min);
        mUserLogo = (CircleImageView) findViewById(R.id.iv_user_logo);
    }

    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new LoadingDialog(mContext, R.style.loading_dialog);
        imageLoader = ImageLoader.getInstance();
        mFriend = (Friend) getIntent().getSerializableExtra("friend");
        if (mFriend != null) {
            mFriendName.setText(mFriend.getFname());
            mFriendId.setText("ID：" + mFriend.getFid());

            // A gender of 0 picks the male icon; any other value, such as 1 or 2, picks the female
            // icon.
            mFriendGender.setImageResource(mFriend.getFgender() == 0 ? R.drawable.sidebar_ic_man : R.drawable.sidebar_ic_woman);

            // Offline, only a toast is shown and the four stat views keep their layout text, while
            // the profile fields and photo are still filled.
            if (NetworkUtil.isNetworkConnected(mContext)) {
                mLoadingDialog.show();
                OkHttpUtils.getFriendInfoStep(mFriend.getFid(), mGetFriendInfoHandler);
            } else {
                ToastUtils.showTextToast(mContext, getString(R.string.network_not_connected));
            }

            // The photo loads whether or not the stats request was sent, using display options
            // from the base class.
            imageLoader.displayImage(mFriend.getFpic(), mUserLogo, options);
        }
    }


    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Both paths dismiss the loading dialog before doing anything else.
     */
    Callback mGetFriendInfoHandler = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            mLoadingDialog.dismiss();
            String error = request.body().toString();
            mLoadingDialog.dismiss();
            try {
                // Reads a "message" field if the text parses as JSON; otherwise the generic
                // network-not-connected text is shown.
                JSONObject jsonObject = new JSONObject(error);
                ToastUtils.showTextToast(mContext, jsonObject.optString("message"));
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                ToastUtils.showTextToast(mContext, getString(R.string.network_not_connected));
            }
        }

        @Override
        public void onResponse(Response response) throws IOException {
            mLoadingDialog.dismiss();
            String result = response.body().string();
            KLog.json(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getJSONObject throws when "today-stat" is missing, which lands in the catch
                // below and leaves the views unchanged.
                final JSONObject todayJson = jsonObject.getJSONObject("today-stat");

                // The callback may run off the main thread, so view updates are posted here;
                // todayJson is final so the Runnable can capture it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // optInt gives 0 for a missing key and truncates fractions, so
                        // {"mile":2.7,"time":1} shows "2  km", "1  h", "0" plus the step label,
                        // and "0  cal".
                        mKm.setText(todayJson.optInt("mile") + "  km");
                        mTime.setText(todayJson.optInt("time") + "  h");
                        mStep.setText(todayJson.optInt("count") + " " + getResources().getString(R.string.step));
                        mCal.setText(todayJson.optInt("calorie") + "  cal");
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
