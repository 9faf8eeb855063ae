/*
 * Opens the app's screens through explicit Intents built from the caller's Context, one static
 * method per destination. Most methods attach nothing; others add an int "flag", a long "id" or a
 * Friend stored as a Serializable under "friend", and the receiving screen has to read the same
 * key and type. showShareActivity casts its Context to Activity, and showCamera adds
 * FLAG_ACTIVITY_NEW_TASK. showShare is the only method that launches no Activity of this package:
 * it sets up ShareSDK's OnekeyShare panel with the app name, a fixed text and an image file, then
 * shows it.
 */
package com.lanriren.android.xwatch.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.framework.ShareSDK;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.bean.Friend;
import com.lanriren.android.xwatch.ui.activity.AboutActivity;
import com.lanriren.android.xwatch.ui.activity.AddFriendActivity;
import com.lanriren.android.xwatch.ui.activity.AlarmClockActivity;
import com.lanriren.android.xwatch.ui.activity.AlarmDetailActivity;
import com.lanriren.android.xwatch.ui.activity.BleSettingActivity;
import com.lanriren.android.xwatch.ui.activity.BrandActivity;
import com.lanriren.android.xwatch.ui.activity.CameraActivity;
import com.lanriren.android.xwatch.ui.activity.ForgetPassActivity;
import com.lanriren.android.xwatch.ui.activity.FriendInfoActivity;
import com.lanriren.android.xwatch.ui.activity.HanderFriendDialog;
import com.lanriren.android.xwatch.ui.activity.HanderRequestDialog;
import com.lanriren.android.xwatch.ui.activity.HealthInfoActivity;
import com.lanriren.android.xwatch.ui.activity.HelpActivity;
import com.lanriren.android.xwatch.ui.activity.LoginActivity;
import com.lanriren.android.xwatch.ui.activity.MainActivity;
import com.lanriren.android.xwatch.ui.activity.OptionActivity;
import com.lanriren.android.xwatch.ui.activity.ProtocolActivity;
import com.lanriren.android.xwatch.ui.activity.QueryFriendDialog;
import com.lanriren.android.xwatch.ui.activity.RankingActivity;
import com.lanriren.android.xwatch.ui.activity.RegisterActivity;
import com.lanriren.android.xwatch.ui.activity.SetBirthdayActivity;
import com.lanriren.android.xwatch.ui.activity.SetGenderActivity;
import com.lanriren.android.xwatch.ui.activity.SetHeightActivity;
import com.lanriren.android.xwatch.ui.activity.SetTargetActivity;
import com.lanriren.android.xwatch.ui.activity.SetWeightActivity;
import com.lanriren.android.xwatch.ui.activity.ShareActivity;
import com.lanriren.android.xwatch.ui.activity.TargetHomeActivity;
import com.lanriren.android.xwatch.ui.activity.UserInfoActivity;
import com.lanriren.android.xwatch.ui.activity.UserNameEditActivity;
import com.lanriren.android.xwatch.ui.activity.WeightTargetActivity;
import com.lanriren.android.xwatch.utils.ImageUtil;

import onekeyshare.OnekeyShare;

