/*
 * Shows the stored profile and routes taps: each row opens its editor screen, the logout row asks
 * for confirmation, and the avatar row opens the system picture picker. onResume reloads every
 * field from AppConfig, so values changed in an editor appear on return. A picked picture is
 * copied into the cache folder, the loading dialog is shown, and OkHttpUtils uploads it; on a 200
 * reply the returned head-pic-url becomes the stored avatar. Both upload callbacks dismiss the
 * loading dialog.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.api.AppManager;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.utils.Constans;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.lanriren.android.xwatch.view.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料: the stored profile; each row opens its editor, the avatar row uploads a picked picture.
 */
public class UserInfoActivity extends BaseActivity {
    private ImageView mAvatar;
    private TextView mNickName;
    private TextView mGender;
    private TextView mHeight;
    private TextView mWeight;
    private TextView mBirthday;
    private LoadingDialog mLoadingDialog;
    private Context mContext;
    /**
     * Every id here must exist in activity_user_info; a missing one makes findViewById return
     * null, and initListener then throws NullPointerException.
     */
    private static final int[] CLICKABLE = {R.id.iv_back, R.id.ll_avatar, R.id.ll_nick_name, R.id.ll_gender,
            R.id.ll_height, R.id.ll_weight, R.id.ll_birthday, R.id.ll_feedback, R.id.tv_login_out};

    @Override
    public void initUI() {
        setContentView(R.layout.activity_user_info);
        mAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mNickName = (TextView) findViewById(R.id.tv_nick_name);
        mGender = (TextView) findViewById(R.id.tv_gender);
        mHeight = (TextView) findViewById(R.id.tv_height);
        mWeight = (TextView) findViewById(R.id.tv_weight);
        mBirthday = (TextView) findViewById(R.id.tv_birthday);
    }

    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new LoadingDialog(mContext, R.style.loading_dialog);
    }

    @Override
    public void initListener() {
        for (int id : CLICKABLE) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // options is the display configuration inherited through BaseActivity.
        ImageLoader.getInstance().displayImage(AppConfig.getAvatar(), mAvatar, options);
        mNickName.setText(AppConfig.getNickName());
        // Gender 0 shows male; any other value shows female.
        mGender.setText(AppConfig.getGender() == 0 ? R.string.male : R.string.female);
        // Height is shown as stored. The weight line below divides grams by 1000 with integer
        // division, so 72800 shows as 72, and a non-numeric stored weight throws
        // NumberFormatException.
        mHeight.setText(AppConfig.getHeight());
        // Weight is kept in grams.
        mWeight.setText(String.valueOf(Integer.parseInt(AppConfig.getWeight()) / 1000));
        mBirthday.setText(AppConfig.getBirthday());
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_avatar:
                Intent pick = new Intent(Intent.ACTION_PICK, null);
                pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Constans.IMAGE_UNSPECIFIED);
                // The chosen picture comes back in onActivityResult under the PHOTOZOOM request
                // code.
                startActivityForResult(pick, Constans.PHOTOZOOM);
                break;
            case R.id.ll_nick_name:
                UIHelper.showUserNameEdit(mContext);
                break;
            case R.id.ll_gender:
                UIHelper.showSetGender(mContext, 1);
                break;
            case R.id.ll_height:
                UIHelper.showSetHeight(mContext, 1);
                break;
            case R.id.ll_weight:
                UIHelper.showSetWeight(mContext, 1);
                break;
            case R.id.ll_birthday:
                UIHelper.showSetBirthday(mContext, 1);
                break;
            case R.id.ll_feedback:
                UIHelper.showOption(mContext);
                break;
            case R.id.tv_login_out:
                showLoginOutDialog();
                break;
        }
    }

    /**
     * Reuses the update dialog layout with logout text. Confirming dismisses the dialog first,
     * clears the login in AppConfig, asks AppManager to finish all activities, and then opens the
     * login screen.
     */
    private void showLoginOutDialog() {
        final Dialog dialog = new Dialog(this, R.style.TransparenceTheme);
        dialog.setContentView(R.layout.dialog_login_out);
        ((TextView) dialog.findViewById(R.id.tv_update_content)).setText(R.string.login_out_ask);
        Button ok = (Button) dialog.findViewById(R.id.btn_loginout);
        ok.setText(R.string.login_out);
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            AppConfig.logout();
            AppManager.getAppManager().finishAllActivity();
            UIHelper.showLogin(mContext);
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK and is ignored, so no upload
        // starts.
        if (requestCode == Constans.PHOTOZOOM && resultCode == RESULT_OK) {
            // The file has a fixed name in the cache folder, so each pick overwrites the previous
            // copy.
            File file = new File(getCacheDir(), Constans.IMAGE_HEAD);
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // Copies 8 KB at a time until read returns -1 at the end of the picture.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy returns before the loading dialog or the upload, leaving the
                // avatar unchanged.
                return;
            }
            mLoadingDialog.show();
            OkHttpUtils.uploadImage(file, mUploadHandler);
        }
    }

    /**
     * OkHttp calls these on its own worker thread, so view and AppConfig updates are posted with
     * runOnUiThread.
     */
    Callback mUploadHandler = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            // A network failure only hides the loading dialog; no message is shown.
            mLoadingDialog.dismiss();
        }

        @Override
        public void onResponse(Response response) throws IOException {
            mLoadingDialog.dismiss();
            final int code = response.code();
            // The body can be read only once, so it is read here into a string before the JSON is
            // parsed.
            String back = response.body().string();
            try {
                // A body that is not JSON ends in the catch below: no toast is shown and the
                // avatar does not change.
                final JSONObject json = new JSONObject(back);
                runOnUiThread(() -> {
                    if (code != 200) {
                        // If the reply has no message field, optString returns an empty string and
                        // an empty toast is shown.
                        ToastUtils.showTextToast(mContext, json.optString("message"));
                    } else {
                        AppConfig.setAvatar(json.optString("head-pic-url"));
                        ImageLoader.getInstance().displayImage(AppConfig.getAvatar(), mAvatar, options);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
