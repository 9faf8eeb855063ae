/*
 * Starts a step-history download from an AsyncTask and stores each reported step slot in the local
 * database. doInBackground passes OkHttpUtils.loadStep a callback, and the callback does the real
 * work. It parses a JSON array of day objects, each holding parallel "counts", "calories" and
 * "miles" arrays with a "date", and turns each non-zero slot into a Step row with its own start
 * time.
 */
package com.lanriren.android.xwatch.http;

import android.content.Context;
import android.os.AsyncTask;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.sqlite.Db;
import com.lanriren.android.xwatch.sqlite.DbData;
import com.lanriren.android.xwatch.sqlite.Step;
import com.lanriren.android.xwatch.utils.MyLog;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.socks.library.KLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSprotTask extends AsyncTask<String, String, String> {
    public static String TAG = "DownloadSprotTask";
    private Context mContext;

    public DownloadSprotTask(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected String doInBackground(String... params){
        OkHttpUtils.loadStep(30,mDownloadhandler);
        // The returned "ok" does not depend on the download; success or failure shows only in the
        // callback.
        return "ok";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

    }

    Callback mDownloadhandler = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            // A network failure brings no server reply to read a message from.
            ToastUtils.showTextToast(mContext, mContext.getString(R.string.network_not_connected));
        }


        @Override
        public void onResponse(Response response) throws IOException {
            String msg = response.body().string();
            KLog.json(msg);
            try {
                // The whole body must be a JSON array; otherwise the outer catch drops the entire
                // response.
                JSONArray jsonarray = new JSONArray(msg);

                for (int index = 0; index < jsonarray.length(); index++) {
                    // This inner catch limits a JSON error to the current day: its later slots are
                    // skipped, while rows already inserted stay stored.
                    try {
                        if (jsonarray.optJSONObject(index) != null) {
                            JSONObject jsonobject = jsonarray.optJSONObject(index);
                            JSONArray jsonArraycalories = jsonobject.optJSONArray("calories");
                            JSONArray jsonArraycount = jsonobject.optJSONArray("counts");
                            JSONArray jsonArraymiles = jsonobject.optJSONArray("miles");
                            String date = jsonobject.optString("date");
                            // Removes the ISO 'T' separator and trailing 'Z' so DbData.getTimeLong
                            // gets a space-separated date-time; the zone marker is discarded, not
                            // applied.
                            date = date.replace("T", " ").replace("Z", "");
                            // The "counts" array drives the loop, and calories and miles are read
                            // at the same index, so those arrays need at least as many entries.
                            for (int b = 0; b < jsonArraycount.length(); b++) {

                                int count = (Integer) jsonArraycount.get(b);
                                float calories = Float.parseFloat(jsonArraycalories.getString(b));
                                float miles = Float.parseFloat(jsonArraymiles.getString(b));
                                // Each slot is 15 minutes after the previous one: for b = 3 the
                                // offset is 60*1000*3*15 = 2,700,000 ms, which is 45 minutes after
                                // the day's date.
                                long times = DbData.getTimeLong(date) + 60 * 1000 * b * 15;// 每条数据间隔15分钟
                                // This adds one more day, 86,400,000 ms, to every slot; the L
                                // suffix keeps the product in long arithmetic.
                                times =  times + 24 * 60 *60 *1000L;
                                MyLog.e("时间", times + "");
                                // Zero-count slots get no row, but later slots keep their own
                                // offsets because the time comes from b, not from a row count.
                                if(count ==0){
                                    continue;
                                }
                                Step step = new Step();
                                step.setCount(count);
                                step.setCalorie(calories);
                                step.setActiveTime(123L);
                                step.setDevice(jsonobject.getString("device-type"));
                                step.setIsSync(true);
                                step.setDistance(miles);
                                step.setStartTime(times);
                                // insertOrReplace overwrites an existing row with the same key
                                // instead of failing.
                                Db.daoSession.getStepDao().insertOrReplace(step);
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
