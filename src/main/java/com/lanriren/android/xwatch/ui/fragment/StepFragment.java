/*
 * Shows the day's step totals, an animated progress ring and a 24-hour bar chart, all read from
 * the local database through DbData. A pull-down refresh asks the device service for new data by
 * broadcast, or, while AppContext.isfirst is false, downloads history from the server and stores
 * it as Step and Sumstep rows before redrawing. A receiver registered in initData and removed in
 * onDestroy redraws and uploads when the device reports a finished sync. A pull-up gesture
 * replaces the host activity with StepRecordActivity. The ring animation depends on the fields
 * timer and todegree, which every call to refreshDonutsView resets.
 */
package com.lanriren.android.xwatch.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.lanriren.android.xwatch.AppContext;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseFragment;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.http.UpdateSprotTask;
import com.lanriren.android.xwatch.sqlite.Db;
import com.lanriren.android.xwatch.sqlite.DbData;
import com.lanriren.android.xwatch.sqlite.Step;
import com.lanriren.android.xwatch.sqlite.StepData;
import com.lanriren.android.xwatch.sqlite.Sumstep;
import com.lanriren.android.xwatch.ui.activity.StepRecordActivity;
import com.lanriren.android.xwatch.utils.CommonUtils;
import com.lanriren.android.xwatch.utils.ImageUtil;
import com.lanriren.android.xwatch.utils.MyLog;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.lanriren.android.xwatch.view.DonutsProgressView;
import com.lanriren.android.xwatch.view.InnerDonutsView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 步数界面
 *
 */
public class StepFragment extends BaseFragment implements XRefreshView.XRefreshViewListener {

