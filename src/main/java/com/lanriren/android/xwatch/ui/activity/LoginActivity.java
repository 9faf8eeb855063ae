/*
 * Signs a user in with a phone number or email and password, or through WeChat authorization, then
 * loads the user's goals before opening the next screen. checkLogin validates the fields and sends
 * the password through MD5Util.MD5; a 200 reply is stored through AppConfig and chained into the
 * goals request. For WeChat, LoginWX sends an auth request, and onResume later asks the server
 * whether the stored openid has an account, then either logs in through the same login callback or
 * registers and opens gender setup. On success the loading dialog stays up across the chained
 * requests until the last callback dismisses it.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanriren.android.xwatch.AppContext;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.bean.Goals;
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
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;

public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    private EditText mPhone;
    private EditText mPassWord;
    private TextView mLogin;
    private TextView mRegister;
    private Context mContext;
    /**
     * Error bar shown by showMsg and hidden again when its fade ends.
     */
    private LinearLayout mLinearLayoutError;
    private TextView mErrorMsg;
    private TextView mFindPass;
    private TextView mFpLogin;
    private LinearLayout ll_login_text_pass_tv;
    private LoadingDialog mLoadingDialog;
    /**
     * Created in initData so the click handler can check whether the app is installed, and created
     * again in LoginWX with the last argument false.
     */
    public IWXAPI wxApi;


    @Override
    public void initUI() {
        setContentView(R.layout.activity_login);
        mPhone = (EditText) findViewById(R.id.et_phone_or_email);
        mPassWord = (EditText) findViewById(R.id.et_password);
        mLogin = (TextView) findViewById(R.id.tv_login);
        mRegister = (TextView) findViewById(R.id.tv_register);
        mLinearLayoutError = (LinearLayout) findViewById(R.id.linearLayout_error);
        mErrorMsg = (TextView) findViewById(R.id.tv_error_msg);
        mFindPass = (TextView) findViewById(R.id.tv_text_pass);
        mFpLogin = (TextView) findViewById(R.id.tv_fp_login);
        ll_login_text_pass_tv = (LinearLayout) findViewById(R.id.ll_login_text_pass_tv);

        Observable.just("aaaaaa").subscribe(new Action1<String>() {
            @Override
            public void call(String s) {

            }
        });
    }


    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new LoadingDialog(mContext, R.style.loading_dialog);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void initListener() {
        mRegister.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mFindPass.setOnClickListener(this);
        ll_login_text_pass_tv.setOnClickListener(this);
        mFpLogin.setOnClickListener(this);
    }


    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.ll_login_text_pass_tv:
            case R.id.tv_text_pass:
                UIHelper.showForgetPass(mContext);
                break;
            case R.id.tv_login:
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    // Passes the raw field text; checkLogin does all validation.
                    checkLogin(mPhone.getText().toString(), mPassWord.getText().toString());
                } else {
                    ToastUtils.showTextToast(mContext, mContext.getString(R.string.network_not_connected));
                }
                break;
            case R.id.tv_register:
                UIHelper.showRegister(mContext);
                break;
            case R.id.tv_fp_login:
                // Without the app installed only a toast appears and no loading dialog is shown.
                if (wxApi.isWXAppInstalled()) {
                    mLoadingDialog.show();
                    LoginWX();
                } else {
                    ToastUtils.showTextToast(mContext, mContext.getString(R.string.not_install_weChat));
                }
                break;
        }
    }

    /**
     * Only sends a SendAuth request for the user-info scope; the follow-up happens in onResume
     * once AppContext.is_wx_login is set and an openid is stored.
     */
    public void LoginWX() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";

        wxApi.sendReq(req);
    }

    public void checkLogin(String str_phone, String str_pass) {
        if (!"".equals(str_phone)) {
            if (StringUtils.isMobileNum(str_phone) || StringUtils.isEmail(str_phone)) {
                if (!"".equals(str_pass)) {
                    if (NetworkUtil.isNetworkConnected(mContext)) {
                        mLoadingDialog.show();
                        // The account already passed isMobileNum or isEmail; the "@" only decides
                        // which login argument carries it.
                        if (str_phone.contains("@")) {
                            OkHttpUtils.login("", str_phone, MD5Util.MD5(str_pass), mLoginHandler);
                        } else {
                            OkHttpUtils.login(str_phone, "", MD5Util.MD5(str_pass), mLoginHandler);
                        }
                    } else {
                        ToastUtils.showTextToast(mContext, getString(R.string.network_not_connected));
                    }
                } else {
                    showMsg(mContext.getString(R.string.login_prompt_pass_null));
                }
            } else {
                showMsg(mContext.getString(R.string.register_prompt_phone_format));
            }
        } else {
            showMsg(mContext.getString(R.string.login_prompt_phone_null));
        }
    }

    /**
     * Posts to the UI thread so the network callbacks can call it directly.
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

    public void showAnimation(View view) {
        // Fades from full to 30% opacity over 2000 ms, after which the end callback hides the bar.
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.3f);
        aa.setDuration(2000);
        view.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mLinearLayoutError.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shared by password login and by WeChat login for an existing account.
     */
    Callback mLoginHandler = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            mLoadingDialog.dismiss();
        }

        @Override
        public void onResponse(Response response) throws IOException {

            int response_code = response.code();
            final String result = response.body().string();

            if (response_code != 200) {
                // The dialog is dismissed only on error; on success it stays up until the goals
                // request finishes.
                mLoadingDialog.dismiss();
                JSONObject jsonObject = null;
                try {
                    // A body that isn't JSON is only logged, so no message reaches the user.
                    jsonObject = new JSONObject(result);
                    showMsg(jsonObject.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                KLog.json("" + result);
                UserInfo userInfo = ParamJson.paramJsonUserInfo(result);
                // Stores the MD5 of whatever is in the password field; the WeChat path does not
                // require that field, so it may be empty.
                userInfo.setPassword(MD5Util.MD5(mPassWord.getText().toString()));
                AppConfig.setLogin(true);
                AppConfig.setUserInfo(userInfo);
                // The next screen opens only from this chained request's callback.
                OkHttpUtils.getGoals(mGoalsHandler);
            }
        }
    };


    /**
     * Last step of a successful login: stores the step and weight targets, closes this screen, and
     * opens the help walkthrough the first time or the main screen after that.
     */
    Callback mGoalsHandler = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            mLoadingDialog.dismiss();

        }

        @Override
        public void onResponse(Response response) throws IOException {
            mLoadingDialog.dismiss();
            int response_code = response.code();
            String result = response.body().string();

            if (response_code != 200) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    showMsg(jsonObject.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                KLog.json("" + result);
                Goals jsonGoals = ParamJson.paramJsonGoals(result);
                AppConfig.setTarget(jsonGoals.getSteps());
                AppConfig.setWeightTarget(jsonGoals.getWeight());

                LoginActivity.this.finish();
                if (!AppConfig.getInitHelp()) {
                    // Help is started with flag 0, so reaching its last image marks help as seen
                    // and opens the main screen.
                    UIHelper.showHelp(LoginActivity.this.mContext,0);
                } else {
                    UIHelper.showMain(LoginActivity.this.mContext);
                }
            }
        }
    };

    /**
     * Asks whether the stored openid already belongs to an account; the "result" boolean selects
     * login or registration.
     */
    Callback mGetIsHasWxUser = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            mLoadingDialog.dismiss();
        }

        @Override
        public void onResponse(Response response) throws IOException {
            String result = response.body().string();
            KLog.json("" + result);
            // An empty body sends neither follow-up request.
            if (!"".equals(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optBoolean gives false when the key is missing or not a boolean, which
                    // routes to registration.
                    boolean is_wx_user = jsonObject.optBoolean("result");
                    if(is_wx_user){
                        OkHttpUtils.loginWX(AppConfig.getopenid(), mLoginHandler);
                    }else{
                        OkHttpUtils.registerWX(AppConfig.getopenid(), mWXRegisterHandler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * On a 200 reply with a body, saves the new user, marks the session as logged in and opens
     * gender setup with 0, without loading goals.
     */
    Callback mWXRegisterHandler = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            mLoadingDialog.dismiss();
        }

        @Override
        public void onResponse(Response response) throws IOException {
            mLoadingDialog.dismiss();
            String result = response.body().string();
            KLog.json("" + result);
            if (response.code() != 200) {
                try {
                    showMsg(new JSONObject(result).optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (!"".equals(result)) {
                UserInfo userInfo = ParamJson.paramJsonUserInfo(result);
                userInfo.setPassword(MD5Util.MD5(mPassWord.getText().toString()));
                AppConfig.setLogin(true);
                AppConfig.setUserInfo(userInfo);

                UIHelper.showSetGender(LoginActivity.this.mContext,0);
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        if (!AppContext.is_wx_login) return;  //如果微信登录标识为false，结束方法
        // Runs on every resume, so the account check repeats each time while the flag is true and
        // an openid is stored.
        if (!AppConfig.getopenid().equals("")) {
            OkHttpUtils.isHasWxUser(AppConfig.getopenid(), mGetIsHasWxUser);
        }
    }
}
