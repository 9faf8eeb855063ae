/*
 * Shows a user passed in the intent under "friend" (name, id and avatar) and sends a request to
 * add that user. The add button shows a loading dialog and calls OkHttpUtils.addUser; mAddHandler
 * dismisses the dialog on every path. On success it reveals a banner that stays for two seconds
 * before the screen finishes, while any other status shows the server's message. Tapping the
 * banner or the friend area closes the screen at once.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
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

public class QueryFriendDialog extends BaseActivity {

	private TextView UserName;
	private TextView UserId;
	public CircleImageView userImage;
	private Button mAddFriend;
	private RelativeLayout rl_success_toast;
	private RelativeLayout rel_friend;
	private LoadingDialog mLoadingDialog;
	private Friend friend;

	private Context mContext;

	@Override
	public void initUI() {

		setContentView(R.layout.dialog_add_friend);
		userImage = (CircleImageView) findViewById(R.id.iv_user_image);
		UserName = (TextView) findViewById(R.id.tv_user_name);
		UserId = (TextView) findViewById(R.id.tv_user_id);
		mAddFriend = (Button) findViewById(R.id.bt_add_friend);
		rl_success_toast = (RelativeLayout) findViewById(R.id.rl_success_toast);
		rel_friend = (RelativeLayout) findViewById(R.id.rel_friend);

	}

	@Override
	public void initData() {
		mContext = this;
		/** 初始化进度条 **/
		mLoadingDialog = new LoadingDialog(mContext, R.style.loading_dialog);
		
		// Without a friend extra the name, id and avatar keep their layout defaults.
		friend = (Friend) getIntent().getSerializableExtra("friend");
		if (friend != null) {
			UserName.setText(friend.getFname());
			UserId.setText("用户ID:" + friend.getFid());
			// options is inherited from BaseActivity.
			ImageLoader.getInstance().displayImage(friend.getFpic(), userImage,
					options);
		}
	}

	@Override
	public void initListener() {
		mAddFriend.setOnClickListener(this);
		rl_success_toast.setOnClickListener(this);
		rel_friend.setOnClickListener(this);
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
		case R.id.bt_add_friend:
			// With no network the tap does nothing visible; otherwise the dialog is shown before
			// the request so that each callback path can dismiss it.
			if (NetworkUtil.isNetworkConnected(mContext)) {
				mLoadingDialog.show();
				// Only the friend's id is sent, turned into a string; the other three arguments
				// are empty strings.
				OkHttpUtils.addUser("", friend.getFid() + "", "", "",
						mAddHandler);
			}
			break;
		case R.id.rl_success_toast:
		case R.id.rel_friend:
			finish();
			break;

		}
	}

	Callback mAddHandler = new Callback() {
		@Override
		public void onFailure(Request request, IOException e) {
			// dismiss is called from the callback thread here, as for an error answer that is not
			// JSON; Dialog.dismiss then posts itself to the UI thread.
			mLoadingDialog.dismiss();
			String failure = request.body().toString();
			KLog.e("error", "数据异常 ----------  " + failure);
			ToastUtils.showTextToast(mContext, getString(R.string.network_not_connected));
		}

		@Override
		public void onResponse(Response response) throws IOException {
			final int response_code = response.code();
			final String body = response.body().string();
			// For any status other than 200, a JSON body has its "message" shown on the UI thread;
			// a body that is not JSON shows the response's status message from the callback
			// thread.
			if (response_code != 200) {
				try {
					final JSONObject json = new JSONObject(body);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mLoadingDialog.dismiss();
							ToastUtils.showTextToast(getApplicationContext(),
									json.optString("message"));
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
					mLoadingDialog.dismiss();
					ToastUtils.showTextToast(getApplicationContext(), response.message());
				}
			} else {
				KLog.json("" + body);
				runOnUiThread(new Runnable() {
					public void run() {
						mLoadingDialog.dismiss();
						rl_success_toast.setVisibility(View.VISIBLE);
						showAnimation(rl_success_toast);
					}
				});

			}
		}

	};

	/**
	 * An AlphaAnimation from 1 to 1 keeps the view fully opaque, so it acts only as a two-second
	 * timer whose end finishes the activity.
	 */
	public void showAnimation(View v) {
		AlphaAnimation aa = new AlphaAnimation(1, 1);
		aa.setDuration(2000);
		v.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}
		});

	}

}