    private BarChart mChart;
    private TextView tvDistans, tvCal, TvStepTime, tvgoalstep, tvStepnumber;
    private Typeface tf;
    private ImageView mImageShare, mImageEditStep;
    InnerDonutsView mInnerDonutsView;
    DonutsProgressView mDonutsProgressView;
    public Context mContext;
    private View view;
    private Timer timer;
    /**
     * Timing for the ring animation: the first tick comes 100 ms after scheduling, then one degree
     * is added every 10 ms; CIRCLE is the number of degrees in a full ring.
     */
    private static final int DELAY = 100, PERIOD = 10, CIRCLE = 360;
    private static final String TAG = "StepFragment";
    private static final int OBTAINDATA = 0;
    /**
     * Static, so other classes can reach the refresh view without an instance; each call to
     * initView assigns it again.
     */
    public static XRefreshView mXRefreshView;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_step, null);
        mImageShare = (ImageView) view.findViewById(R.id.iv_share);
        mImageEditStep = (ImageView) view.findViewById(R.id.iv_edit_step);
        mInnerDonutsView = (InnerDonutsView) view.findViewById(R.id.Dpv_passometer_inner);
        mDonutsProgressView = (DonutsProgressView) view.findViewById(R.id.Dpv_passometer_outer);
        mChart = (BarChart) view.findViewById(R.id.chart1);
        tvDistans = (TextView) view.findViewById(R.id.tv1);
        tvCal = (TextView) view.findViewById(R.id.tv2);
        TvStepTime = (TextView) view.findViewById(R.id.tv3);
        tvgoalstep = (TextView) view.findViewById(R.id.textView_goalstep);
        tvStepnumber = (TextView) view.findViewById(R.id.textView_stepcount);
        mXRefreshView = (XRefreshView) view.findViewById(R.id.custom_view);
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        ViewGroup.LayoutParams para;
        para = mChart.getLayoutParams();

        // A device without either a hardware back key or a hardware home key gets a 189 dp chart;
        // only devices with both keys get 230 dp.
        if (!hasBackKey || !hasHomeKey) {
            para.height = (int) CommonUtils.dp2px(getResources(), 189f);

        } else {
            para.height = (int) CommonUtils.dp2px(getResources(), 230f);
        }


        mChart.setLayoutParams(para);
        // Enables pull-up loading, which onLoadMore turns into a switch to the record screen;
        // automatic refresh and loading stay off, so only a user gesture fires either one.
        initXRefreshView();
        return view;
    }

    public void initXRefreshView() {
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setAutoLoadMore(false);
    }


    /**
     * Writes nothing to the bundle and does not call super.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void initData() {
        // mContext must be set before registering, because the receiver is registered through it,
        // and onDestroy unregisters through the same field.
        this.mContext = getActivity();
        registerBoradcastReceiver();
        // Draws today's totals and ring (day 0) and the hourly chart from whatever the database
        // already holds, before any refresh.
        getActivity().runOnUiThread(() -> {
            setTextNumber(0);
            initChart();
        });

    }

    @Override
    protected void initListener() {
        mImageShare.setOnClickListener(this);
        mImageEditStep.setOnClickListener(this);

        mXRefreshView.setXRefreshViewListener(this);

    }

    /***
     * 获取步数数据
     */
    public void getStepData() {
        // The number of days DbData holds locally is negated and passed to loadStep as its request
        // argument.
        int dayCount = DbData.getDataDayNumber();
        OkHttpUtils.loadStep(-dayCount, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // OkHttp callbacks run off the main thread, so the UI work is posted to it; the
                // null check skips this once the fragment is detached.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        mXRefreshView.stopRefresh();
                        ToastUtils.showTextToast(mContext, getResources().getString(R.string.network_not_connected));
                    });
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                int response_code = response.code();
                // The body is read once, before the status check, because an OkHttp body can be
                // consumed only once.
                String body = response.body().string();
                if (response_code == 200) {
                    MyLog.e("StepFragment", "下载成功" + body + "");
                    try {
                        // Each array element is one record with parallel arrays counts, calories
                        // and miles, an optional indexs array, and the fields total-active-time,
                        // date and device-type.
                        JSONArray jsonArray = new JSONArray(body);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            int sumCount = 0;
                            float sumCalories = 0, sumMiles = 0;
                            if (jsonArray.optJSONObject(i) != null) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                JSONArray jsonArraycalories = jsonObject.optJSONArray("calories");
                                JSONArray jsonArraycount = jsonObject.optJSONArray("counts");
                                JSONArray jsonArraymiles = jsonObject.optJSONArray("miles");
                                JSONArray jsonArrayindex = jsonObject.optJSONArray("indexs");

                                int sumtime = jsonObject.optInt("total-active-time");
                                MyLog.e("StepFragment", sumtime + "运动总时间");
                                String date = jsonObject.optString("date");
                                // Replaces the T separator with a space and removes the trailing Z
                                // of an ISO-8601 stamp, so the text reads as a date and a time
                                // before DbData.getTimeLong converts it.
                                date = date.replace("T", " ").replace("Z", "");
                                MyLog.e("StepFragment", "下载的时间" + date + "");
                                long times = 0;
                                // The loop is driven by counts; if calories or miles is shorter,
                                // getString throws JSONException, and the catch below handles it.
                                for (int b = 0; b < jsonArraycount.length(); b++) {
                                    int count = (int) jsonArraycount.get(b);
                                    float calories = Float.parseFloat(jsonArraycalories.getString(b));
                                    float miles = Float.parseFloat(jsonArraymiles.getString(b));
                                    if (jsonArrayindex != null) {
                                        // Each index is a 15-minute slot after the record's date:
                                        // index 4 gives 4 × 15 × 60 000 = 3 600 000 ms, one hour
                                        // later.
                                        times = DbData.getTimeLong(date) + ((int) jsonArrayindex.get(b) * 60 * 1000 * 15);

                                    } else {
                                        // Without indexs the entries follow each other a day
                                        // apart, from the record's date.
                                        times = b == 0 ? DbData.getTimeLong(date) : times + 24 * 60 * 60 * 1000;
                                    }
                                    // Zero-count slots are not stored as Step rows, but their
                                    // calories and miles still go into the day's sums.
                                    if (count != 0) {
                                        Step step = new Step();
                                        step.setCount(count);
                                        step.setCalorie(calories);
                                        step.setActiveTime(123);
                                        step.setDevice(jsonObject.getString("device-type"));
                                        step.setIsSync(true);
                                        step.setDistance(miles);
                                        step.setStartTime(times);
                                        // insertOrReplace overwrites a row with the same key
                                        // instead of failing on it.
                                        Db.daoSession.getStepDao().insertOrReplace(step);
                                    }
                                    sumCount = sumCount + count;
                                    sumCalories = sumCalories + calories;
                                    sumMiles = sumMiles + miles;
                                }
                                // times stays 0 only when counts is empty, so records with no
                                // entries produce no daily summary; otherwise the summary's day
                                // comes from the last entry's time.
                                if (times!=0){
                                    Sumstep sumstep = new Sumstep();
                                    sumstep.setTime(DbData.getTimeYYYMMDD(times));
                                    // Integer division truncates, so 5 459 s becomes 90 minutes.
                                    sumstep.setRunDuration(sumtime / 60); // seconds in the cloud, minutes here
                                    sumstep.setCount(sumCount);
                                    sumstep.setCalorie(sumCalories);
                                    sumstep.setMileage(sumMiles);
                                    // The summary's device is always the literal "band", while
                                    // each Step row takes the record's device-type.
                                    sumstep.setDevice("band");
                                    Db.daoSession.getSumstepDao().insertOrReplace(sumstep);
                                }



                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // After a parse error, the code below still runs: the spinner stops and
                        // the screen is redrawn from whatever rows were stored before the error.
                        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                mXRefreshView.stopRefresh();
                            }
                        });

                    }

                    // The screen may have been left while the download ran.
                    if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mXRefreshView.stopRefresh();
                            setTextNumber(0);
                            initChart();
                        }
                    });


                } else {
                    // A non-200 status stores nothing; it only stops the spinner and shows a
                    // toast.
                    if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mXRefreshView.stopRefresh();
                            ToastUtils.showTextToast(mContext, getResources().getString(R.string.synchronizationsuccessed));
                        }
                    });
                }

            }
        });

    }


    /**
     * The degree the ring animates to; it keeps its previous value, 300 at first, whenever the
     * target is 0.
     */
    int todegree = 300;

    public void refreshDonutsView(int step) {

        // The previous ring timer stops; the new one takes its place.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        mInnerDonutsView.setProgress(0);
        mDonutsProgressView.setProgress(0);
        if (AppConfig.getTarget() != 0) {
            // With a target of 10 000, 2 500 steps give 0.25 × 360 = 90 degrees; any count above
            // the target gives 359, and a count equal to it gives 360.
            todegree = step > AppConfig.getTarget() ? (CIRCLE - 1) : (int) (((float) step) / AppConfig.getTarget() * CIRCLE);
        }

        // Each tick moves to the UI thread and adds one degree to both rings until progress
        // reaches todegree + 1; later ticks do nothing until the timer is cancelled by the next
        // call.
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {

                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (mInnerDonutsView.getProgress() < todegree + 1) {
                            mInnerDonutsView.setProgress(mInnerDonutsView.getProgress() + 1);
                            mDonutsProgressView.setProgress(mDonutsProgressView.getProgress() + 1);
                        }
                    });
                }

            }

        };

        // The first tick is held back 2 s. The lambda reads the field timer when it runs, not when
        // it is posted. new Handler() binds to the calling thread's Looper, so callers must be on
        // the UI thread.
        new Handler().postDelayed(() -> {

            timer.scheduleAtFixedRate(timerTask, DELAY, PERIOD);

        }, 2000);

    }

    float down = 0, up = 0;


    /**
     * Recomputes today's labels and restarts the ring animation. Every caller here runs it on the
     * UI thread.
     */
    private synchronized void setTextNumber(int day) {

        StepData stepData = DbData.getDayTotalData(day);
        // Stored miles and calories are divided by 100 and shown with two decimals, so 1234
        // becomes "12.34".
        tvDistans.setText("" + String.format("%.2f", stepData.getStepMiles() / 100.0));
        tvCal.setText("" + String.format("%.2f", stepData.getStepCalorie() / 100.0));
        TvStepTime.setText("" + stepData.getStepTime());
        tvStepnumber.setText("" + stepData.getStepNumber());
        tvgoalstep.setText("" + AppConfig.getTarget());
        refreshDonutsView(stepData.getStepNumber());


    }


    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    protected void processClick(View view) {


        switch (view.getId()) {
            case R.id.iv_share: {
                // isFastDoubleClick drops rapid repeat taps; the screenshot is taken before
                // showShare runs, so it captures this screen.
                if (!CommonUtils.isFastDoubleClick()) {
                    ImageUtil.snapShotWithoutStatusBar(getActivity());
                    UIHelper.showShare(getActivity());
                }
            }
            break;
            case R.id.iv_edit_step: {
                UIHelper.showSportTarget(getActivity(), 1);
            }
            break;
        }


    }

    private void initChart() {
        // Hourly counts for today (day 0); the list must hold at least 24 entries, because
        // setChartData reads indices 0 to 23.
        List<Integer> dailysteps = DbData.getDbHourStep(0);
        XAxis x = mChart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setEnabled(true);
        x.setDrawGridLines(false);
        x.setAxisLineColor(Color.parseColor("#f4f4f4"));
        // Skipping two labels between each shown one leaves every third hour labelled: 0:00, 3:00,
        // 6:00.
        x.setLabelsToSkip(2);
        x.setGridColor(Color.parseColor("#f4f4f4"));
        YAxis y = mChart.getAxisLeft();
        y.setLabelCount(4, false);
        y.setEnabled(true);
        y.setGridColor(Color.parseColor("#f4f4f4"));
        // getAxisLeft returns the same axis as y above, so these calls add to the same settings.
        YAxis leftAxis = mChart.getAxisLeft();
        // The top of the axis is set from the day's hourly counts through CommonUtils.getMaxValue.
        leftAxis.setAxisMaxValue(CommonUtils.getMaxValue(dailysteps));
        leftAxis.setAxisMinValue(5f);
        leftAxis.setStartAtZero(true);
        leftAxis.setDrawLimitLinesBehindData(true);
        mChart.getAxisRight().setEnabled(false);
        //描绘24小时
        setChartData(24, dailysteps);


        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int widthPixels = metric.widthPixels;

        mChart.getLegend().setEnabled(false);
        // Bars grow along both axes over 2 seconds each time the chart is redrawn.
        mChart.animateXY(2000, 2000);
        mChart.setDescription("");
        // don't forget to refresh the drawing
        mChart.invalidate();
    }

    private void setChartData(int count, List<Integer> steps) {
        ArrayList<BarEntry> yVals = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Bar i takes the count for hour i as its value, at x-index i; its label is "i:00"
            // from the loop below.
            yVals.add(new BarEntry(steps.get(i), i));
        }
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            xVals.add(i + ":00");
        }
        BarDataSet dataSet = new BarDataSet(yVals, "Data Set");
        // Bar colours cycle through the library's VORDIPLOM template.
        dataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);
        dataSet.setDrawValues(false);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(dataSet);
        BarData data = new BarData(xVals, dataSets);
        mChart.setData(data);
        mChart.invalidate();
    }


    /**
     * 注册广播接收器
     */
    private void registerBoradcastReceiver() {
        // Five actions are registered, but onReceive reacts only to broadcast_re_update_data and
        // the GATT-connected action; the others arrive and are ignored.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.lanriren.android.vipbracelet.service.ACTION_GATT_CONNECTED");
        myIntentFilter.addAction("broadcast_bind_timeout");
        myIntentFilter.addAction("broadcast_cancel_bind");
        myIntentFilter.addAction("broadcast_key");
        myIntentFilter.addAction("broadcast_re_update_data");
        // 注册广播
        mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * On broadcast_re_update_data the spinner stops; if the is_connected preference is true the
     * screen is redrawn and UpdateSprotTask runs, otherwise a toast is shown. On GATT connect a
     * toast is shown and broadcast_update_data asks for fresh data.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("broadcast_re_update_data".equals(action)) {
                mXRefreshView.stopRefresh();
                if (getActivity().getSharedPreferences("share_file_name", Context.MODE_PRIVATE).getBoolean("is_connected", false)) {
                    MyLog.e(TAG, "接收到成功的广播");
                    setTextNumber(0);
                    initChart();
                    new UpdateSprotTask(context).execute();
                } else {
                    ToastUtils.showTextToast(mContext, getResources().getString(R.string.settings));
                }


            }
            if ("com.lanriren.android.vipbracelet.service.ACTION_GATT_CONNECTED".equals(action)) {
                ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.connected));
                mContext.sendBroadcast(new Intent("broadcast_update_data"));
            }


        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters through the same mContext used for registration. Resetting isfirst makes the
        // next refresh in a new fragment download from the server again.
        mContext.unregisterReceiver(mBroadcastReceiver);
        AppContext.isfirst = false;
        MyLog.e(TAG, "onDestroy");
    }


    @Override
    public void onRefresh() {
        // While isfirst is false, a refresh downloads from the server and then sets the flag;
        // later refreshes broadcast to the device service instead.
        MyLog.e(TAG, "is_first == " + AppContext.isfirst);
        if (AppContext.isfirst) {
            // An empty connecting_macs preference means no device is bound, so the spinner is
            // stopped and the user is told; otherwise the update request goes out by broadcast.
            if (!getActivity().getSharedPreferences("share_file_name", Context.MODE_PRIVATE).getString("connecting_macs", "").equals("")) {
                mContext.sendBroadcast(new Intent("broadcast_update_data"));
            } else {
                mXRefreshView.stopRefresh();
                ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.Youhavenboundadevice));
            }
        } else {
            getStepData();
            AppContext.isfirst = true;

        }


    }

    @Override
    public void onLoadMore(boolean isPull) {
        MyLog.e(TAG, isPull + "is_pull");
        // After a 100 ms delay the record screen opens and the host activity finishes;
        // overridePendingTransition takes effect because it follows startActivity and finish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), StepRecordActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slidedown, R.anim.stay);
            }
        }, 100);

    }

    @Override
    public void onRelease(float direction) {

    }

    @Override
    public void onHeaderMove(double headerMovePercent, int offsetY) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Re-applies the refresh settings and the listener on every pause, so both stay set when
        // the fragment comes back.
        initXRefreshView();
        mXRefreshView.setXRefreshViewListener(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public void onDestroyView() {
        // Detaches the inflated view from its parent container once the fragment's view is
        // destroyed.
        super.onDestroyView();
        ((ViewGroup) view.getParent()).removeView(view);
    }

}
