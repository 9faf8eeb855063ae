/*
 * Holds the app's shared constants: broadcast action strings, storage keys, request and mode
 * codes, file paths and the screen size. PHONE_SCREEN_WIDTH and PHONE_SCREEN_HEIGHT are mutable
 * statics preset to 720 and 1280. UnitConversionUtil multiplies sizes by the current width and
 * divides by 750, so a new width affects every size computed after it is stored.
 */
package com.lanriren.android.xwatch.utils;

import android.os.Environment;

/**
 * Reading any non-final field such as PHONE_SCREEN_WIDTH initializes the class, which also
 * evaluates IMAGE_SCREEN from the external storage directory at that moment.
 */
public class Constans {
	/** 应用的appID */
	public static int APP_ID=13;

	/** 关于姓名、ICON的一个执行广播 */
	public static final String SET_PERSIONAL_INFORMATION = "set_persional_information";

	/** 关于分享时要在该文件夹下生成图片或从复该文件中获取图片 */
	public static final String SHARE_FILE_NAME = "share_file_name";

	/** 获取屏幕的完整图片 */
	public static final String IMAGE_SCREEN = Environment.getExternalStorageDirectory() + "/share_img.jpg";

	/** 获取屏幕的宽度长度 */
	public static int PHONE_SCREEN_WIDTH = 720;

	/** 获取屏幕的高度长度 */
	public static int PHONE_SCREEN_HEIGHT = 1280;

	/** 返回重置 */
	public static final int NONE = 0;
	/** 拍照 */
	public static final int PHOTOHRAPH = 100;
	/** 从图库中选择照片 */
	public static final int PHOTOZOOM = 200;
	/** 图库中将选择的图片裁剪，获取裁剪后的图片 */
	public static final int PHOTORESOULT = 300;

	/** 上传图片的类型--图片 */
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * MONTH and WEEK must stay distinct from the other integer codes here if they share a switch or
	 * request channel.
	 */
	public static final int MONTH = 116;
	public static final int WEEK = 115;

	/** 获取同步数据的ID */
	public static final int GET_DATA_MESSAGE_TASK = 101;

	/** 计步模式：手机 / 手环 */
	public static final int STEP_MODEL_PHONE = 1001;
	public static final int STEP_MODEL_BRACELET = 1002;

    public static final String BLE_CAMERA = "ble_camera";
    
	/** ble断开连接的广播 */
	public static final String BROADCAST_DISCONNECT = "broadcast_disconnect";

	/** 断开连接时关于广播传递值 */
	public static final String BROADCAST_KEY = "broadcast_key";

	/** 同步成功的一个广播 */
	public static final String SYNCHRONOUS_SUCCESS = "broadcast_success";
	/** 提醒更新数据的广播 */
	public static final String BROADCAST_UPDATE_DATA = "broadcast_update_data";
	/** 实时数据更新的广播 */
	public static final String BROADCAST_REAL_DATA_UPDATE = "broadcast_real_data_update";
	/** 关于时间更改的广播提醒 */
	public static final String BROADCAST_UPDATE_TIME = "broadcast_update_time";
	/** 重新更新数据的广播 */
	public static final String BROADCAST_RE_UPDATE_DATA = "broadcast_re_update_data";

	/** 微信授权的参数 */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
	public static final String SCOPE = "snsapi_userinfo";
	/**
	 * In OAuth-style authorization the state value comes back with the response, so a receiver can
	 * compare it against this constant.
	 */
	public static final String STATE = "wechat_sdk_demo_test";


	/** 关于提醒广播 */

	public final static String CALL_REMINDER = "broadcast_call_reminder";
	/**
	 * Unlike CALL_REMINDER this action has no broadcast_ prefix; senders and receivers must use
	 * the same constant for the action to match.
	 */
	public final static String WETCHAT_REMINDER = "wetchat_reminder";

