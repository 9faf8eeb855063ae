/*
 * Loads weekly or monthly sleep statistics off the main thread and hands them to a Handler. The
 * tag chooses between DbData.getWeekSleepStats and getMonthSleepStats. The result goes back in one
 * Message whose arg1 is GET_DATA_MESSAGE_TASK, arg2 the tag and obj the SleepData.
 */
package com.lanriren.android.xwatch.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lanriren.android.xwatch.sqlite.DbData;
import com.lanriren.android.xwatch.sqlite.SleepData;
import com.lanriren.android.xwatch.utils.Constans;
import com.lanriren.android.xwatch.utils.MyLog;

public class GetDbDataStepTask extends AsyncTask<Void,Void,SleepData> {
    private SleepData result;
    private Context mContext;
    private int tag;
    private int day;
    private Handler mHandler;
    private Message message;

    /**
     * Only the four-argument constructor creates the Message and Handler the task needs, so
     * executing an instance built here fails.
     */
    public GetDbDataStepTask() {
    }

    public GetDbDataStepTask(Context context, int day,int tag,Handler mHandler) {
        message = new Message();
        this.mContext = context;
        this.day = day;
        this.mHandler = mHandler;
        this.tag = tag;
    }

    @Override
    protected SleepData doInBackground(Void... params) {
        result = new SleepData();

        if(tag == Constans.WEEK){
            result = DbData.getWeekSleepStats(day);
            message.arg2 = tag;// 周
            MyLog.e("tas","周");
        }else{
            result = DbData.getMonthSleepStats(day);
            message.arg2 = tag;//月
            MyLog.e("tas","月");
        }
        return result;
    }


    @Override
    protected void onPostExecute(SleepData sleepData) {
        super.onPostExecute(sleepData);
        message.arg1 = Constans.GET_DATA_MESSAGE_TASK;
        message.obj = sleepData;
        // handleMessage is called directly, not queued with sendMessage, so the handler runs right
        // away on the thread running onPostExecute.
        mHandler.handleMessage(message);
        MyLog.e("tas","成功");
    }
}