public class UIHelper {
    /**
     * The Context must be an Activity, because the cast throws ClassCastException otherwise. The
     * bottom push animation is set right after startActivity, so that it applies to this
     * transition.
     */
    public static void showShareActivity(Context mContext){
        Intent intent = new Intent();
        intent.setClass(mContext, ShareActivity.class);
        mContext.startActivity(intent);
        ((Activity)mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }



    /**
     * Like most launchers here, it adds no FLAG_ACTIVITY_NEW_TASK. Starting an Activity without
     * that flag is only allowed from an Activity context, so callers should pass one.
     */
    public static void showRegister(Context mContext){
		Intent intent = new Intent();
		intent.setClass(mContext, RegisterActivity.class);
		mContext.startActivity(intent);
    }
    
    
    public static void showLogin(Context mContext) {
        Intent intent = new Intent();
        intent.setClass(mContext, LoginActivity.class);
        mContext.startActivity(intent);
    }
    
    
    public static void showForgetPass(Context mContext){
        Intent intent = new Intent();
        intent.setClass(mContext, ForgetPassActivity.class);
        mContext.startActivity(intent);
    }
    
    public static void showMain(Context mContext){
		Intent intent = new Intent();
		intent.setClass(mContext, MainActivity.class);
		mContext.startActivity(intent);
    }

    public static void showUserProtocol(Context mContext){
    	Intent intent = new Intent();
		intent.setClass(mContext, ProtocolActivity.class);
		mContext.startActivity(intent);
    }

    /**
     * The int goes in as the "flag" extra. showSetHeight, showSetWeight, showSetBirthday,
     * showSportTarget, showHelp and showDeviceList use the same key, so a receiver reading a
     * different key or type gets its default instead.
     */
    public static void showSetGender(Context mContext,int flag){
        Intent intent = new Intent();
        intent.putExtra("flag",flag);
        intent.setClass(mContext, SetGenderActivity.class);
        mContext.startActivity(intent);
    }
    
    
    public static void showSetHeight(Context mContext,int flag){
        Intent intent = new Intent();
        intent.putExtra("flag",flag);
        intent.setClass(mContext, SetHeightActivity.class);
        mContext.startActivity(intent);
    }
    
    public static void showSetWeight(Context mContext,int flag){
        Intent intent = new Intent();
        intent.putExtra("flag",flag);
        intent.setClass(mContext, SetWeightActivity.class);
        mContext.startActivity(intent);
    }
    
    

    public static void showSetBirthday(Context mContext,int flag){
        Intent intent = new Intent();
        intent.putExtra("flag",flag);
        intent.setClass(mContext, SetBirthdayActivity.class);
        mContext.startActivity(intent);
    }
    
    
    /**
     * Launches SetTargetActivity, passing the caller's flag the same way the other setting screens
     * receive it.
     */
    public static void showSportTarget(Context mContext, int flag){
        Intent intent = new Intent();
        intent.putExtra("flag",flag);
        intent.setClass(mContext, SetTargetActivity.class);
        mContext.startActivity(intent);
    }
    
    
    /**
     * Unlike showSportTarget, this passes no flag, so WeightTargetActivity is started with no
     * extras at all.
     */
    public static void showWeightTarget(Context mContext){
        Intent intent = new Intent();
        intent.setClass(mContext, WeightTargetActivity.class);
        mContext.startActivity(intent);
    }
    

    public static void showTargetHome(Context mContext){
        Intent intent = new Intent();
        intent.setClass(mContext, TargetHomeActivity.class);
        mContext.startActivity(intent);
    }
    

    public static void showUserInfo(Context mContext){
        Intent intent = new Intent();
        intent.setClass(mContext, UserInfoActivity.class);
        mContext.startActivity(intent);
    }

    public static void showAbout(Context mContext){
        Intent intent = new Intent();
        intent.setClass(mContext, AboutActivity.class);
        mContext.startActivity(intent);
    }
    
    public static void showHelp(Context mContext,int flag){
    	Intent intent = new Intent();
    	intent.putExtra("flag",flag);
        intent.setClass(mContext, HelpActivity.class);
        mContext.startActivity(intent);
    }
    
    
    /**
     * Opens BleSettingActivity; the flag is the only value it receives from here.
     */
    public static void showDeviceList(Context mContext,int flag){
    	Intent intent = new Intent();
    	intent.putExtra("flag",flag);
    	intent.setClass(mContext, BleSettingActivity.class);
    	mContext.startActivity(intent);
    }
    
    
    public static void showUserNameEdit(Context mContext){
    	Intent intent = new Intent();
    	intent.setClass(mContext, UserNameEditActivity.class);
    	mContext.startActivity(intent);
    }
    
    public static void showRanking(Context mContext){
    	Intent intent = new Intent();
    	intent.setClass(mContext, RankingActivity.class);
    	mContext.startActivity(intent);
    }
    
    public static void showAddFriend(Context mContext){
    	Intent intent = new Intent();
    	intent.setClass(mContext, AddFriendActivity.class);
    	mContext.startActivity(intent);
    }
    
    
    public static void showBrand(Context mContext){
    	Intent intent = new Intent();
    	intent.setClass(mContext, BrandActivity.class);
    	mContext.startActivity(intent);
    }
    
    public static void showOption(Context mContext){
    	Intent intent = new Intent();
    	intent.setClass(mContext, OptionActivity.class);
    	mContext.startActivity(intent);
    }
    
    /**
     * The Friend is put into a Bundle with putSerializable under "friend", which requires Friend
     * to be Serializable. The three other Friend launchers use the same key, so one reading of
     * "friend" serves all four screens.
     */
    public static void showHanderRequest(Context mContext ,Friend friend){
    	Intent intent = new Intent();
    	Bundle bundle = new Bundle();
        bundle.putSerializable("friend", friend);
        intent.putExtras(bundle);
        intent.setClass(mContext, HanderRequestDialog.class);
    	mContext.startActivity(intent);
    }
    
    /**
     * Same "friend" Bundle as showHanderRequest, but it starts HanderFriendDialog.
     */
    public static void showHanderFriend(Context mContext,Friend friend){
    	Intent intent = new Intent();
    	Bundle bundle = new Bundle();
        bundle.putSerializable("friend", friend);
        intent.putExtras(bundle);
        intent.setClass(mContext, HanderFriendDialog.class);
    	mContext.startActivity(intent);
    }
    
    /**
     * Same "friend" Bundle, sent to QueryFriendDialog.
     */
    public static void showQueryFriend(Context mContext,Friend friend){
    	Intent intent = new Intent();
    	Bundle bundle = new Bundle();
        bundle.putSerializable("friend", friend);
        intent.putExtras(bundle);
        intent.setClass(mContext, QueryFriendDialog.class);
    	mContext.startActivity(intent);
    }
    
    /**
     * Same "friend" Bundle, sent to FriendInfoActivity, which is a full Activity rather than one
     * of the Dialog classes.
     */
    public static void showFriendInfo(Context mContext,Friend friend){
    	Intent intent = new Intent();
    	
    	Bundle bundle = new Bundle();
        bundle.putSerializable("friend", friend);
        intent.putExtras(bundle);
        
    	intent.setClass(mContext, FriendInfoActivity.class);
    	mContext.startActivity(intent);
    	
    }
    
    
    public static void showAlarmClock(Context mContext){
    	Intent intent = new Intent();
    	intent.setClass(mContext, AlarmClockActivity.class);
    	mContext.startActivity(intent);
    	
    }
    
    /**
     * id is stored as a long, so the receiver must use getLongExtra; reading it with getIntExtra
     * returns the default value instead.
     */
    public static void showAlarmDetail(Context mContext,long id){
    	Intent intent = new Intent();
    	intent.putExtra("id", id);
    	intent.setClass(mContext, AlarmDetailActivity.class);
    	mContext.startActivity(intent);
    }
    
    public static void showHealthInfo(Context mContext){
    	Intent intent = new Intent();
    	intent.setClass(mContext, HealthInfoActivity.class);
    	mContext.startActivity(intent);
    }
    /**
     * This is the only launcher that adds FLAG_ACTIVITY_NEW_TASK, which lets it start
     * CameraActivity even when mContext is not an Activity.
     */
    public static void showCamera(Context mContext){
    	Intent intent = new Intent();
    	intent.setClass(mContext, CameraActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	mContext.startActivity(intent);
    	
    }
    
    /**
     * Builds the share content and shows ShareSDK's ready-made share panel; no Activity of this
     * package is started.
     */
    public static void showShare(Context mContext){
        // The SDK is initialised on every call rather than once, so showShare does not depend on
        // any earlier setup step.
        ShareSDK.initSDK(mContext);
        OnekeyShare oks = new OnekeyShare();
        // Turns off single sign-on through installed client apps when a platform asks for
        // authorization.
        oks.disableSSOWhenAuthorize();
        oks.setTitle(mContext.getString(R.string.app_name));
        oks.setTitleUrl("http://www.watchmaker.example/");

        oks.setText("XWtch");
        // The image is read from a fixed file name inside ImageUtil's image directory, and this
        // method does not create that file.
        String path=ImageUtil.getImgPath()+ "/lanriren_img.jpg";
        oks.setImagePath(path);
        oks.setComment("");
        // The site name and the title reuse the app_name string resource, so both change together
        // when it is renamed.
        oks.setSite(mContext.getString(R.string.app_name));
        oks.setSiteUrl("http://www.watchmaker.example/");

        // The caller's Context is handed to the share panel, which builds its UI from it.
        oks.show(mContext);
    }
    
}
