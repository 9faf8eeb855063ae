/*
 * Splash activity that fades in its layout, records the screen size and then decides where the
 * user goes. When the fade ends, redirectTo checks network and saved login state. Offline, it
 * opens the main screen for a saved login or the login screen otherwise. Online with a saved
 * login, it re-logs in silently, then requests the goals and stores the step and weight targets
 * before opening the main screen. Each path finishes this activity so the splash is not left on
 * the back stack.
 */
package com.lanriren.android.xwatch;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.bean.Goals;
import com.lanriren.android.xwatch.http.NetworkUtil;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.http.ParamJson;
import com.lanriren.android.xwatch.utils.Constans;
import com.lanriren.android.xwatch.utils.MyLog;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.socks.library.KLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面，功能为获取应用所需信息、静默方式进行账号登录等
 */
public class AppStart extends BaseActivity {
	private Context mContext;
	private LinearLayout mLinearlayoutMain;

	@Override
	public void initUI() {
		View view = View.inflate(this, R.layout.activity_start, null);
		setContentView(view);

		mLinearlayoutMain=(LinearLayout) view.findViewById(R.id.linearLayout_mian);

		// Stored in shared static fields so other screens can read the display size without
		// querying the window themselves.
		Constans.PHONE_SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		Constans.PHONE_SCREEN_HEIGHT = getWindowManager().getDefaultDisplay().getHeight();

		// Fades from 30% to full opacity over 2000 ms; navigation starts only in onAnimationEnd,
		// so the splash shows for at least that long.
		AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);
		fadeIn.setDuration(2000);
		view.startAnimation(fadeIn);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				redirectTo();
			}
		});
	}
	/**
	 * 获取屏幕像素
	 */
	@Override
	public void initData() {
		// redirectTo and both callbacks read mContext, so it must be assigned before the fade
		// ends.
		mContext=this;
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		KLog.e( "宽度+" + width + " ---  高度  " + height);
	}

	@Override
	public void initListener() {
		mLinearlayoutMain.setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {

	}

	/**
	 * 有微信openid时用微信登录，否则用邮箱或手机号加密码登录
	 */
	public void initLogin() {
		// An empty openid selects credential login: email when it is non-null and non-empty,
		// otherwise mobile, with the unused identifier sent as an empty string.
		if (AppConfig.getopenid().equals("")) {
			if (AppConfig.getUserInfo().getEmail() != null && !AppConfig.getUserInfo().getEmail().equals("")) {
				OkHttpUtils.login("", AppConfig.getUserInfo().getEmail(), AppConfig.getUserInfo().getPassword(), mLoginHandler);
			} else {
				// Appending an empty string turns a null mobile into the text "null" for the log.
				KLog.e("手机号：", AppConfig.getUserInfo().getMobile() + "");
				OkHttpUtils.login(AppConfig.getUserInfo().getMobile(), "", AppConfig.getUserInfo().getPassword(), mLoginHandler);
			}
		} else {
			OkHttpUtils.loginWX(AppConfig.getopenid(), mLoginHandler);
		}
	}

	/**
	 * 登录完成后请求goals数据
	 */
	Callback mLoginHandler =new Callback(){
		// Network failure opens the main screen, as the offline start with a saved login does.
		@Override
		public void onFailure(Request request, IOException e) {
			UIHelper.showMain(mContext);
			finish();
		}
		@Override
		public void onResponse(Response response) throws IOException {
			// OkHttp runs this callback off the UI thread, so the body is read as a string once
			// here, and the toast is posted through runOnUiThread.
			int response_code=response.code();
			final String bodyStr=response.body().string();
			if (response_code!=200){
				try {
					final JSONObject json=new JSONObject(bodyStr);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showTextToast(mContext,json.optString("message"));
						}
					});
				}catch (JSONException e){
					e.printStackTrace();
				}
				UIHelper.showLogin(mContext);
				finish();
			}else {
				KLog.json("" +  bodyStr);
				  //目标请求
				OkHttpUtils.getGoals(mGoalsHandler);
			}
		}
	};

	//处理登录成功后填充goals数据
	Callback mGoalsHandler=new Callback(){
		@Override
		public void onFailure(Request request, IOException e) {
			// Goals failing on the network still opens the main screen, matching the login failure
			// path.
			UIHelper.showMain(mContext);
			finish();
		}

		@Override
		public void onResponse(Response response) throws IOException {
			int response_code=response.code();
			String bodyStr=response.body().string();
			if (response_code!=200){
				UIHelper.showLogin(mContext);
				finish();
			}else {
				KLog.json("" + bodyStr);
				// Saves the step target and the weight target from the parsed goals before opening
				// the main screen, so it starts with the new targets.
				Goals goals = ParamJson.paramJsonGoals(bodyStr);
				AppConfig.setTarget(goals.getSteps());
				MyLog.e("体重目标", goals.getWeight() + "----");
				AppConfig.setWeightTarget(goals.getWeight());
				UIHelper.showMain(mContext);
				finish();
			}
		}
	};

	/**
	 * 逻辑判断
	 * 有网络且已登录时进行登录请求，否则直接跳转
	 */

	private void redirectTo() {

		// Four outcomes: online and logged in triggers silent re-login; online without login opens
		// login; offline opens main when logged in, otherwise login. Only the first path delays
		// finish until a network callback.
		if (NetworkUtil.isNetworkConnected(mContext)) {
			if (AppConfig.isLogin()) {
				//如果网络开启了，并且登录过，那么就进行login()方法
				initLogin();
			} else {
				UIHelper.showLogin(mContext);
				finish();
			}
		} else {
			if (AppConfig.isLogin()) {
				UIHelper.showMain(mContext);
			} else {
				UIHelper.showLogin(mContext);
			}
			finish();
		}
	}


}
