/*
 * Edits the nickname. initData fills the field from AppConfig. Save stores the trimmed text in
 * AppConfig and then calls OkHttpUtils.updateInfo, which receives only the callback. The local
 * change stays even if the request fails. The screen closes only on a 200 reply; a non-200 reply
 * shows the server's message, and a failure just hides the loading dialog.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.lanriren.android.xwatch.view.LoadingDialog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称: saved locally, then sent with the profile to the cloud; closes on success.
 */
public class UserNameEditActivity extends BaseActivity {
    private ImageView mBack;
    private TextView mSave;
    private EditText mNickName;
    private LoadingDialog mLoadingDialog;
    private Context mContext;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_user_name_edit);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mSave = (TextView) findViewById(R.id.tv_save);
        mNickName = (EditText) findViewById(R.id.et_nick_name);
    }

    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new LoadingDialog(mContext, R.style.loading_dialog);
        mNickName.setText(AppConfig.getNickName());
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        mSave.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                // The text is trimmed but not otherwise checked, so an empty or whitespace-only
                // entry is saved as an empty nickname.
                AppConfig.setNickName(mNickName.getText().toString().trim());
                mLoadingDialog.show();
                OkHttpUtils.updateInfo(mUpdateInfoHandler);
                break;
        }
    }

    /**
     * Runs on OkHttp's worker thread, so the toast is posted with runOnUiThread.
     */
    Callback mUpdateInfoHandler = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            // The screen stays open, so Save can be tapped again.
            mLoadingDialog.dismiss();
        }

        @Override
        public void onResponse(Response response) throws IOException {
            mLoadingDialog.dismiss();
            // The body is read once into a string; a non-JSON error body only prints a stack
            // trace.
            String back = response.body().string();
            if (response.code() != 200) {
                try {
                    final String message = new JSONObject(back).optString("message");
                    runOnUiThread(() -> ToastUtils.showTextToast(mContext, message));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Closes on 200. A screen that reloads from AppConfig on resume, such as
                // UserInfoActivity, then shows the new name.
                finish();
            }
        }
    };
}
