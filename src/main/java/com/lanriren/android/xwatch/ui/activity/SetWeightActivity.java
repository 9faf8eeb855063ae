/*
 * Lets the user pick a body weight from 1 to 299 and stores it in AppConfig as a string of the
 * picked number times 1000. The intent extra "flag" chooses between two layouts. In first-run
 * setup (0), the next button saves the weight and opens the birthday screen. In the other layout,
 * the confirm button saves, uploads the user info and closes the screen on a 200. The picker
 * starts on the stored weight, or on a default chosen by the stored gender when none is saved.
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

public class SetWeightActivity extends BaseActivity {
	private static final String TAG = "SetWeightActivity";

	private ImageView mBack;
	private TextView mWeightNext;
	private TextView mTitle;
	private TextView mTitleTop;
	private TextView mCanle;
	private LinearLayout mLinearLayout;
	private RelativeLayout ll_setting_weight;
	private PickerUI mWeightPickerView;
	private RelativeLayout linearLayoutTitle;

	/**
	 * Gender read from AppConfig, used only to pick the default weight: 0 gives 60 and any other
	 * value gives 45.
	 */
	private int mSelectGender = 0;
	private String mSelectNumber = "";
	private Context mContext;
	private LoadingDialog mLoadingDialog;
	/**
	 * 0 shows the setup layout with the next-step row; any other value shows the settings row. It
	 * is read once in initUI.
	 */
	private int flag = 0;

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
			// Reads the body once. On 200 the screen closes; otherwise the server's "message" is
			// toasted if the body parses as JSON.
			final String body = response.body().string();
			if (response_code != 200) {
				try {
					final JSONObject json = new JSONObject(body);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showTextToast(getApplicationContext(),
									json.optString("message"));
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				KLog.json("" + body);
				SetWeightActivity.this.finish();

			}
		}
	};

	@Override
	public void initUI() {
		setContentView(R.layout.activity_set_weight);
		mSelectGender = AppConfig.getGender();
		mBack = (ImageView) findViewById(R.id.iv_back);
		mWeightPickerView = (PickerUI) findViewById(R.id.picker_view);
		mWeightNext = (TextView) findViewById(R.id.iv_weight_next);
		mTitleTop = (TextView) findViewById(R.id.tv_title_top);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mCanle = (TextView) findViewById(R.id.tv_canle);
		mLinearLayout = (LinearLayout) findViewById(R.id.ll_setting_next);
		ll_setting_weight = (RelativeLayout) findViewById(R.id.ll_setting_weight);
		linearLayoutTitle = (RelativeLayout) findViewById(R.id.linearLayout_title);
		
		flag = getIntent().getIntExtra("flag",0);
		if(flag==0){
			mTitleTop.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.INVISIBLE);
			mLinearLayout.setVisibility(View.VISIBLE);
			ll_setting_weight.setVisibility(View.GONE);
		}else {
			mTitleTop.setVisibility(View.INVISIBLE);
			mTitle.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.GONE);
			ll_setting_weight.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initData() {
		mContext = this;
		mLoadingDialog = new LoadingDialog(mContext, R.style.loading_dialog);
		List<String> mListKg = new ArrayList<String>();
		// Entries run from "1" to "299", so the index of value v is v - 1.
		for (int i = 1; i < 300; i++) {
			mListKg.add(String.valueOf(i));
		}
		mWeightPickerView.setItems(this, mListKg);
		if (AppConfig.getWeight().equals("")) {
			if (mSelectGender == 0) {
				mSelectNumber = "60";
				mWeightPickerView.slide(59);
			} else {
				mSelectNumber = "45";
				mWeightPickerView.slide(44);
			}
		} else {
			// A stored weight of 60000 gives mSelectNumber "60" and index 59.
			mSelectNumber = String.valueOf(Integer.parseInt(AppConfig.getWeight()) / 1000);
			mWeightPickerView.slide(Integer.parseInt(AppConfig.getWeight()) / 1000 - 1);
		}
		mWeightPickerView.setOnClickItemPickerUIListener(new PickerUI.PickerUIItemClickListener() {
			@Override
			public void onItemClickPickerUI(int which, int position, String valueResult) {
				// The raw item text is kept and parsed only when a save button is pressed.
				mSelectNumber = valueResult;
			}
		});
	}

	@Override
	public void initListener() {
		mBack.setOnClickListener(this);
		mWeightNext.setOnClickListener(this);
		mCanle.setOnClickListener(this);
		linearLayoutTitle.setOnClickListener(this);
		findViewById(R.id.tv_target_next).setOnClickListener(this);
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
		// Title, back and cancel all leave without saving the pick.
		case R.id.linearLayout_title:
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_canle:
			finish();
			break;
		case R.id.tv_target_next:
			// A pick of 72 is saved as "72000"; the upload's callback closes the screen on 200.
			AppConfig.setWeight(String.valueOf(Integer.parseInt(mSelectNumber) * 1000));
			OkHttpUtils.updateInfo(mUpdateInfoHandler);
			break;
		case R.id.iv_weight_next:
			AppConfig.setWeight(String.valueOf(Integer.parseInt(mSelectNumber) * 1000));
			// In setup the weight is only saved locally here, and the flow moves on to the
			// birthday screen without an upload.
			UIHelper.showSetBirthday(mContext,0);
			break;
		default:
			break;
		}
	}
}
