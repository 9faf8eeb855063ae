/*
 * Lets the user pick a daily step target from 1000 to 98000, shows where it falls against three
 * boundaries, and saves it. The boundaries come from the stored height and weight when a height is
 * stored. The intent extra "flag" picks the mode: 0 is first-run setup and any other value is the
 * settings layout; it decides which views show and which upload runs. A picker click compares the
 * value with the boundary labels and posts a message whose code the handler turns into a slide of
 * the marker image. Saving stores the target in AppConfig, then with flag 0 chains an info upload
 * into a goal upload; otherwise it uploads the goal alone.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dpizarro.uipicker.library.picker.PickerUI;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.bean.UserInfo;
import com.lanriren.android.xwatch.http.NetworkUtil;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.ui.layoutMargin.SetLayoutMargin;
import com.lanriren.android.xwatch.utils.FitterUtils;
import com.lanriren.android.xwatch.utils.MovdesUtils;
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
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTargetActivity extends BaseActivity {
	private static final String TAG = "SetTargetActivity";

	private ImageView mBack;
	private TextView mTargetNext;
	private TextView mCanle;
	private TextView mTitle;
	private PickerUI mPickerTarget;
	private ImageView mImView;
	private FrameLayout set_target_line_fra;
	private TextView tv_bw_preless_stand;
	private TextView tv_bw_stand_active;
	private TextView tv_bw_active_heavyl;
	private RelativeLayout ll_setting_movingdes;
	private LinearLayout movingdes_ll_settting;
	private LinearLayout ll_setting_next;
	private TextView iv_gender_next;
	private ImageView fatdesivscale;

	private Context mContext;
	/**
	 * Picked target as a decimal string such as "5000". processClick parses it, so it must hold
	 * digits when a save button is pressed.
	 */
	private String mSelectNumber = "";
	private LoadingDialog mLoadingDialog;
	private TranslateAnimation mAnimation;

	/**
	 * Message codes for the four ranges a picked target can fall in. onItemClickPickerUI sets one
	 * as msg.what, and mhandler matches on it.
	 */
	protected static final int LESS_CP = 100;
	protected static final int STANDARD_CP = 101;
	protected static final int ACTIVE_CP = 102;
	protected static final int HEAVY_CP = 103;

	/**
	 * Mode from the intent extra "flag": 0 for first-run setup, any other value for the settings
	 * layout. It is read in initUI and again in initData, and both callbacks check it to choose
	 * the next step.
	 */
	private int flag = 0;

	/**
	 * Runs on the thread that created the activity and slides the marker image along the scale.
	 * Every range starts from getRealWidth(80) and ends further right for higher ranges: 160 for
	 * less, 290 for standard, 430 for active and 560 for heavy, each scaled by FitterUtils.
	 * setFillAfter keeps the image at the end point after the one-second slide, and a what outside
	 * the four codes does nothing.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LESS_CP:// 偏少范围
				mAnimation = new TranslateAnimation(FitterUtils.getRealWidth(80),
						FitterUtils.getRealWidth(160), 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1000);
				mImView.startAnimation(mAnimation);
				break;
			case STANDARD_CP:// 标准范围

				mAnimation = new TranslateAnimation(FitterUtils.getRealWidth(80),
						FitterUtils.getRealWidth(290), 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1000);
				mImView.startAnimation(mAnimation);
				break;
			case ACTIVE_CP:// 活跃范围
				mAnimation = new TranslateAnimation(FitterUtils.getRealWidth(80),
						FitterUtils.getRealWidth(430), 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1000);
				mImView.startAnimation(mAnimation);
				break;
			case HEAVY_CP:// 偏重范围
				mAnimation = new TranslateAnimation(FitterUtils.getRealWidth(80),
						FitterUtils.getRealWidth(560), 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1000);
				mImView.startAnimation(mAnimation);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Runs on an OkHttp worker thread, so anything touching views goes through runOnUiThread. A 200
	 * closes the screen from settings, and in first-run setup (flag 0) marks the init help as shown
	 * and goes on to the device list; any other code shows the server's "message" field if the
	 * body parses as JSON.
	 */
	Callback mGoalsUpdateHandler = new Callback() {
		@Override
		public void onFailure(Request request, IOException e) {
			mLoadingDialog.dismiss();
			KLog.e("更新失败",request.body().toString());
		}

		@Override
		public void onResponse(Response response) throws IOException {
			mLoadingDialog.dismiss();
			final int response_code = response.code();
			// The body can be read only once, so it is kept in a local before any branch uses it.
			final String body = response.body().string();
			if (response_code != 200) {
				try {
					final JSONObject json = new JSONObject(body);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showTextToast(getApplicationContext(),json.optString("message"));
						}
					});
				} catch (JSONException e) {
					// A non-JSON error body is only printed, so the user gets no toast.
					e.printStackTrace();
				}
			} else if (flag == 0) {
				// Marks setup help as done before leaving the setup flow for the device list.
				AppConfig.setInitHelp(true);
				UIHelper.showDeviceList(mContext,1);
			} else {
				SetTargetActivity.this.finish();

			}
		}
	};

	/**
	 * Used only in first-run setup (flag 0). On 200 with flag 1 it closes the screen; otherwise it
	 * sends the goal to the cloud, whose answer goes on to the device list.
	 */
	Callback mUpdateInfoHandler = new Callback() {
		@Override
		public void onFailure(Request request, IOException e) {
			mLoadingDialog.dismiss();
			MyLog.e("更新失败",request.body().toString());
		}

		@Override
		public void onResponse(Response response) throws IOException {
			mLoadingDialog.dismiss();
			final int response_code = response.code();
			final String body = response.body().string();
			if (response_code != 200) {
				try {
					final JSONObject json = new JSONObject(body);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showTextToast(getApplicationContext(),json.optString("message"));
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				KLog.json("" + body);
				// With flag 0 this branch is the one taken, and setup sends the goal next.
				if (flag ==1) {
					SetTargetActivity.this.finish();
				}else {
					OkHttpUtils.updateGoals(mGoalsUpdateHandler);
				}
			}
		}
	};

	@Override
	public void initUI() {
		setContentView(R.layout.activity_set_target);
		mBack = (ImageView) findViewById(R.id.iv_back);
		mTargetNext = (TextView) findViewById(R.id.tv_target_next);
		mCanle = (TextView) findViewById(R.id.tv_canle);
		mPickerTarget = (PickerUI) findViewById(R.id.picker_view);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mImView = (ImageView) findViewById(R.id.im_moving_tarline);
		set_target_line_fra = (FrameLayout)findViewById(R.id.set_target_line_fra);
		tv_bw_preless_stand = (TextView) findViewById(R.id.tv_bw_preless_stand);
		tv_bw_stand_active = (TextView) findViewById(R.id.tv_bw_stand_active);
		tv_bw_active_heavyl = (TextView) findViewById(R.id.tv_bw_active_heavyl);
		ll_setting_movingdes = (RelativeLayout) findViewById(R.id.ll_setting_movingdes);
		movingdes_ll_settting = (LinearLayout) findViewById(R.id.movingdes_ll_settting);
		ll_setting_next = (LinearLayout) findViewById(R.id.ll_setting_next);
		iv_gender_next = (TextView) findViewById(R.id.iv_gender_next);
		fatdesivscale = (ImageView) findViewById(R.id.fatdes_iv_scale);

		//判断语言
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Only a Chinese locale swaps in this scale image; other languages keep the one set in the
		// layout.
		if (language.equals("zh")){
			fatdesivscale.setImageResource(R.drawable.target_pic_step);
		}
		// The marker stays hidden until the first picker click gives it a position.
		mImView.setVisibility(View.GONE);
		flag = getIntent().getIntExtra("flag",0);
		// Setup mode hides the title and the range scale and shows the next-step row; settings
		// mode shows the reverse.
		if(flag==0){
			mTitle.setVisibility(View.INVISIBLE);
			mTargetNext.setText(getString(R.string.setting_next));
			movingdes_ll_settting.setVisibility(View.GONE);
			set_target_line_fra.setVisibility(View.GONE);
			ll_setting_next.setVisibility(View.VISIBLE);
			ll_setting_movingdes.setVisibility(View.GONE);
		}else {
			mTargetNext.setText(getString(R.string.setting_setting));
			movingdes_ll_settting.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.VISIBLE);
			set_target_line_fra.setVisibility(View.VISIBLE);
			ll_setting_next.setVisibility(View.GONE);
			ll_setting_movingdes.setVisibility(View.VISIBLE);
		}

		// Labels are filled here, before any picker click can parse them.
		initMoveObj();
		initMargin();
	}

	private void initMargin() {
		// Applies fixed margins to the scale row and to two of the boundary labels.
		new SetLayoutMargin().setLinearLayoutMargin(movingdes_ll_settting,0,17,0,118)
				.setLinearLayoutMargin(tv_bw_stand_active,67,0,0,0)
				.setLinearLayoutMargin(tv_bw_active_heavyl,67,0,0,0);
	}

	/**
	 * Fills the three boundary labels that onItemClickPickerUI later parses as integers, so each
	 * must hold digits only. Without a stored height, the fixed labels 3000, 6000 and 15000 are
	 * used. For a given threshold T the labels are
	 * T-2000, T and T+2000; T = 8000 gives 6000, 8000 and 10000.
	 */
	private void initMoveObj() {
		UserInfo userInfo = AppConfig.getUserInfo();
		if ("".equals(userInfo.getHeight())){
			tv_bw_preless_stand.setText("3000");
			tv_bw_stand_active.setText("6000");
			tv_bw_active_heavyl.setText("15000");
		}else {
			String height = userInfo.getHeight();
			// Weight is saved as the picked number times 1000 (see SetWeightActivity), so dividing
			// by 1000 gives that number back. Height is divided by 100 before both go to getBMI.
			double hei = (Double.parseDouble(height)) / 100.0;
			String weight = userInfo.getWeight();
			double wei =  (Double.parseDouble(weight)) / 1000.0;
			double bmi = MovdesUtils.getBMI(wei, hei);
			int factor = MovdesUtils.getFactorBybmi(bmi);
			int threshold = MovdesUtils.getThresholdValue(factor);
			int lessToStandard = threshold - 2000;
			int activeToHeavy = threshold + 2000;

			tv_bw_preless_stand.setText(lessToStandard + "");
			tv_bw_stand_active.setText(threshold + "");
			tv_bw_active_heavyl.setText(activeToHeavy + "");
		}
	}

	@Override
	public void initData() {
		flag = getIntent().getIntExtra("flag",0);
		mContext = this;
		mLoadingDialog = new LoadingDialog(mContext, R.style.loading_dialog);
		List<String> mListTarget = new ArrayList<String>();
		// Builds 98 entries, "1000" to "98000" in steps of 1000, so the index of an entry is
		// value/1000 - 1.
		for (int i = 1; i < 99; i++) {
			mListTarget.add(String.valueOf(i) + "000");
		}
		mPickerTarget.setItems(this, mListTarget);
		mSelectNumber = "5000";
		// The default 5000 maps to index 5000/1000 - 1 = 4.
		mPickerTarget.slide(Integer.parseInt(mSelectNumber)/1000 -1);
		mPickerTarget.setOnClickItemPickerUIListener(new PickerUI.PickerUIItemClickListener() {
			@Override
			public void onItemClickPickerUI(int which, int position, String valueResult) {
				// Parsing and re-formatting keeps mSelectNumber a plain decimal; a non-numeric
				// item would throw here.
				mSelectNumber = String.valueOf(Integer.parseInt(valueResult));
				// Message.obtain takes a message from the shared pool. Its what stays 0 unless a
				// branch below sets it.
				Message msg = Message.obtain();
				mImView.setVisibility(View.VISIBLE);

				int lessToStandard = Integer.parseInt(tv_bw_preless_stand.getText().toString().trim());
				int standardToActive = Integer.parseInt(tv_bw_stand_active.getText().toString().trim());
				int activeToHeavy = Integer.parseInt(tv_bw_active_heavyl.getText().toString().trim());
				if(mSelectNumber != null && !"".equals(mSelectNumber)){
					int selectedSteps = Integer.parseInt(mSelectNumber);
					// Each boundary belongs to the lower range. With the default labels 3000, 6000
					// and 15000, a pick of 2000 is less, 3000 or 6000 is standard, 7000 or 15000
					// is active, and 16000 is heavy.
					if(selectedSteps < lessToStandard){
						msg.what = LESS_CP;
					}else if (selectedSteps >= lessToStandard && selectedSteps <= standardToActive){
						msg.what = STANDARD_CP;
					}else if (selectedSteps > standardToActive && selectedSteps <= activeToHeavy){
						msg.what = ACTIVE_CP;
					}else if (selectedSteps > activeToHeavy){
						msg.what = HEAVY_CP;
					}
				}else {
					Toast.makeText(getApplicationContext(),"请选择目标步数!",Toast.LENGTH_SHORT).show();
				}
				mhandler.sendMessage(msg);
			}
		});

		// A nonzero stored target overrides the 5000 default; for example, 12000 slides to index
		// 11.
		if (!(AppConfig.getTarget() == 0)) {
			mSelectNumber = String.valueOf(AppConfig.getTarget());
			mPickerTarget.slide(Integer.parseInt(mSelectNumber)/1000 -1);
		}
	}

	@Override
	public void initListener() {
		mBack.setOnClickListener(this);
		mTargetNext.setOnClickListener(this);
		iv_gender_next.setOnClickListener(this);
		mCanle.setOnClickListener(this);
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
			case R.id.tv_canle:
				// Restarting with the same intent keeps the flag extra and resets the picker to
				// the stored target, dropping an unsaved pick.
				Intent intent = getIntent();
				finish();
				startActivity(intent);
				break;
		case R.id.tv_target_next:
		case R.id.iv_gender_next:
			// The target is stored locally before the network check, so it is kept even when no
			// upload is made.
			AppConfig.setTarget(Integer.parseInt(mSelectNumber));
			if (NetworkUtil.isNetworkConnected(mContext)) {
				mLoadingDialog.show();
				// Setup uploads the user info first, and its callback then sends the goal.
				// Settings sends the goal alone.
				if (flag==0) {
					OkHttpUtils.updateInfo(mUpdateInfoHandler);
				}else {
					OkHttpUtils.updateGoals(mGoalsUpdateHandler);
				}
			} else {
				ToastUtils.showTextToast(mContext,mContext.getString(R.string.network_not_connected));
			}
			break;
		default:
			break;
		}
	}
}
