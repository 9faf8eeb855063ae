/*
 * Shows one night's sleep summary and a bar chart of sleep states read from the local database,
 * then downloads sleep records from the server and writes them into the local Sleep table on a
 * background thread. onCreateView builds the views and registers a broadcast receiver on the
 * application context; onDestroy unregisters it from that same context. The receiver reruns
 * initData, and with it the download, when an update broadcast arrives and the shared preference
 * "is_connected" is true. Durations arrive as counts of 15-minute slots. An upward fling of more
 * than 100 px opens SleepHistoryActivity.
 */
package com.lanriren.android.xwatch.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseFragment;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.sqlite.Db;
import com.lanriren.android.xwatch.sqlite.DbData;
import com.lanriren.android.xwatch.sqlite.Sleep;
import com.lanriren.android.xwatch.sqlite.SleepData;
import com.lanriren.android.xwatch.ui.activity.SleepHistoryActivity;
import com.lanriren.android.xwatch.utils.CommonUtils;
import com.lanriren.android.xwatch.utils.ImageUtil;
import com.lanriren.android.xwatch.utils.MyLog;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.lanriren.android.xwatch.view.DonutsProgressView;
import com.lanriren.android.xwatch.view.InnerDonutsView;
import com.socks.library.KLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.achartengine.chartdemo.demo.chart.SalesStackedBarChart;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 睡眠fragment
 */
