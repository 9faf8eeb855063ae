/*
 * Shows a friend's name, user ID and photo from the intent extra "friend" for two seconds, then
 * closes itself. initListener starts a 2000 ms animation on the dialog layout, and the animation's
 * end callback calls finish; there are no click handlers.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.bean.Friend;
import com.lanriren.android.xwatch.view.CircleImageView;

public class HanderFriendDialog extends BaseActivity {

    private RelativeLayout mRel_dialog;
    private Context mContext;
    private TextView UserName;
    private TextView UserId;
    public CircleImageView userImage;
    private Friend mFriend;


    @Override
    public void initUI() {
        setContentView(R.layout.dialog_hander_friend);
        mRel_dialog = (RelativeLayout) findViewById(R.id.rel_dialog);
        userImage = (CircleImageView) findViewById(R.id.iv_user_image);
        UserName = (TextView) findViewById(R.id.tv_user_name);
        UserId = (TextView) findViewById(R.id.tv_user_id);
    }

    @Override
    public void initListener() {
        // The timed close starts here, so the dialog closes about two seconds after this step with
        // no user input.
        showAnimation(mRel_dialog);
    }


    @Override
    public void initData() {
        mContext = this;
        mFriend = (Friend) getIntent().getSerializableExtra("friend");
        // Without a "friend" extra the views keep their layout text, but the dialog still closes
        // on its timer.
        if (mFriend != null) {
            UserName.setText(mFriend.getFname());
            UserId.setText("用户ID:" + mFriend.getFid());

            ImageLoader.getInstance().displayImage(mFriend.getFpic(), userImage, options);
        }
    }

    @Override
    protected void processClick(View view) {

    }

    /**
     * Alpha runs from 1.0 to 1.0, so the view stays fully opaque and the animation serves only as
     * a 2000 ms timer whose end finishes the activity.
     */
    public void showAnimation(View view) {
        AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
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
                finish();
            }
        });
    }
}
