/*
 * Presents a friend request for the friend in the intent extra "friend" and sends the user's
 * answer to the server. OK calls handerUser with true and Cancel with false; both show the loading
 * dialog and share the callback mHanderRequest. A 200 reply closes the activity, and any other
 * status shows the server's "message" text as a toast.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.bean.Friend;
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

public class HanderRequestDialog extends BaseActivity {

    private Context mContext;
    private TextView UserName;
    private TextView UserId;
    public CircleImageView userImage;
    private Friend mFriend;
    private Button mBtnOK;
    private Button mBtnCancel;
    /**
     * Shown when either button is pressed and dismissed first in both callback paths.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    public void initUI() {
        setContentView(R.layout.dialog_hander_request);
        userImage = (CircleImageView) findViewById(R.id.iv_user_image);
        UserName = (TextView) findViewById(R.id.tv_user_name);
        UserId = (TextView) findViewById(R.id.tv_user_id);

        mBtnOK = (Button) findViewById(R.id.btn_ok);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
    }


    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new LoadingDialog(mContext, R.style.loading_dialog);
        mFriend = (Friend) getIntent().getSerializableExtra("friend");
        if (mFriend != null) {
            UserName.setText(mFriend.getFname());
            UserId.setText("用户ID:" + mFriend.getFid());

            ImageLoader.getInstance().displayImage(mFriend.getFpic(), userImage, options);
        }
    }

    @Override
    public void initListener() {
        mBtnOK.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        // Both cases read mFriend.getFid(), so the activity must be started with a "friend" extra
        // before a button is pressed.
        switch (view.getId()) {
            // Cancel still calls the server, passing false as the answer, rather than just
            // closing.
            case R.id.btn_cancel:
                mLoadingDialog.show();
                OkHttpUtils.handerUser(mFriend.getFid(), false, mHanderRequest);
                break;
            case R.id.btn_ok:
                mLoadingDialog.show();
                OkHttpUtils.handerUser(mFriend.getFid(), true, mHanderRequest);
                break;
        }
    }


    Callback mHanderRequest = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            mLoadingDialog.dismiss();
            String error = request.body().toString();
            KLog.e(error);
            // Any transport failure is reported with the generic network-not-connected text.
            ToastUtils.showTextToast(mContext, getString(R.string.network_not_connected));
        }

        @Override
        public void onResponse(Response response) throws IOException {
            mLoadingDialog.dismiss();
            int response_code = response.code();
            // The body is read once here, before the status check, because an OkHttp response body
            // can be consumed only once.
            final String result = response.body().string();

            // For example a 400 reply with a JSON "message" shows that message; a body that isn't
            // JSON falls back to the HTTP reason phrase from response.message().
            if (response_code != 200) {
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    // The toast is posted to the UI thread because the callback may run off the
                    // main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showTextToast(getApplicationContext(), jsonObject.optString("message"));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showTextToast(getApplicationContext(), response.message());
                }
            } else {
                KLog.json("" + result);
                // Success closes the dialog with no toast; the body is only logged.
                HanderRequestDialog.this.finish();
            }
        }
    };
}