public class SleepFragment extends BaseFragment {
    private TextView tvSleephour;
    private TextView tvSleepminute;
    private TextView tvDeepsleep, tvShallowSleep, tvAwakeTime;//深度睡眠
    private TextView tvStartTime;
    private TextView tvEndTime;
    private ImageView mImageShare;
    private LinearLayout histogramLayout;
    private DonutsProgressView mDonutsProgressView;
    private InnerDonutsView mInnerDonutsView;
    private static final String TAG = SleepFragment.class.getSimpleName();
    private int todegree = 300;
    private Timer timer;
    private static final int PERIOD = 10;
    private static final int DELAY = 100;
    public Context mContext;
    private SalesStackedBarChart mChart;
    private ScrollView mScrollview;
    private GestureDetector gestureDetector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = initView(inflater, container, savedInstanceState);
        // The application context is used for both registering and unregistering the receiver, so
        // both calls go to the same object. It must be assigned before registerBoradcastReceiver
        // runs.
        mContext = getActivity().getApplication();
        registerBoradcastReceiver();
        return v;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleep, null);
        tvSleephour = (TextView) view.findViewById(R.id.textView_sleephour);
        tvSleepminute = (TextView) view.findViewById(R.id.textView_sleepminute);
        tvDeepsleep = (TextView) view.findViewById(R.id.tv_deep_sleep);
        tvShallowSleep = (TextView) view.findViewById(R.id.tv_shallow_sleep);
        tvAwakeTime = (TextView) view.findViewById(R.id.tv_awake_time);
        tvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);

        mImageShare = (ImageView) view.findViewById(R.id.iv_share);
        histogramLayout = (LinearLayout) view.findViewById(R.id.histogram_layout);
        mDonutsProgressView = (DonutsProgressView) view.findViewById(R.id.Dpv_passometer_outer);
        mInnerDonutsView = (InnerDonutsView) view.findViewById(R.id.Dpv_passometer_inner);
        mScrollview = (ScrollView) view.findViewById(R.id.gv);

        gestureDetector = new GestureDetector(getActivity(), new MyOnGestureListener());

        // All touches on the root view go to the gesture detector. onDown returns true, so the
        // detector keeps receiving the later events of the gesture and can report a fling.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
            }
        });

        return view;
    }

    @Override
    protected void initData() {
        SleepData sleepData=new SleepData();
        sleepData=DbData.getDeepsleep(0);
        // Every count is a number of 15-minute slots, split into hours and leftover minutes. A
        // total of 34 slots is 510 minutes, so the labels show "8" hours and "30" minutes. The
        // detail labels join the hour count, the localized hour word and the minute remainder, so
        // 13 deep slots give "3", the hour word, then "15".
        tvSleephour.setText(sleepData.getTime()*15/60+"");
        tvSleepminute.setText(sleepData.getTime()*15%60+"");
        tvDeepsleep.setText(sleepData.getDeepsleep()*15/60+getResources().getString(R.string.hour)+sleepData.getDeepsleep()*15%60);
        tvShallowSleep.setText(sleepData.getSomnolence()*15/60+getResources().getString(R.string.hour)+sleepData.getSomnolence()*15%60);
        tvAwakeTime.setText(sleepData.getWake()*15/60+getResources().getString(R.string.hour)+sleepData.getWake()*15%60);
        tvStartTime.setText(sleepData.getStartTime());
        tvEndTime.setText(sleepData.getEndTime());

        mChart = new SalesStackedBarChart();
        // The list is read by position: entries 0 and 1 are turned into strings for the chart, and
        // entry 2 must be a double[] of states, or the cast fails. It uses the same argument 0 as
        // the summary query.
        List sleepList = DbData.getDeepSleepList(0);
        double[] sleepStates = (double[]) sleepList.get(2);

        // Old chart views are removed first, so when the broadcast reruns initData the new chart
        // replaces the old one instead of stacking under it.
        histogramLayout.removeAllViews();
        View daySleepView = mChart.getMyDaySleepGraphicalView(getActivity(), sleepList.get(0).toString(), sleepList.get(1).toString(), sleepStates);
        histogramLayout.addView(daySleepView);
        histogramLayout.invalidate();

        getSleepData();
    }

    public void getSleepData() {
        // The local day count is negated before it is passed to loadSleep.
        int dayCount= DbData.getDataDayNumber();
        OkHttpUtils.loadSleep(-dayCount,new Callback() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        KLog.e("睡眠数据同步失败");
                    }

                    @Override
                    public void onResponse(final Response response) throws IOException {
                        // On 200 the JSON is parsed and the rows are written on a new thread, off
                        // the callback thread. Any other code only closes the body and logs.
                        if (response.code()==200){
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        String body = response.body().string();
                                        JSONArray jsonArray = new JSONArray(body);
                                        MyLog.e(TAG,"下载的睡眠数据"+jsonArray.length());
                                        // The array index is a day offset: entry i is stored
                                        // against DbData.getTimeMillis(0, -i).
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            if (jsonArray.optJSONObject(i)!=null){
                                                JSONArray jsonArrayqualitys=jsonArray.optJSONObject(i).optJSONArray("qualitys");
                                                // Each day holds 96 quarter-hour slots (24 × 4). The
                                                // loop reads exactly 96 entries, so a shorter
                                                // "qualitys" array makes getString throw a
                                                // JSONException, which stops the whole import. A day
                                                // without the array has no slots to read.
                                                for(int j = 0; jsonArrayqualitys != null && j <96 ; j++){
                                                    // getString returns the text "null" for a JSON null,
                                                    // so empty slots are skipped and write no row.
                                                    if (!jsonArrayqualitys.getString(j).equals("null")){
                                                        Sleep sleep=new Sleep();
                                                        sleep.setStartTime(DbData.getTimeMillis(0,-i));
                                                        String status=jsonArrayqualitys.getString(j);
                                                        String[] sleeptime= new String[8];
                                                        sleeptime[0]=status;
                                                        sleeptime[1]=status;
                                                        sleeptime[2]=status;
                                                        sleeptime[3]=status;
                                                        sleeptime[4]=status;
                                                        sleeptime[5]=status;
                                                        sleeptime[6]=status;
                                                        sleeptime[7]=status;
                                                        sleep.setDevice("band");
                                                        // The stored value is eight copies of the slot's
                                                        // status, formatted by Arrays.toString, e.g. "[2, 2,
                                                        // 2, 2, 2, 2, 2, 2]".
                                                        sleep.setValue(Arrays.toString(sleeptime));
                                                        // Slot start = day base + j × 15 minutes in
                                                        // milliseconds; slot 32 is 32 × 900000 = 28800000
                                                        // ms, or 8 hours after the base.
                                                        long slotTime=DbData.getTimeMillis(0,-i)+j*60*15*1000;
                                                        MyLog.e(TAG,slotTime+"time");
                                                        sleep.setStartTime(slotTime);
                                                        sleep.setIsSync(true);
                                                        // insertOrReplace replaces a row whose key already
                                                        // exists instead of failing, so repeated downloads
                                                        // do not error on existing rows.
                                                        Db.daoSession.getSleepDao().insertOrReplace(sleep);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }else{
                            response.body().close();
                            KLog.e("睡眠数据同步失败");
                        }
                    }
                });
    }


    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_share:
                //点击“分享”按钮
                if(CommonUtils.isFastDoubleClick()){
                    return;
                }
                //获取当前的屏幕快照
                ImageUtil.snapShotWithoutStatusBar(getActivity());
                //分享
                UIHelper.showShare(getActivity());
                break;
        }
    }


    @Override
    protected void initListener() {
        mImageShare.setOnClickListener(this);

    }


    //注冊广播接收者
    private void registerBoradcastReceiver() {
        // Five actions are registered, but the receiver has branches for only the data-update and
        // GATT-connected actions; the other three reach onReceive and do nothing.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.lanriren.android.vipbracelet.service.ACTION_GATT_CONNECTED");
        myIntentFilter.addAction("broadcast_bind_timeout");
        myIntentFilter.addAction("broadcast_cancel_bind");
        myIntentFilter.addAction("broadcast_key");
        myIntentFilter.addAction("broadcast_re_update_data");

        //注册广播
        mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //数据更新的广播
            if ("broadcast_re_update_data".equals(action)) {
                MyLog.e(TAG, "sleep接收到成功的广播");
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("share_file_name", Activity.MODE_PRIVATE);
                // A missing flag counts as not connected, so the page is not refreshed.
                boolean isConnected = sharedPreferences.getBoolean("is_connected", false);
                if (isConnected) {
                    initData();
                }
            }

            //手环连接成功后会执行的广播
            if ("com.lanriren.android.vipbracelet.service.ACTION_GATT_CONNECTED".equals(action)) {
                ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.connected));
            }

        }
    };

    //注销广播
    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                // Raw Y grows downward, so the down point's Y minus the up point's Y is positive
                // when the finger moves up; a drag from 900 to 750 gives 150, which is over the
                // threshold.
                MyLog.e("距离",(e1.getRawY()-e2.getRawY())+"");
                    // 向上滑动超过100像素时打开睡眠历史
                    if(e1.getRawY()-e2.getRawY()>100){
                        // The history screen opens after a 100 ms delay, unless the page has left
                        // its screen by then. Any exception in the fling handling is swallowed, and
                        // the method returns false.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }
                                Intent intent = new Intent(getActivity(), SleepHistoryActivity.class);
                                getActivity().startActivity(intent);
                                // overridePendingTransition must come right after startActivity
                                // for the slide-down animation to apply to this transition.
                                getActivity().overridePendingTransition(R.anim.slidedown, R.anim.stay);
                            }
                        }, 100);
                        return true;
                    }

            } catch (Exception e) {
            }
            return false;
        }
    }

}
