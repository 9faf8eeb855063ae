/*
 * Checks whether a newer app version exists and reports the answer through a Handler the caller
 * supplies. checkUpdate records the installed version and checks network, external storage and
 * free space. Only when all three pass does it call OkHttpUtils.updateApp with mUpdateApp;
 * otherwise it shows a toast. The callback parses the server's JSON and compares "curr" with the
 * recorded version. It then posts a Message whose Bundle holds "update", plus "versionCode" and
 * "url" when the server's version is newer.
 */
package com.lanriren.android.xwatch.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.bean.UpdateInfo;
import com.lanriren.android.xwatch.http.NetworkUtil;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.socks.library.KLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppUtil {
    private Context context;

    private static final String TAG = "UpdateUtil";
    /**
     * onFailure is empty, so a request that fails at network level sends nothing to the handler.
     */
    Callback mUpdateApp = new Callback() {

        @Override
        public void onFailure(Request request, IOException e) {

        }

        @Override
        public void onResponse(Response response) throws IOException {
            int code = response.code();
            // The body is read once into a string before the branch, because an OkHttp response
            // body can be consumed only once.
            String resultStr = response.body().string();
            // A non-200 reply shows the server's "message" field as a toast and posts nothing to
            // the handler.
            if (code != 200) {
                try {
                    JSONObject jsonobj = new JSONObject(resultStr);
                    ToastUtils.showTextToast(context, jsonobj.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                KLog.json("" + resultStr);
                try {

                    MyLog.e("后台返回的数据",resultStr+"-------");
                    JSONObject jsonObject = new JSONObject(resultStr);

                    UpdateInfo info = new UpdateInfo();

                    // optInt gives 0 when "curr" is missing or not a number. With any positive
                    // installed version, that case reports no update.
                    int curr = jsonObject.optInt("curr");

                    String downloadUrl = jsonObject.optString("download-url");

                    info.setCurr(curr);
                    info.setLimit(jsonObject.optInt("limit"));
                    info.setDownloadUrl(downloadUrl);
                    Message msg = new Message();
                    Bundle data = new Bundle();// 存放数据
                    // current_version is read when the reply arrives, not when the request is
                    // sent. Example: installed 12 and curr 13 give update=true, versionCode 13 and
                    // the url. Installed 12 and curr 12 give update=false.
                    if(current_version<curr){
                        data.putBoolean("update",true);
                        data.putInt("versionCode",curr);
                        data.putString("url",downloadUrl);
                    }else{
                        data.putBoolean("update",false);
                    }
                    msg.setData(data);
                    // The Message is delivered on the Handler's own looper thread, not on the HTTP
                    // callback thread.
                    handlerUpdate.sendMessage(msg);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }

            }
        }
    };
    /**
     * Set by checkUpdate before the request is sent, and read later on the callback thread.
     */
    private int current_version;
    private Handler handlerUpdate;


    public UpdateAppUtil(Context context,Handler handler) {
        this.context = context;
        this.handlerUpdate = handler;
        MyLog.e("handlerUpdate",""+handler);
    }


    /**
     * The local jsonObject is never reassigned, so this returns null and the result arrives only
     * as the handler message.
     */
    public JSONObject checkUpdate(int current_version) {
       MyLog.e("当期版本",current_version +"----------");
        this.current_version = current_version;
        JSONObject jsonObject = null;
        try {
            // 判断网络是否连接
            if (NetworkUtil.isNetworkConnected(context)) {
                // 判断是否可以有权限读写扩展存
                if (StorageUtil.isExternalStorageAvailable()) {
                    // 判断手机剩余容量是够存储
                    if (StorageUtil.isEnoughSDSpace(5 * 1024 * 1024)) {
                        //请求后台数据
                        OkHttpUtils.updateApp(mUpdateApp);
                    } else {
                        Toast.makeText(context, context.getString(R.string.no_space), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return jsonObject;

    }

}
