/*
 * Builds and sends the app's asynchronous HTTP requests to its cloud service and to the WeChat
 * OAuth endpoint. initHttp must run first: it creates the shared static OkHttpClient and copies
 * the language used for the accept-language header. Most endpoint methods fill a JSONObject with
 * fixed keys, often starting with app-id, and hand its string to post. post logs the body unless
 * it carries a password, sends it as a JSON POST and enqueues the call with the caller's Callback.
 * uploadImage instead builds a multipart form and enqueues it directly. An exception while
 * building a body is printed or dropped before the call is enqueued, so the callback is then never
 * called.
 */
package com.lanriren.android.xwatch.http;

import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.sqlite.DbData;
import com.lanriren.android.xwatch.utils.Constans;
import com.lanriren.android.xwatch.utils.MD5Util;
import com.socks.library.KLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtils {
    /**
     * Shared client created by initHttp and read by every request method, so no request may be
     * made before initHttp has run.
     */
    private static OkHttpClient mOkHttpClient;
    /**
     * Copied from AppConfig.language by initHttp and sent by post as the accept-language header of
     * each JSON request; uploadImage does not send it.
     */
    public static String language;// 语言环境
    /**
     * Read from Constans.APP_ID once, when the class is initialised, and sent under the app-id key
     * by most request bodies.
     */
    private static int APP_ID = Constans.APP_ID;
    /**
     * Content type of every body built by post.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Must be called before any request method. It reassigns both static fields, so a later call
     * replaces the client and its cookie store and picks up a changed AppConfig.language.
     */
    public static void initHttp() {
        language = AppConfig.language;
        KLog.e("语言--------------------" + language);
        try {
            mOkHttpClient = new OkHttpClient();
        } catch (Exception e) {}
        // Connect timeout of 10 000 ms; read and write timeouts are not set here and keep the
        // library's defaults.
        mOkHttpClient.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
        // In-memory cookie store that accepts cookies only from the server that set them. Because
        // all methods share the one client, cookies from one response are sent with later requests
        // to that server.
        mOkHttpClient.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        mOkHttpClient.clone();
    }

    /**
     * 获取微信令牌
     *
     * @param code
     * @param responseHandler
     */
    public static void getWXToken(String code, Callback responseHandler) {
        try {
            // The authorization code is appended to the query string as given, and the POST body
            // is empty. An IOException from post is only printed.
            post("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code", "", responseHandler);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * post请求
     *
     * @param url
     * @param json
     * @param callback
     * @throws IOException
     */
    public static void post(String url, String json, Callback callback) throws IOException {
        // 含密码的请求参数不写入日志
        if (!json.contains("\"password\"")) {
            // The check is a plain substring test on the quoted key. Bodies from login, register
            // and resetPwd are therefore never logged, and neither is any other body that merely
            // contains that quoted text.
            KLog.json("请求参数：" + json);
        }
        // An empty json string, as sent by getWXToken, getGoals and the friend list methods, gives
        // a zero-length body that still carries the JSON content type.
        RequestBody body = RequestBody.create(JSON, json);
        // Relies on initHttp having set language before the first request.
        Request request = new Request.Builder().url(url).post(body).header("accept-language", language).build();
        // enqueue returns at once; OkHttp later calls onResponse or onFailure on its own worker
        // thread, not on the caller's thread.
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * 微信联合登录判断
     *
     */
    public static void isHasWxUser(String openid, Callback responseHandler) {
        // The id is sent under open-id here, whereas loginWX and registerWX send it under
        // weixin-openid.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("app-id", APP_ID);
            jsonParams.put("open-id", openid);
            post("http://cloud.example/v1/users/is-has-weixin-user", jsonParams.toString(), responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取手机验证码
     *
     * @param responseHandler
     */
    public static void sendVerifyCode(String mobile, Callback responseHandler) {
        // The phone number is sent as given, with no format check in this method.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("app-id", APP_ID);
            jsonParams.put("phone", mobile);

            post("http://cloud.example/v1/users/send-verify-sms", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取邮箱验证码
     *
     * @param email
     * @param responseHandler
     */
    public static void sendVerifyCodeEmail(String email, Callback responseHandler) {
        // Same body shape as sendVerifyCode, with email in place of phone and its own endpoint.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("app-id", APP_ID);
            jsonParams.put("email", email);

            post("http://cloud.example/v1/users/send-verify-email", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置密码发送手机验证码
     *
     * @param responseHandler
     */
    public static void sendResetVerifyCode(String phone, Callback responseHandler) {
        // Same body as sendVerifyCode; only the endpoint differs.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("app-id", APP_ID);
            jsonParams.put("phone", phone);

            post("http://cloud.example/v1/users/reset-password-sms", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置密码发送邮箱验证码
     *
     * @param responseHandler
     */
    public static void sendResetVerifyEmail(String email, Callback responseHandler) {
        // Same body as sendVerifyCodeEmail; only the endpoint differs.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("app-id", APP_ID);
            jsonParams.put("email", email);

            post("http://cloud.example/v1/users/reset-password-email", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录
     */
    public static void login(String phone, String email, String pwd, Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("app-id", APP_ID);
            // Only the empty string leaves a key out, so if both phone and email are non-empty,
            // both keys are sent.
            if (!"".equals(phone)) {
                jsonParams.put("phone", phone);
            }
            if (!"".equals(email)) {
                jsonParams.put("email", email);
            }
            // The password is sent as passed in, unlike resetPwd, which hashes it first. Its key
            // also keeps post from logging this body.
            jsonParams.put("password", pwd);
            post("http://cloud.example/v1/users/login", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信联合登录
     */
    public static void loginWX(String openid, Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("app-id", APP_ID);
            // Same endpoint as login, but the body carries weixin-openid instead of phone, email
            // and password.
            jsonParams.put("weixin-openid", openid);
            post("http://cloud.example/v1/users/login", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册
     */
    public static void register(String phone, String email, String pwd, String code, Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("app-id", APP_ID);
            if (!"".equals(phone)) {
                jsonParams.put("phone", phone);
            }
            if (!"".equals(email)) {
                jsonParams.put("email", email);
            }
            // As in login, the password is sent as passed in, and the optional keys follow the
            // same empty-string rule.
            jsonParams.put("code", code);
            jsonParams.put("password", pwd);
            post("http://cloud.example/v1/users/register", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信号注册
     */
    public static void registerWX(String openid, Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("app-id", APP_ID);
            jsonParams.put("weixin-openid", openid);
            // Same register endpoint as register, with only app-id and weixin-openid in the body.
            post("http://cloud.example/v1/users/register", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置密码
     */
    public static void resetPwd(String phone, String email, String pwd, String code, Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("app-id", APP_ID);
            if (!"".equals(phone)) {
                jsonParams.put("phone", phone);
            }
            if (!"".equals(email)) {
                jsonParams.put("email", email);
            }
            jsonParams.put("code", code);
            // Hashed here with MD5Util.MD5 before sending, so callers pass the plain password. The
            // key still matches post's logging check, so this body is not logged.
            jsonParams.put("password", MD5Util.MD5(pwd));
            post("http://cloud.example/v1/users/reset-password", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新个人资料
     *
     */
    public static void updateInfo(Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("app-id", APP_ID);
            // Profile values are read from AppConfig at call time rather than passed in, so they
            // must be stored there before this is called.
            jsonParams.put("users-id", AppConfig.getUserid());
            jsonParams.put("nickname", AppConfig.getNickName());
            // Height and weight are held as strings and sent as integers. A non-numeric value such
            // as "" throws NumberFormatException, which is caught below, and no request is sent.
            jsonParams.put("height", Integer.parseInt(AppConfig.getHeight()));
            jsonParams.put("weight", Integer.parseInt(AppConfig.getWeight()));
            jsonParams.put("sex", AppConfig.getGender());
            jsonParams.put("birthday", AppConfig.getBirthday());
            post("http://cloud.example/v1/users/update", jsonParams.toString(), responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新目标
     *
     */
    public static void updateGoals(Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            // The calorie, deep-sleep, mile and sleep goals are always sent as 0.0; only steps and
            // weight come from AppConfig. Unlike most bodies, this one has no app-id.
            jsonParams.put("calorie", 0.0);
            jsonParams.put("deep-sleep", 0.0);
            jsonParams.put("mile", 0.0);
            jsonParams.put("sleep", 0.0);
            jsonParams.put("steps", AppConfig.getTarget());
            jsonParams.put("users-id", AppConfig.getUserid());
            jsonParams.put("weight", AppConfig.getWeightTarget());
            post("http://cloud.example/v1/goals/update-goals", jsonParams.toString(), responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取目标
     *
     */
    public static void getGoals(Callback responseHandler) {
        try {
            // Empty body: the user whose goals are fetched is not named in the request.
            post("http://cloud.example/v1/goals/my", "", responseHandler);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 意见反馈
     */
    public static void sendFeedback(String content, String contact, Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            // Feedback carries only content and contact-info, with no app-id.
            jsonParams.put("content", content);
            jsonParams.put("contact-info", contact);
            post("http://cloud.example/v1/feedback/submit", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传运动数据
     */
    public static void uploadSport(List jsonObjectdata, String deviceId, String devicetype, Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            // JSONArray's collection constructor converts each list element, so the list may hold
            // JSONObjects or maps. The result goes under datas, next to the two device fields.
            JSONArray json = new JSONArray(jsonObjectdata);
            jsonParams.put("datas", json);
            jsonParams.put("device-id", deviceId);
            jsonParams.put("device-type", devicetype);
            post("http://cloud.example/v1/step/commit", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传睡眠数据
     *
     * @param jsonObjectdata
     * @param deviceId
     * @param devicetype
     * @param responseHandler
     */
    public static void uploadSleep(List jsonObjectdata, String deviceId, String devicetype, Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            // Same body shape as uploadSport, sent to the sleep endpoint.
            JSONArray json = new JSONArray(jsonObjectdata);
            jsonParams.put("datas", json);
            jsonParams.put("device-id", deviceId);
            jsonParams.put("device-type", devicetype);
            post("http://cloud.example/v1/sleep/commit", jsonParams.toString(), responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载步数(多日数据)
     *
     */
    public static void loadStep(int dateCount, Callback responseHandler) {
        Map<String, List> params = new HashMap<String, List>();
        List<String> dates = new ArrayList<String>();
        // The loop runs only while i > dateCount, so dateCount must be negative. For example, -3
        // gives i = 0, -1, -2 and three dates, while 0 or any positive value sends an empty list.
        // Each i goes in as the second argument of DbData.getTimeMillis, and DbData.getTimeString
        // formats the result.
        for (int i = 0; i > dateCount; i--) {
            dates.add(DbData.getTimeString(DbData.getTimeMillis(0, i)));
        }
        params.put("dates", dates);
        // The map constructor turns the list into a JSON array, giving a body of the form
        // {"dates":[...]} with no app-id.
        JSONObject json = new JSONObject(params);
        try {

            post("http://cloud.example/v1/step/sync-data", json.toString(), responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载睡眠数据(多日数据)
     *
     */
    public static void loadSleep(int dateCount, Callback responseHandler) {
        Map<String, List> params = new HashMap<String, List>();
        List<String> dates = new ArrayList<String>();
        // Same date rule as loadStep: dateCount must be negative for any date to be sent.
        for (int i = 0; i > dateCount; i--) {
            dates.add(DbData.getTimeString(DbData.getTimeMillis(0, i)));
        }
        params.put("dates", dates);
        JSONObject json = new JSONObject(params);
        try {

            post("http://cloud.example/v1/sleep/sync-data", json.toString(), responseHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 升级
     *
     */
    public static void updateApp(Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("app-id", APP_ID);
            // Fixed platform value, sent alongside app-id.
            jsonParams.put("type", "android");
            post("http://cloud.example/v1/app-update/version-info", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取关于我们
     *
     */
    public static void getAboutUs(Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("app-id", APP_ID);

            post("http://cloud.example/v1/app-info/about-us", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找用户
     *
     * @param responseHandler
     */
    public static void queryUsers(String keyword, Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("app-id", APP_ID);
            jsonParams.put("keyword", keyword);
            post("http://cloud.example/v1/friend/query-users", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加用户
     *
     * @param responseHandler
     */
    public static void addUser(String friendEmail, String friendId, String friendPhone, String friendName, Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {

            jsonParams.put("app-id", APP_ID);
            // Each optional field is sent only when it is not the empty string, so callers pass ""
            // for the ones they lack.
            if (!"".equals(friendEmail)) {
                jsonParams.put("friend-email", friendEmail);
            }
            if (!"".equals(friendId)) {
                // friendId arrives as a string but is sent as a number. A non-numeric value throws
                // NumberFormatException, which is caught below, and no request is made.
                jsonParams.put("friend-id", Long.parseLong(friendId));
            }
            if (!"".equals(friendPhone)) {
                jsonParams.put("friend-phone", friendPhone);
            }
            if (!"".equals(friendName)) {
                jsonParams.put("friendname", friendName);
            }
            post("http://cloud.example/v1/friend/add-request", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取排行榜
     */
    public static void getRanking(Callback responseHandler) {
        try {
            // Exceptions are dropped without being printed, so a failure here leaves the callback
            // uncalled with no trace in the log.
            post("http://cloud.example/v1/friend/list", "", responseHandler);
        } catch (Exception e) {

        }
    }

    /**
     * 加好友申请列表
     */
    public static void getAddRequestList(Callback responseHandler) {
        try {
            // Failures are dropped silently here too; the body is empty.
            post("http://cloud.example/v1/friend/list-add-request", "", responseHandler);
        } catch (Exception e) {

        }
    }

    /**
     * 我发出的加好友申请列表
     */
    public static void getAddRequestMyList(Callback responseHandler) {
        try {
            post("http://cloud.example/v1/friend/list-my-add-request", "", responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理好友申请
     */
    public static void handerUser(int fromUsersId, boolean isPass, Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("from-users-id", fromUsersId);
            // Sent as a JSON boolean next to the requesting user's id.
            jsonParams.put("pass", isPass);
            post("http://cloud.example/v1/friend/handle-add-request", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除好友
     *
     * @param responseHandler
     */
    public static void deleteUsers(int friendId, Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            // The body names only the friend; no app-id or own id is sent.
            jsonParams.put("friend-id", friendId);
            post("http://cloud.example/v1/friend/delete", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 好友信息
     */
    public static void getFriendInfo(int friendId, Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("friend-id", friendId);
            post("http://cloud.example/v1/friend/my-friend-info", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 好友步数
     *
     * @param responseHandler
     */
    public static void getFriendInfoStep(int friendId, Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("friend-id", friendId);

            post("http://cloud.example/v1/friend/step-info", jsonParams.toString(), responseHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 上传头像
     *
     */
    public static void uploadImage(File file, Callback responseHandler) {

        // Multipart form whose file part is named file, takes its file name from the File and its
        // type from Constans.IMAGE_UNSPECIFIED, followed by one fixed text field. The file is read
        // when the call is written out, not here.
        RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(Constans.IMAGE_UNSPECIFIED), file))
                .addFormDataPart("some-field", "some-value")       //其它信息
                .build();

        // Built directly rather than through post, so no accept-language header is set and nothing
        // is logged.
        Request request = new Request.Builder().url("http://cloud.example/v1/avatar/upload").post(requestBody).build();

        // Dispatched asynchronously in the same way as post.
        mOkHttpClient.newCall(request).enqueue(responseHandler);
    }
}
