/*
 * Uploads step records for today and the previous 29 days, then uploads sleep records the same way
 * once the step upload is accepted. doInBackground walks day offsets, asks DbData for each day's
 * step list and fills parallel lists of distance, count, calorie and 15-minute slot index. It
 * builds one map only for each day that has records, and queues every sent Step in sentSteps. The
 * upload callback marks those rows and then starts upLoadSleep, so the sleep upload is chained
 * behind the step upload.
 */
package com.lanriren.android.xwatch.http;

import android.content.Context;
import android.os.AsyncTask;

import com.lanriren.android.xwatch.sqlite.Db;
import com.lanriren.android.xwatch.sqlite.DbData;
import com.lanriren.android.xwatch.sqlite.Sleep;
import com.lanriren.android.xwatch.sqlite.Step;
import com.lanriren.android.xwatch.utils.MyLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers up to 30 days of step records, today back to 29 days ago, uploads them, marks them as
 * synced once the cloud has accepted them, and only then uploads sleep data the same way.
 */
public class UpdateSprotTask extends AsyncTask<String, String, String> {
    public static String TAG = "UpdateSprotTask";
    private Context mContext;
    /**
     * Replaced with a new HashMap at the start of each day, so maps already added to listmap are
     * not changed by later days.
     */
    Map jsonMap;

    public UpdateSprotTask(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Recreated for every day; position n in counts, calories, miles and indexs always refers to
     * the same Step.
     */
    List countslist;
    List calorieslist;
    List indexs;

    /**
     * Keeps the default only for days with no records, and those days are never added to the
     * upload.
     */
    String dateTime = "1900-1-1" ;//默认值

    @Override
    protected String doInBackground(String... strings) {

        MyLog.e("开始时间", System.currentTimeMillis() + "");

        List listmap = new ArrayList();
        final List<Step> sentSteps = new ArrayList<Step>();
        // i is the day offset handed to DbData: 0, -1, down to -29, thirty days in all.
        for (int i = 0; i > -30; i--) {

            List<Step> stepList = DbData.getIsSync(i);

            // Scaled by 60, so a stepTime of 45 gives 2700; it is read for every day, but only
            // sent for days that have records.
            int totalactivetime = DbData.getDayTotalData(i).getStepTime() * 60;
            List miles = new ArrayList();
            countslist = new ArrayList();
            calorieslist = new ArrayList();
            indexs = new ArrayList();
            dateTime = "1900-1-1";
            jsonMap = new HashMap();

            MyLog.e("mss", stepList.toString() );

            if (stepList != null && stepList.size() > 0) {

                for (Step r : stepList) {

                    miles.add(r.getDistance());
                    countslist.add(r.getCount());
                    calorieslist.add(r.getCalorie());
                    // Offset from the value getTimesyyyymmdd returns, cut down from milliseconds
                    // to 15-minute slots: 34,200,000 ms gives 34,200 s, 570 min, slot 38.
                    indexs.add((r.getStartTime() - DbData.getTimesyyyymmdd(r.getStartTime())) / 1000 / 60 / 15);

                    // Overwritten by each record, so the day's map carries the date string of its
                    // last record.
                    dateTime = DbData.getTimeString(r.getStartTime());
                    MyLog.e("上传的时刻", dateTime + "");
                    // Collected across all days so the callback can mark every uploaded record in
                    // one pass.
                    sentSteps.add(r);
                }
                jsonMap.put("date", dateTime);
                // 900, the length in seconds of the 15-minute slots that indexs counts.
                jsonMap.put("interval", 15 * 60);
                jsonMap.put("indexs", indexs);
                jsonMap.put("miles", miles);
                jsonMap.put("counts", countslist);
                jsonMap.put("calories", calorieslist);
                jsonMap.put("total-active-time", totalactivetime);
                listmap.add(jsonMap);

                MyLog.e(TAG, jsonMap.toString());
            }

        }

        // If no day had records, listmap is empty and is still passed to uploadSport.
        OkHttpUtils.uploadSport(listmap, "111", "band", new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                int response_code = response.code();

                // The body is read once here and reused for both the log and the JSON check.
                String body = response.body().string();

                MyLog.e(TAG, "上传成功返回" + body);

                // Sleep data is uploaded once the steps are accepted: status 200 and "result" true.
                if (response_code == 200) {
                    try {

                        JSONObject jsonObject = new JSONObject(body);
                        // optBoolean gives false when "result" is absent, so such a reply counts
                        // as rejected.
                        boolean res = jsonObject.optBoolean("result");

                        MyLog.e(TAG, "RES" + res);

                        if(res)  {
                            MyLog.e(TAG, "RES" + res);
                            // Only records the cloud has accepted are marked as synced, so a failed
                            // or rejected upload sends them again next time.
                            for (Step r : sentSteps) {
                                r.setIsSync(true);
                                Db.daoSession.getStepDao().insertOrReplace(r);
                            }
                            upLoadSleep();
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON is only logged; nothing is marked synced and
                        // sleep is not uploaded.
                        e.printStackTrace();
                    }
                }
            }
        });


        // Returned right after handing off the upload, so the value says nothing about the
        // upload's outcome.
        return "ok";
    }

    /**
     * Builds one map per day for the last 30 days of sleep records, using the same slot indexing
     * as the step upload, and marks them as synced once the cloud has accepted them.
     */
    private void upLoadSleep()  {
        //上传睡眠数据

        List listSleepMap = new ArrayList();
        // final so the callback can read it; it holds every sleep record put into the payload
        // across all thirty days.
        final List<Sleep> sentSleeps = new ArrayList<Sleep>();
          for (int i = 0; i > -30; i--) {
            // Stays at the default only for days without records, which are never added.
            String date = "1900-1-1" ;//默认值

            List indexs = new ArrayList();
            List qualitys = new ArrayList();

            Map sleepJsonMap = new HashMap();

            List<Sleep> sleepList = DbData.getIsSyncSleep(i);
            if (sleepList.size() > 0) {

                for (Sleep r : sleepList) {

                    indexs.add((r.getStartTime() - DbData.getTimesyyyymmdd(r.getStartTime())) / 1000 / 60 / 15);
                    // The value is a bracketed, comma-separated list: "[10, 20, 30, 40, 50, 60,
                    // 70, 80]" becomes eight numbers summing to 360, so the quality is 45.
                    String sleepstrength = r.getValue().replace("[", "").replace("]", "");

                    String[] strengths = sleepstrength.split(", ");

                    int sum = 0;

                    for (int b = 0; b < strengths.length; b++) {
                        sum += Integer.valueOf(strengths[b]);
                    }
                    // Integer division drops any remainder: a sum of 363 also gives 45.
                    qualitys.add(sum / 8);
                    date = DbData.getTimeString(r.getStartTime());

                    sentSleeps.add(r);

                }

                sleepJsonMap.put("date", date);
                sleepJsonMap.put("interval", 15 * 60);
                sleepJsonMap.put("indexs", indexs);
                sleepJsonMap.put("qualitys", qualitys);
                listSleepMap.add(sleepJsonMap);

            }
        }
        // On success the only follow-up is marking the sent sleep rows; nothing else is chained
        // after it.
        OkHttpUtils.uploadSleep(listSleepMap, "111", "band", new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                int response_code = response.code();

                String body = response.body().string();
                if (response_code == 200 ) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        if (jsonObject.optBoolean("result")) {
                            for (Sleep r : sentSleeps) {
                                r.setIsSync(true);
                                Db.daoSession.getSleepDao().insertOrReplace(r);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
    /**
     * Only defers to AsyncTask; nothing is done with the "ok" result.
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
