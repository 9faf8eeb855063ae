/*
 * Builds the address of each HTTP endpoint the app calls by joining one root address, a resource
 * segment and an action path into final static strings. Every constant made only from literals and
 * other constants in this class is a compile-time constant. Java copies such constants into the
 * classes that use them, so a changed value reaches those classes only when they are recompiled.
 */
package com.lanriren.android.xwatch.utils;

public class URLs {
    /**
     * Shared prefix of every full address below. It has no trailing slash because each segment
     * that follows starts with one.
     */
    public final static String ROOT_URL = "https://api.vendor.example/v1";
    /**
     * Resource segments go between ROOT_URL and the action path. For example, ROOT_URL + "/users"
     * + "/login" gives the login address with single slashes.
     */
    public final static String MODEL_USER = "/users";
    public final static String MODEL_STEP = "/step";
    public final static String MODEL_FRIEND = "/friend";
    public final static String MODEL_SLEEP = "/sleep";
    public final static String GOALS = "/goals";
    /**
     * 注册
     */
    public final static String REGISTER = ROOT_URL + MODEL_USER + "/register";
    /**
     * Registration variant on the same user resource that uses its own action path.
     */
    public final static String REGISTER_WITH_INFO = ROOT_URL + MODEL_USER + "/register-with-info";
    /**
     * 修改密码
     */
    public final static String RESET_PASSWORD = ROOT_URL + MODEL_USER + "/reset-password";
    /**
     * Password reset has separate endpoints for the SMS route and the email route, next to the
     * plain reset address above.
     */
    public final static String RESET_PASSWORD_SMS = ROOT_URL + MODEL_USER + "/reset-password-sms";
    public final static String RESET_PASSWORD_EMAIL = ROOT_URL + MODEL_USER + "/reset-password-email";

    /**
     * 发送验证
     */
    public final static String SEND_VERIFY_EMAIL = ROOT_URL + MODEL_USER + "/send-verify-email";
    public final static String SEND_VERIFY_SMS = ROOT_URL + MODEL_USER + "/send-verify-sms";
    /**
     * 登录
     */
    public final static String LOGIN = ROOT_URL + MODEL_USER + "/login";
    /**
     * Asks the user resource whether a WeChat-linked user already exists.
     */
    public final static String IS_HAS_WX_USER = ROOT_URL + MODEL_USER + "/is-has-weixin-user";
    /**
     * 修改用户信息
     */
    public final static String UPDATE_USER_INFO = ROOT_URL + MODEL_USER + "/update";

    /**
     * Step data has one address for committing data and one for syncing data. Sleep data below
     * uses the same two action paths.
     */
    public final static String UPDATE_STEP = ROOT_URL + MODEL_STEP + "/commit";

    public final static String DOWNLOAD_STEP = ROOT_URL + MODEL_STEP + "/sync-data";


    /**
     * Friend endpoints all share the "/friend" segment.
     */
    public final static String FRIEND_QUERY_USERS = ROOT_URL + MODEL_FRIEND + "/query-users";


    public final static String FRIEND_ADD = ROOT_URL + MODEL_FRIEND + "/add-request";
    /**
     * 添加请求我的请求列表
     */
    public final static String FRIEND_LIST_ADD = ROOT_URL + MODEL_FRIEND + "/list-add-request";
    /**
     * 我发出的好友请求列表
     */
    public final static String FRIEND_LIST_MY_ADD = ROOT_URL + MODEL_FRIEND + "/list-my-add-request";
    /**
     * 处理好友添加请求
     */
    public final static String FRIEND_HANDLE_ADD = ROOT_URL + MODEL_FRIEND + "/handle-add-request";
    /**
     * 好友列表
     */
    public final static String FRIEND_LIST = ROOT_URL + MODEL_FRIEND + "/list";
    /**
     * 好友详情
     */
    public final static String FRIEND_FRIEND_INFO = ROOT_URL + MODEL_FRIEND + "/my-friend-info";
    /**
     * 好友step详情
     */
    public final static String FRIEND_FRIEND_INFO_STEP = ROOT_URL + MODEL_FRIEND + "/step-info";

    /**
     * 删除好友
     */
    public final static String FRIEND_DELETE = ROOT_URL + MODEL_FRIEND + "/delete";

    /**
     * 获得用户信息
     */
    public final static String GET_USER_INFO = ROOT_URL + MODEL_USER + "/info";

    /**
     * Same commit and sync-data pair as the step endpoints, under the sleep segment.
     */
    public final static String UPDATE_SLEEP = ROOT_URL + MODEL_SLEEP + "/commit";

    public final static String DOWNLOAD_SLEEP = ROOT_URL + MODEL_SLEEP + "/sync-data";

    /**
     * Goal endpoints use GOALS in the same middle position as the MODEL_ constants.
     */
    public final static String GOALS_UPDATE = ROOT_URL + GOALS + "/update-goals";
    /**
     * 获取个人运动目标
     */
    public final static String GOALS_GET = ROOT_URL + GOALS + "/my";

    /**
     * Declared after the constants that use other model paths, but static finals are initialised
     * in source order, so it must stay above UPLOAD_IMAGE.
     */
    public final static String MODEL_AVATAR = "/avatar";

    public final static String UPLOAD_IMAGE = ROOT_URL + MODEL_AVATAR + "/upload";

    /**
     * These addresses append their full path to ROOT_URL directly, with no segment constant.
     */
    public final static String FEEDBACK = ROOT_URL + "/feedback/submit";

    public final static String ABOUT = ROOT_URL+"/app-info/about-us";

    public final static String UPLOAD_APP = ROOT_URL+"/app-update/version-info";

    /**
     * The query string is fixed: the first page (page=0) of 10 items, with the app-id written as a
     * literal.
     */
    public final static String HEALTH_INFO = ROOT_URL + "/news/list-news?app-id=13&page=0&page-size=10";

    /**
     * Unlike HEALTH_INFO, the app-id here comes from Constans.APP_ID.
     */
    public final static String ABOUT_US = ROOT_URL+"/app-info/about-us-page?app-id="+Constans.APP_ID;

    public final static String SYSTEM_INFO = ROOT_URL + "/stat/commit-system-info";
}