	public final static String GET_ALARM_BROADCAST_DEVICE = "get_alarm_broadcast";
	public final static String UPDATE_ALARM_BROADCAST_DEVICE = "update_alarm_broadcast";
	/**
	 * The get, update and plain alarm actions are three distinct strings, so a receiver can tell
	 * them apart by action alone.
	 */
	public final static String ALARM_BROADCAST_DEVICE = "alarm_broadcast";


	/**
	 * 1008 differs from NONE, PHOTOHRAPH, PHOTOZOOM and PHOTORESOULT, so results returned with it
	 * are not confused with the photo request codes.
	 */
	public static final int request_code = 1008;

	/** 关于连接时的一系列参数 */
	public static final String CONNECTING_NAME = "connecting_names";
	public static final String CONNECTING_MAC = "connecting_macs";
	public static final String CALL_SWITCH = "connecting_call_switch";
	public static final String MESSAGE_SWITCH = "connecting_message_switch";
	/**
	 * Each connection key holds a distinct string, so values stored under them do not overwrite
	 * one another.
	 */
	public static final String MESSAGE_IS_UN_CONNECT = "connecting_message_no";

	/** 消息推送的广播 */
	public static final String MESSAGE_PUSH = "broadcast_message_push";
	public static final String FACEBOOL_PUSH = "broadcast_facebook_push";
	public static final String TWITTER_PUSH = "broadcast_twitter_push";
	public static final String WETCHAT_PUSH = "broadcast_wetchat_push";
	public static final String QQ_PUSH = "broadcast_qq_push";
	public static final String WHATSAPP_PUSH = "broadcast_whatsapp_push";
	public static final String SKYPE_PUSH = "broadcast_skype_push";
	public static final String PHONE_PUSH = "broadcast_phone_push";


	public static final String FACTBOOK_SWITCH = "facebook_switich";
	public static final String TWITTER_SWITCH = "twitter_switich";
	public static final String WHATSAPP_SWITCH = "whatsapp_switich";
	public static final String SKYPE_SWITCH = "skype_switich";
	/**
	 * Values saved under these keys are found only by the exact strings, spellings included, so
	 * changing one leaves earlier values under the old key.
	 */
	public static final String QQ_SWITCH = "qq_switch";


	/**
	 * 用于存储设备的key
	 */
	public static final String DEVICE_KEY = "device_key";

	/**
	 * 关于同步成功的 同步数据的时间
	 */
	public static final String SUBMIT_DATE_TIME = "submit_date_time";

	/*关于已经成功绑定的数据(最后链接的设备地址)*/
	public static final String BIND_DEVICE_MAC = "bind_device_mac";

	public static final String BAND_TIME = "band_time";

	/*绑定时连接成功并关闭绑定页面的一个辅助广播-关闭dialog*/
	public static final String BROADCAST_DISMISS_DIALOG = "broadcast_dismiss_dialog";

	/*绑定设备取消绑定设备(提醒)*/
	public static final String BROADCAST_CANCEL_BIND = "broadcast_cancel_bind";

	/*绑定期间传入连接的参数*/
	public static final String BROADCAST_CONNETING = "broadcast_connecting";

	/*绑定期间传入连接成功的参数*/
	public static final String BROADCAST_BIND_SUCCESS = "broadcast_bind_success";

	/*绑定超时的广播*/
	public static final String BROADCAST_BIND_TIMEOUT = "broadcast_bind_timeout";

	//根目录路径
	public static final String ROOT_PATH = "/oudom_band";
	// 为离线显示图片放置的图片的路径
		public static final String IMAGE_CACHDIR = ROOT_PATH + "/imgCache";
		/**
		 * IMAGE_CACHDIR evaluates to ROOT_PATH plus /imgCache; unlike IMAGE_SCREEN it is not
		 * prefixed with a storage directory here.
		 */
		public static final String IMAGE_HEAD = "lanriren_head.jpg";
}
