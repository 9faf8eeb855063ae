/*
 * Keeps the signed-in user's profile, login flag and help flag in three private SharedPreferences
 * files, and caches the device language in a public static field. initConfig must run before any
 * other method, because it opens the three files that every accessor reads or writes. Writers
 * commit synchronously on the calling thread and ignore commit's boolean result. getUserInfo and
 * setUserInfo move the whole profile at once, while the single-field accessors read and write the
 * same keys one at a time.
 */
package com.lanriren.android.xwatch.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanriren.android.xwatch.AppContext;
import com.lanriren.android.xwatch.bean.UserInfo;
import com.socks.library.KLog;

public class AppConfig {
	/**
	 * Language code of the default locale as read by initConfig; it stays empty until then and is
	 * not refreshed if the locale changes afterwards.
	 */
	public static String language = "";
	private final static String SP_IS_HELP = "is_help";
	private final static String SP_USER_INFO = "user_info";
    private final static String SP_IS_LOGIN = "is_login";
	private final static String KEY_IS_LOGIN = "key_login";

	/**
	 * All three handles are null until initConfig assigns them, so calling any accessor before it
	 * throws NullPointerException.
	 */
	private static SharedPreferences isHelpSpf;
	private static SharedPreferences userInfoSpf;
	private static SharedPreferences isLoginSpf;
	
	
	/**
	 * Must be called once before the other methods; each getSharedPreferences call opens or
	 * creates the named private file.
	 */
	public static void initConfig(Context mContext){
		language = mContext.getResources().getConfiguration().locale.getLanguage();
		KLog.e("语言："+language);
		isLoginSpf = mContext.getSharedPreferences(SP_IS_LOGIN, Context.MODE_PRIVATE);
		userInfoSpf = mContext.getSharedPreferences(SP_USER_INFO, Context.MODE_PRIVATE);
		isHelpSpf = mContext.getSharedPreferences(SP_IS_HELP, Context.MODE_PRIVATE);
	}
	

	/**
	 * Builds a new UserInfo on each call from stored keys. Phone and email come back null when
	 * never stored. Avatar defaults to "0" here, whereas getAvatar returns "" for the same unset
	 * key.
	 */
	public static UserInfo getUserInfo(){
		UserInfo userInfo = new UserInfo();
		userInfo.setMobile(userInfoSpf.getString("phone",null));
		userInfo.setEmail(userInfoSpf.getString("email",null));
		userInfo.setNickname(userInfoSpf.getString("nickname",""));
		userInfo.setGender(userInfoSpf.getInt("gender",0));
		userInfo.setAvatar(userInfoSpf.getString("avatar","0"));
		userInfo.setHeight(userInfoSpf.getString("height","170"));
		userInfo.setWeight(userInfoSpf.getString("weight","60000"));
		userInfo.setUserid(userInfoSpf.getInt("userid",0));
		userInfo.setBirthday(userInfoSpf.getString("birthday","1991-01-01"));
        userInfo.setPassword(userInfoSpf.getString("password",""));
		userInfo.setOpenId(userInfoSpf.getString("openid",""));
		return userInfo;
	}
	
	/**
	 * Writes eleven profile fields through one editor and one commit, so they are saved together.
	 * A null string removes that key, so a later getUserInfo falls back to its default. target and
	 * weight_target are not touched.
	 */
	public static void setUserInfo(UserInfo userinfo){
		userInfoSpf.edit()
		.putInt("userid", userinfo.getUserid())
		.putInt("gender", userinfo.getGender())
		.putString("phone", userinfo.getMobile())
		.putString("email", userinfo.getEmail())
		.putString("avatar", userinfo.getAvatar())
		.putString("weight", userinfo.getWeight())
		.putString("height", userinfo.getHeight())
		.putString("birthday", userinfo.getBirthday())
		.putString("password", userinfo.getPassword())
		.putString("nickname", userinfo.getNickname())
		.putString("openid", userinfo.getOpenId())
		.commit();
	}
	/**
	 * Clears the login file and the whole user-info file, which also wipes target and
	 * weight_target. The help file is left alone, so getInitHelp keeps its value after logout.
	 */
	public static void logout(){
		AppContext.is_wx_login = false;
        isLoginSpf.edit().clear().commit();
        userInfoSpf.edit().clear().commit();
    }

    public static boolean isLogin() {
        return isLoginSpf.getBoolean(KEY_IS_LOGIN, false);
    }

    public static void setLogin(boolean isLogin) {
        isLoginSpf.edit().putBoolean(KEY_IS_LOGIN, isLogin).commit();
    }

	/**
	 * Writes the same "phone" key that getUserInfo maps to the mobile number, so it replaces any
	 * stored mobile.
	 */
	public static void setLoginName(String loginName){
		userInfoSpf.edit().putString("phone",loginName).commit();
	}

	public static void setInitHelp(boolean is_init_help){
		isHelpSpf.edit().putBoolean("is_init_help", is_init_help).commit();
	}

	public static boolean getInitHelp(){
		return isHelpSpf.getBoolean("is_init_help", false);
	}
	
	public static void setUserid(int userid){
		userInfoSpf.edit().putInt("userid",userid).commit();
	}
	public static int getUserid(){
		return userInfoSpf.getInt("userid",0);
	}
	public static void setopenid(String openid){
		userInfoSpf.edit().putString("openid",openid).commit();
	}
	public static String getopenid(){
		return userInfoSpf.getString("openid","");
	}
	
	
    public static void setAvatar(String avatar){
    	userInfoSpf.edit().putString("avatar", avatar).commit();
    }
	public static String getAvatar(){
		return userInfoSpf.getString("avatar","");
	}
	
    public static void setNickName(String userName){
    	userInfoSpf.edit().putString("nickname", userName).commit();
    }
	public static String getNickName(){
		return userInfoSpf.getString("nickname","");
	}
	
    public static void setGender(int gender){
    	userInfoSpf.edit().putInt("gender", gender).commit();
    }
	public static int  getGender(){
		return userInfoSpf.getInt("gender",0);
	}
	

	public static void setHeight(String height){
		userInfoSpf.edit().putString("height", height).commit();
	}

	public static String getHeight(){
		return userInfoSpf.getString("height","170");
	}
	
	public static void setWeight(String weight){
		userInfoSpf.edit().putString("weight", weight).commit();
	}
	
	public static String getWeight(){
		return userInfoSpf.getString("weight","60000");
	}
	
	public static void setBirthday(String birthday){
		userInfoSpf.edit().putString("birthday", birthday).commit();
	}
	
	public static String getBirthday(){
		return userInfoSpf.getString("birthday","1991-01-01");
	}
	

	/**
	 * target and weight_target share the user-info file but are not part of UserInfo; when unset
	 * they read back as 2000 and 100.
	 */
	public static void setTarget(int target){
		userInfoSpf.edit().putInt("target", target).commit();
	}
	
	public static int  getTarget(){
		return userInfoSpf.getInt("target",2000);
	}
	

	public static void setWeightTarget(int weightTarget){
		userInfoSpf.edit().putInt("weight_target", weightTarget).commit();
	}
	
	public static int  getWeightTarget(){
		return userInfoSpf.getInt("weight_target",100);
	}
}
