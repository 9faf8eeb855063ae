/*
 * Registers a new account by phone number or email address. Requesting a code checks the entered
 * address, picks the email or SMS endpoint depending on whether it contains "@", and on success
 * starts a 60-second countdown that blocks further requests. Registering checks the fields in a
 * fixed order and shows the first failed rule in an error bar that fades out. A valid form sends
 * the MD5 hash of the password, with the address placed in the phone or email slot. On success the
 * parsed user info is stored with the hashed password, the login flag is set and the gender setup
 * screen opens.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.bean.UserInfo;
import com.lanriren.android.xwatch.http.NetworkUtil;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.http.ParamJson;
import com.lanriren.android.xwatch.utils.MD5Util;
import com.lanriren.android.xwatch.utils.StringUtils;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.lanriren.android.xwatch.view.LoadingDialog;
import com.socks.library.KLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {

    private static final String TAG = "RegisterActivity";
    private EditText mPhoneOrEmailEt, mVerificationCode;
    private EditText mPassWord, mAgainPassword;
    private TextView mRegister, mGetCode, mErrorMsg, mUserPro;
    /**
     * ll_tv_get_code wraps the get-code button and is enabled or disabled together with it.
     */
    private LinearLayout mLinearLayoutError, ll_tv_get_code;
    private ImageView mBack;
    //上下文
    private Context mContext;
    //加载框
    private LoadingDialog mLoadingDialog;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_register);
        mPhoneOrEmailEt = (EditText) findViewById(R.id.et_phone_or_email);
        mVerificationCode = (EditText) findViewById(R.id.et_ver_code);

        mPassWord = (EditText) findViewById(R.id.et_password);
        mAgainPassword = (EditText) findViewById(R.id.et_pass_again);
        mRegister = (TextView) findViewById(R.id.tv_register);
        mGetCode = (TextView) findViewById(R.id.tv_get_code);
        mLinearLayoutError = (LinearLayout) findViewById(R.id.linearLayout_error);
        mErrorMsg = (TextView) findViewById(R.id.tv_error_msg);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mUserPro = (TextView) findViewById(R.id.tv_user_pro);
        ll_tv_get_code = (LinearLayout)findViewById(R.id.ll_tv_get_code);
    }

    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new LoadingDialog(mContext, R.style.loading_dialog);
    }

    @Override
    public void initListener() {
        mRegister.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
        mUserPro.setOnClickListener(this);
        ll_tv_get_code.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_code:
            // The code button and its surrounding layout share one handler, so tapping either one
            // sends a code.
            case R.id.ll_tv_get_code:
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    checkVerCode(mPhoneOrEmailEt.getText().toString());
                } else {
                    ToastUtils.showTextToast(mContext, mContext.getString(R.string.network_not_connected));
                }
                break;
            case R.id.tv_register:
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    checkRegister(mPhoneOrEmailEt.getText().toString(),
                            mVerificationCode.getText().toString(), mPassWord.getText().toString(),
                            mAgainPassword.getText().toString());
                } else {
                    ToastUtils.showTextToast(mContext, mContext.getString(R.string.network_not_connected));
                }
                break;
            case R.id.tv_user_pro:
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    //跳转用户协议界面
                    UIHelper.showUserProtocol(mContext);
                } else {
                    ToastUtils.showTextToast(mContext, mContext.getString(R.string.network_not_connected));
                }

                break;

        }

    }

    /**
     * 验证手机号，发送验证码
     */
    public void checkVerCode(String str_phone) {
        // getText().toString() gives an empty string, not null, for an empty field, so only ""
        // needs checking.
        if (!"".equals(str_phone)) {
            if (StringUtils.isMobileNum(str_phone)||StringUtils.isEmail(str_phone)) {

                // Any value that passed the checks and contains "@" is treated as an email; every
                // other value is treated as a phone number. No loading dialog is shown for this
                // request.
                if (str_phone.contains("@")){
                    OkHttpUtils.sendVerifyCodeEmail(str_phone,mGetCodeHandler);
                }else {
                    OkHttpUtils.sendVerifyCode(str_phone,mGetCodeHandler);
                }



            } else {
                showMsg(mContext.getString(R.string.register_prompt_phone_format));
            }
        } else {
            showMsg(mContext.getString(R.string.register_prompt_phone_null));
        }
    }

    /**
     * 验证信息，注册
     */
    public void checkRegister(String str_phone, String str_code, String str_pass, String str_again_pass) {
        // Only the first failing rule is reported, in this order: empty address, bad format, empty
        // code, empty password, empty confirmation, mismatch, length.
        if (!"".equals(str_phone)) {
            if (StringUtils.isMobileNum(str_phone)||StringUtils.isEmail(str_phone)) {
                if (!"".equals(str_code)) {
                    if (!"".equals(str_pass)) {
                        if (!"".equals(str_again_pass)) {
                            if (str_pass.equals(str_again_pass)) {
                                // Lengths 6 to 20 inclusive pass: "abc12" (5) is rejected, a
                                // 20-character password is accepted.
                                if (str_pass.length()>= 6 && str_pass.length()<= 20) {
                                    mLoadingDialog.show();

                                    // register takes the phone number first and the email second;
                                    // the unused slot is sent as an empty string.
                                    if (str_phone.contains("@")){
                                        OkHttpUtils.register("", str_phone, MD5Util.MD5(str_pass), str_code, mRegisterHandler);
                                    }else {
                                        OkHttpUtils.register(str_phone,"",  MD5Util.MD5(str_pass), str_code, mRegisterHandler);
                                    }

                                } else {
                                    showMsg(mContext.getString(R.string.register_prompt_pass_fromat));
                                }
                            } else {
                                showMsg(mContext.getString(R.string.register_prompt_again_pass_null));
                            }
                        } else {
                            showMsg(mContext.getString(R.string.register_prompt_again_pass));
                        }
                    } else {
                        showMsg(mContext.getString(R.string.register_prompt_pass_null));
                    }
                } else {
                    showMsg(mContext.getString(R.string.register_prompt_vercode_null));
                }
            } else {
                showMsg(mContext.getString(R.string.register_prompt_phone_format));
            }
        } else {
            showMsg(mContext.getString(R.string.register_prompt_phone_null));
        }
    }

    /**
     * Posts to the UI thread, so the network callbacks can call it from their own thread.
     */
    public void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLinearLayoutError.setVisibility(View.VISIBLE);
                mErrorMsg.setText(msg);
                showAnimation(mLinearLayoutError);
            }
        });


    }

    /**
     * Fades the view from full to 30% opacity over 2000 ms; when the fade ends the listener hides
     * mLinearLayoutError, whatever view was passed in.
     */
    public void showAnimation(View view) {
        AlphaAnimation aa = new AlphaAnimation(1f, 0.3f);
        aa.setDuration(2000);
        view.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLinearLayoutError.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    //回调
    Callback mGetCodeHandler = new Callback() {
        // No dialog is shown for code requests, so a failure only shows a toast.
        @Override
        public void onFailure(Request request, IOException e) {
            String error = request.body().toString();
            KLog.e("错误：" + error);
            ToastUtils.showTextToast(mContext, mContext.getString(R.string.network_not_connected));
        }

        @Override
        public void onResponse(Response response) throws IOException {
            int response_code = response.code();
            final String body = response.body().string();
            // For a non-200 status the server's "message" field goes to the error bar; a body that
            // is not JSON is only logged, and the user sees nothing.
            if (response_code != 200) {
                try {
                    JSONObject json = new JSONObject(body);
                    showMsg(json.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                KLog.json("返回数据：" + body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.register_net_code_success), Toast.LENGTH_SHORT).show();
                        // A new 60 000 ms timer that ticks every 1000 ms starts on each successful
                        // send; the button stays disabled until it finishes.
                        new MyCount(60000, 1000).start();
                    }
                });
            }
        }
    };

    //注册回调
    Callback mRegisterHandler = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            mLoadingDialog.dismiss();
            ToastUtils.showTextToast(mContext, mContext.getString(R.string.network_not_connected));
        }

        @Override
        public void onResponse(Response response) throws IOException {
            // The dialog shown in checkRegister is dismissed before the status is checked, so it
            // closes on both success and error.
            mLoadingDialog.dismiss();
            int response_code = response.code();
            String body = response.body().string();
            if (response_code != 200) {
                try {
                    JSONObject json = new JSONObject(body);
                    showMsg(json.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                KLog.json("" + body);

                //解析用户信息
                UserInfo userInfo = ParamJson.paramJsonUserInfo(body);
                // The password is hashed again from the field, the same way as the value that was
                // sent, so the stored user info holds the hash, not the plain text.
                userInfo.setPassword(MD5Util.MD5(mPassWord.getText().toString()));
                //存储用户信息
                AppConfig.setLogin(true);
                AppConfig.setUserInfo(userInfo);

                UIHelper.showSetGender(mContext, 0);
            }
        }
    };

    /**
     * Countdown for resending a code: it disables both code controls on every tick and enables
     * them again when it finishes.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mGetCode.setText(mContext.getString(R.string.register_get_ver_code));
            mGetCode.setClickable(true);
            ll_tv_get_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are shown using integer division: 45 000 ms left shows "45", and 44
            // 999 ms shows "44", followed by the resend suffix.
            mGetCode.setText((millisUntilFinished / 1000) + mContext.getString(R.string.code_reset_send));
            mGetCode.setClickable(false);
            ll_tv_get_code.setClickable(false);
        }
    }
}
