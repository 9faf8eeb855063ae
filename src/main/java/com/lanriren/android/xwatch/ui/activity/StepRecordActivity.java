/*
 * Shows the wearer's step history for a day, a week or a month, chosen with three picker buttons.
 * Each picker fills a horizontal strip of cells (MoveLayout inside the library scroll view). It
 * scrolls the strip to the current period and loads the bar chart, the summary totals and one
 * analysis panel for relative offset 0. When a finger lifts off the strip, a Handler polls the
 * scroll position until it stops changing. It then snaps to the nearest cell and turns the cell
 * index into a relative offset, using the shared type field to pick the day, week or month
 * formula, before reloading those three views. A long downward swipe on the page, the back key or
 * the sidebar icon return to MainActivity.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.lanriren.algo.SportAnalyzer;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.bean.AnalyseInfo;
import com.lanriren.android.xwatch.sqlite.DbData;
import com.lanriren.android.xwatch.sqlite.StepData;
import com.lanriren.android.xwatch.utils.CommonUtils;
import com.lanriren.android.xwatch.utils.ImageUtil;
import com.lanriren.android.xwatch.utils.MyLog;
import com.lanriren.android.xwatch.view.MyScrollview;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import seemann.scrollcontroller.adapter.MoveAdapter;
import seemann.scrollcontroller.view.MoveLayout;

/**
 * 历史记录
 */

public class StepRecordActivity extends BaseActivity {
    /**
     * Strip of selectable period cells; it is cleared and given a fresh adapter each time a picker
     * is chosen.
     */
    private MoveLayout movieLayout;
    /**
     * Horizontal scroller around the strip; its scrollX divided by dur gives the index of the cell
     * it rests on.
     */
    seemann.scrollcontroller.view.MyScrollview scrollView;
    /**
     * Holds the cell maps for the strip; each picker replaces it with a new MoveAdapter before
     * adding cells.
     */
    private MoveAdapter adapter;
    MyScrollview choasetimeMsv;
    /**
     * Picker buttons; the selected one gets the fontcolor_timepicker text and history_btn_sel
     * background, the other two white text on history_btn.
     */
    TextView monthPicker , weekPicker , dayPicker ;
    ImageView mImView ;
    ImageView scoreImView;
    /**
     * Slide animation for the smiley face; setAnalyseView rebuilds it with an end point derived
     * from the score.
     */
    TranslateAnimation mAnimation ;
    /**
     * Vertical page scroller; its touch listener watches for the swipe-down exit gesture.
     */
    ScrollView mScrollView ;
    /**
     * Taken once at construction; the month picker reads its MONTH field to size and position the
     * month strip.
     */
    Calendar now = Calendar.getInstance();
    TextView sumStep , sumCal , sumMileage , sumTime ;
    /**
     * Current period: 1 day, 2 week, 3 month. The pickers set it and the strip's settle handler
     * switches on it to choose the offset formula.
     */
    int type = 1 ;
    private BarChart mChart;
    TextView tvKm , tvKM1 ,tvKM2 ;
    /**
     * Density-dependent coefficients; initXs overwrites them for densities 2.0 and 3.0, and any
     * other density keeps these initial values.
     */
    float monthxs = (float) 4.57 ;
    float dayxs = (float) 4.92 ;
    float weekxs = (float) 5.5 ;
    /**
     * Completion bars for each period, given a whole-number percentage capped at 100 by
     * setAnalyseView.
     */
    ProgressBar mProgressBarDay , mProgressBarWeek , mProgressBarMonth ;
    /**
     * One analysis panel per period; each picker shows exactly one and hides the other two.
     */
    LinearLayout analyse_day , analyse_week ,analyse_month ;
    /**
     * 每日统计
     */
    TextView dayAnalyseScore ; //分数
    TextView dayAnalyseFinishpercent ; // 达标率
    TextView dayAnalyseSportSuggestion ; //运动建议
    /**
     * 每周统计
     */
    TextView weekAnalyseDailyStep ;//日均步数
    TextView weekAnalyseDailyCalorie ;//日均热量
    TextView weekAnalyseDailyMile ;//日均里程
    TextView weekAnalyseDailyHour ;//日均时间
    TextView weekAnalyseDailyFinishpercent ;//本周达标率
    TextView weekAnalyseSportAnalyse ;//运动分析
    TextView weekAnalyseSportSuggestion ;//运动建议
    /**
     * 每月统计
     */
    TextView monthAnalyseDailyStep ; //日均步数
    TextView monthAnalyseDailyCalorie ; //日均热量
    TextView monthAnalyseDailyMile ; //日均里程
    TextView monthAnalyseDailyHour ; //日均时间
    TextView monthAnalyseDailyFinishpercent ; //日均达标率
    TextView monthAnalyseSportAnalyse ; //运动分析
    TextView monthAnalyseSportSuggestion ; //运动建议
    /**
     * dur is the width of one strip cell in pixels (72 dp via dp2px); offset is the whole number
     * of cells scrolled, written by the settle handler and read by the snap runnables it posts.
     */
    int  dur ,  offset;
    /**
     * Recreated on every setAnalyseView call and replaced by the result of daySptAlgo.
     */
    SportAnalyzer mSportAnalyzer ;
    private ImageView mBack, mShare;
    /**
     * Week of year captured once when the activity object is built; the week picker uses it for
     * both the range start and the initial scroll.
     */
    final int week = CommonUtils.getWeekOfyear();
    /**
     * Builds the screen, then sets up the day view the same way the day picker does.
     * initAnalyseView has to run before the first setAnalyseView, because that call writes into
     * the TextViews it binds. dur must be set before the strip's scroll runnable and touch handler
     * use it.
     */
    @Override
    public void initUI() {

        setContentView(R.layout.activity_stephistory);
        initXs();
        analyse_day = (LinearLayout)findViewById(R.id.analyse_day);
        analyse_week = (LinearLayout)findViewById(R.id.analyse_week);
        analyse_month = (LinearLayout)findViewById(R.id.analyse_month);
        mImView = (ImageView)findViewById(R.id.im_smile);
        scoreImView = (ImageView)findViewById(R.id.score_background);
        mScrollView = (ScrollView)findViewById(R.id.gv);
        dayPicker = (TextView) findViewById(R.id.picker_day);
        weekPicker = (TextView) findViewById(R.id.picker_week);
        monthPicker = (TextView) findViewById(R.id.picker_month);
        mChart = (BarChart) findViewById(R.id.chart1);
        sumStep = (TextView)findViewById(R.id.tv_sum_step);
        sumMileage = (TextView)findViewById(R.id.tv_sum_mileage);
        tvKm = (TextView) findViewById(R.id.tv2b);
        sumCal = (TextView)findViewById(R.id.tv_sum_cal);
        sumTime = (TextView) findViewById(R.id.tv_sum_time);
        mProgressBarDay = (ProgressBar)findViewById(R.id.my_progress_day);
        mProgressBarWeek = (ProgressBar)findViewById(R.id.my_progress_week);
        mProgressBarMonth = (ProgressBar)findViewById(R.id.my_progress_month);
        mBack = (ImageView)findViewById(R.id.iv_sidebar);
        mShare = (ImageView)findViewById(R.id.iv_share);
        initChart(type , 0);
        initAnalyseView();
        mProgressBarDay = (ProgressBar)findViewById(R.id.my_progress_day);
        mProgressBarWeek = (ProgressBar)findViewById(R.id.my_progress_week);
        mProgressBarMonth = (ProgressBar)findViewById(R.id.my_progress_month);
        setDataText(0 , 0);
        mBack.setOnClickListener(this);
        mShare.setOnClickListener(this);
        dayPicker .setOnClickListener(this);
        weekPicker .setOnClickListener(this);
        monthPicker .setOnClickListener(this);
        // Start and end X are both 30 dp, so this first animation only parks the face at 30 dp
        // after its delay; setAnalyseView later starts a moving one.
        mAnimation = new TranslateAnimation(CommonUtils.dp2px(getResources(), 30), CommonUtils.dp2px(getResources(),30), 0, 0);
        mAnimation.setFillAfter(true);
        mAnimation.setStartOffset(1500);
        mAnimation.setDuration(1500);
        mImView.startAnimation(mAnimation);
        mScrollView.setVerticalScrollBarEnabled(false);
        // At density 3.0 this is (int)(72 * 3 + 0.5) = 216 px per cell.
        dur = (int) dp2px(getResources(), 72);
        scrollView = (seemann.scrollcontroller.view.MyScrollview) this.findViewById(R.id.scrollView);
        movieLayout = (MoveLayout) this.findViewById(R.id.moveLayout);
        adapter = new MoveAdapter(this, 11,"#ffffff");
        // Returns false so the ScrollView still receives every event and scrolls normally; the
        // listener only observes.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            // Read once when the listener is created and used only in the log lines.
            int offet = mScrollView.getScrollY();
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                float y = motionEvent.getRawY();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 表示按下
                        Log.e("FOR ACTION", "ACTION_DOWN" + offet + "  " + y);
                        down = motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_UP: // 表示离开屏幕
                        Log.e("FOR ACTION", "ACTION_UP" + offet + "  " + y);
                        up = motionEvent.getRawY();
                        break;

                }
                // This is a downward swipe of more than 260 dp that started within the top 350 dp
                // of the screen. It returns to MainActivity. The down and up fields keep the last
                // values recorded, so the check runs on the release, against that gesture's press.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && CommonUtils.px2dip(getApplicationContext(), up) - CommonUtils.px2dip(getApplicationContext(),down) > 260 && CommonUtils.px2dip(getApplicationContext(), down) < 350) {
                    Intent intent = new Intent(StepRecordActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slideup, R.anim.stay);
                }
                return false;
            }
        });
        // Same steps as the picker_day branch of processClick, so the screen opens on the day
        // view.
        type = 1 ;
        movieLayout.clear();
        adapter = new MoveAdapter(this, 15, "#ffffff");
        adapter.clear();
        dayPicker.setTextColor(getResources().getColor(R.color.fontcolor_timepicker));
        dayPicker.setBackground(getResources().getDrawable(R.drawable.history_btn_sel));
        weekPicker.setTextColor(getResources().getColor(R.color.white));
        weekPicker.setBackground(getResources().getDrawable(R.drawable.history_btn));
        monthPicker.setTextColor(getResources().getColor(R.color.white));
        monthPicker.setBackground(getResources().getDrawable(R.drawable.history_btn));
        analyse_day.setVisibility(View.VISIBLE);
        analyse_week.setVisibility(View.GONE);
        analyse_month.setVisibility(View.GONE);
        // Each map from getDayList becomes one strip cell in list order, so a cell's index is its
        // position in that list.
        List<Map> data = CommonUtils.getDayList();
        for (int i = 0; i< data.size() ; i++){
            Map<String, Object> map = new HashMap<String, Object>();
            adapter.addObject(data.get(i));
        }
        movieLayout.setAdapter(adapter);
        // Posted so the scroll runs after the new cells are laid out; before layout the strip has
        // no width to scroll into.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(CommonUtils.getDayofyear() * dur,0);
            }
        });
        // Loads offset 0 for the chart, analysis and totals, matching the strip position set by
        // the posted scroll.
        initChart(1,0);
        setAnalyseView(1, 0);
        setDataText(0 , 0);
        // Listener on the strip that snaps it to a whole cell and reloads the data once a drag or
        // fling has come to rest.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            //和下面的lastY共同作用，来判断滚动视图是否已停稳
            private int lastY = 0;
            // Used as the Message what value, so the handler only reacts to messages posted by
            // this listener.
            private int touchEventId = -1;

            // Created during initUI on the main thread, so its messages run on the UI thread and
            // can scroll and update views directly.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    seemann.scrollcontroller.view.MyScrollview scroller = (seemann.scrollcontroller.view.MyScrollview) msg.obj;
                    // If the horizontal scroll position equals the last sampled lastY, the view is
                    // taken as settled and the snap and reload run. Otherwise the message is
                    // re-posted after 50 ms, a few frames on, with a fresh sample, and this repeats
                    // until two samples agree.
                    if (msg.what == touchEventId) {
                        if (lastY == scroller.getScrollX()) {
                            // Example at dur 216: scrollX 500 gives offset 2 with remainder 68,
                            // under 108, so the strip snaps back to 432 and x is 2. ScrollX 600
                            // gives remainder 168, so it snaps forward to 648 and x is 3.
                            offset = scrollView.getScrollX()
                                    / dur;
                            offset = scrollView.getScrollX()
                                    / dur;
                            int remainder = scrollView
                                    .getScrollX()
                                    % (dur);
                            int x ;
                            // 吸附到最近的一格
                            if (remainder < dur / 2) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.smoothScrollTo(offset * dur, 0);
                                    }
                                });
                                x = offset ;

                            } else {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.smoothScrollTo((offset + 1)
                                                * dur, 0);
                                    }
                                });
                                x = offset +1 ;
                            }
                            // The snapped cell index x becomes a relative offset for the data
                            // lookups: the scroll position each strip starts at maps to offset 0.
                            switch (type){
                                case 1:
                                    initChart(1, x - CommonUtils.getDayofyear());
                                    setAnalyseView(1, x - CommonUtils.getDayofyear());
                                    setDataText(0, x - CommonUtils.getDayofyear());
                                    break;
                                case  2:
                                    initChart(2, x - CommonUtils.getWeekOfyear() + 3);
                                    setAnalyseView(2, x - CommonUtils.getWeekOfyear() + 3);
                                    setDataText(1, x - CommonUtils.getWeekOfyear() + 3);
                                    MyLog.e("bilibili","" + (x - CommonUtils.getWeekOfyear() + 3));
                                    break;
                                case 3 :
                                    initChart(3, x - CommonUtils.getMonthOfyear());
                                    setAnalyseView(3, x - CommonUtils.getMonthOfyear());
                                    setDataText(2 ,x - CommonUtils.getMonthOfyear() );
                                    break;
                            }
                        } else {
                            Message message = handler.obtainMessage(touchEventId, scroller);
                            handler.sendMessageDelayed(message, 50); //每50毫秒扫描一次位置
                            lastY = scroller.getScrollX();    //保存当前x轴距离
                        }
                    }

                }
            };

            // Only ACTION_UP starts the settle polling; returning false leaves scrolling and
            // flinging to the view itself.
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventAction = event.getAction();
                int eventY = (int) event.getRawY();
                switch (eventAction) {
                    case MotionEvent.ACTION_UP:    //当离开屏幕时发出publish消息.
                        Message message = handler.obtainMessage(touchEventId, v);
                        // The 500 ms delay lets a fling keep moving before the first sample. The
                        // handler then compares scrollX against lastY to decide whether motion has
                        // stopped.
                        handler.sendMessageDelayed(message, 500);   //延迟500毫秒就是为了handler中判断是否与lastY一样.
                        break;
                    default:
                        break;
                }
                return false;
            }

        });
    }

    /**
     * Sets the same listeners as initUI; setting them again only replaces the listener with this
     * activity.
     */
    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        mShare.setOnClickListener(this);
        dayPicker .setOnClickListener(this);
        weekPicker .setOnClickListener(this);
        monthPicker .setOnClickListener(this);
    }

    /**
     * Intentionally left with no work; all loading happens in initUI and the click handlers.
     */
    @Override
    public void initData() {
    }
    /**
     * Fills the four summary totals. period chooses day (0), week (1) or month (2), and day is
     * the offset passed to the DbData query. Each branch uses its own formatting. For example, day
     * calories of 12345 show as "123.45", while week and month print without rounding.
     */
    final void  setDataText(int period , int day){
           switch (period){
               case 0 :
                   StepData stepData = DbData.getDayTotalData(day);
                   sumStep.setText("" + stepData.getStepNumber());
                   sumCal.setText("" + String.format("%.2f",stepData.getStepCalorie() / 100.00));
                   // Time is divided by 60 and shown with two decimals, so 90 shows as "1.50".
                   sumTime.setText(String.format("%.2f",stepData.getStepTime() / 60.0f));
                   sumMileage.setText("" + String.format("%.2f",stepData.getStepMiles() / 100.0));
                   break;
               case 1 :
                   StepData week = DbData.getDbstepNumberweek(day);
                   sumStep.setText("" + week.getStepNumber());
                   // Week and month go through string concatenation of a double, so 12300 shows as
                   // "123.0" and 12345 as "123.45", unlike the fixed two decimals of the day
                   // branch.
                   sumCal.setText("" + week.getStepCalorie() / 100.00 );
                   sumTime.setText("" + week.getStepTime() / 60.00);
                   sumMileage.setText("" + week.getStepMiles() / 100.00);
                    break;
               case 2 :
                   StepData month  = DbData.getDbstepNumberMonth(day);
                   sumStep.setText("" + month.getStepNumber());
                   sumCal.setText("" + month.getStepCalorie()  / 100.00);
                   sumTime.setText("" + month.getStepTime() / 60.00 );
                   sumMileage.setText("" + month.getStepMiles() / 100.00);
                   break ;
           }
    }
    /**
     * Handles the back icon, share icon and the three period pickers. Each picker branch sets type
     * first, because the strip's settle handler reads it. It then rebuilds the strip, posts a
     * scroll to the current period and loads the offset 0 data.
     */
    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_sidebar:
                // The flag extra of 0 goes to MainActivity, the same as in onKeyDown; the
                // swipe-down exit sends no extra.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("flag" , 0);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slideup, R.anim.stay);
                break;
            case R.id.iv_share:
                //防止重复点击时重复截图
                if (!CommonUtils.isFastDoubleClick()) {
                    ImageUtil.snapShotWithoutStatusBar(this);
                    UIHelper.showShare(this);
                }
                break;
            // Month strip: cells for two leading blanks plus months one to twelve, with blank
            // padding after December.
            case R.id.picker_month:
                type = 3 ;
                movieLayout.clear();
                adapter.clear();
                adapter = new MoveAdapter(this , 15,"#ffffff");
                dayPicker.setTextColor(getResources().getColor(R.color.white));
                dayPicker.setBackground(getResources().getDrawable(R.drawable.history_btn));
                weekPicker.setTextColor(getResources().getColor(R.color.white));
                weekPicker.setBackground(getResources().getDrawable(R.drawable.history_btn));
                monthPicker.setTextColor(getResources().getColor(R.color.fontcolor_timepicker));
                monthPicker.setBackground(getResources().getDrawable(R.drawable.history_btn_sel));
                analyse_day.setVisibility(View.GONE);
                analyse_week.setVisibility(View.GONE);
                analyse_month.setVisibility(View.VISIBLE);
                // Builds MONTH + 5 cells. Example for March (MONTH 2): i runs 0..6, giving " ", "
                // ", "1 ", "2 ", "3 ", "4 ", "5 ". In December, i runs to 15 and cells 14 and 15
                // stay blank, because labels stop at i 13. The expression i-1 + " " evaluates left
                // to right, so the number is computed before the space is appended.
                for (int i=0 ; i<=now.get(Calendar.MONTH) + 4 ; i++){
                    Map<String,java.lang.Object> map  = new HashMap<String, Object>();
                    if ( i <= now.get(Calendar.MONTH) + 4 && i >= 2 && i<=13){
                        map.put("text",i-1 + " ");
                    }else {
                        map.put("text" , " ");
                    }
                    adapter.addObject(map);
                }
                // Copied into a final local so the posted runnable can read it; the strip scrolls
                // to MONTH * dur, for example 2 * dur in March.
                final int month = now.get(Calendar.MONTH);
                movieLayout.setAdapter(adapter);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(month * dur,0);
                    }
                });
                initChart(3,0);
                setAnalyseView(3, 0);
                setDataText(2,0);
                break;
            // Day strip, identical to the setup at the end of initUI.
            case R.id.picker_day:
                type = 1 ;
                movieLayout.clear();
                adapter = new MoveAdapter(this, 15,"#ffffff");
                adapter.clear();
                dayPicker.setTextColor(getResources().getColor(R.color.fontcolor_timepicker));
                dayPicker.setBackground(getResources().getDrawable(R.drawable.history_btn_sel));
                weekPicker.setTextColor(getResources().getColor(R.color.white));
                weekPicker.setBackground(getResources().getDrawable(R.drawable.history_btn));
                monthPicker.setTextColor(getResources().getColor(R.color.white));
                monthPicker.setBackground(getResources().getDrawable(R.drawable.history_btn));
                analyse_day.setVisibility(View.VISIBLE);
                analyse_week.setVisibility(View.GONE);
                analyse_month.setVisibility(View.GONE);
                // One strip cell per map returned by getDayList; the initial scroll goes to
                // getDayofyear() * dur.
                List<Map> data = CommonUtils.getDayList();
                for (int i = 0; i< data.size() ; i++){
                    Map<String, Object> map = new HashMap<String, Object>();
                    adapter.addObject(data.get(i));
                }
                movieLayout.setAdapter(adapter);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(CommonUtils.getDayofyear() * dur,0);
                    }
                });
                initChart(1,0);
                setAnalyseView(1, 0);
                setDataText(0,0);
                break;
            // Week strip with cells labelled "begin~end", scrolled so this week sits at a fixed
            // distance from the left edge.
            case R.id.picker_week:
                type = 2 ;
                movieLayout.clear();
                adapter = new MoveAdapter(this, 11,"#ffffff");
                adapter.clear();
                dayPicker.setTextColor(getResources().getColor(R.color.white));
                dayPicker.setBackground(getResources().getDrawable(R.drawable.history_btn));
                weekPicker.setTextColor(getResources().getColor(R.color.fontcolor_timepicker));
                weekPicker.setBackground(getResources().getDrawable(R.drawable.history_btn_sel));
                monthPicker.setTextColor(getResources().getColor(R.color.white));
                monthPicker.setBackground(getResources().getDrawable(R.drawable.history_btn));
                analyse_day.setVisibility(View.GONE);
                analyse_week.setVisibility(View.VISIBLE);
                analyse_month.setVisibility(View.GONE);
                Calendar c_begin = new GregorianCalendar();
                Calendar c_end = new GregorianCalendar();
                // Weekly from week - 1 weeks before this week's Monday, so this week is label
                // week - 1, to the Monday three weeks on. The end is pushed one day further so the
                // final day is included.
                c_begin.setFirstDayOfWeek(Calendar.MONDAY);
                c_begin.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                c_end.setTime(c_begin.getTime());
                c_begin.add(Calendar.WEEK_OF_YEAR, 1 - week);
                c_end.add(Calendar.WEEK_OF_YEAR, 3);
                c_end.add(Calendar.DAY_OF_YEAR, 1);
                List<List> beginlist = new ArrayList<>();
                List<List> endlist = new ArrayList<>();
                // Returns two parallel lists: index 0 holds the week start labels and index 1 the
                // matching end labels, read pairwise below.
                List<List> weekRanges = CommonUtils.getWeekBeginlist(c_begin,c_end);
                List weekbegin = weekRanges.get(0);
                List weekend = weekRanges.get(1);
                // Stops one short of the start list's size, so the final start entry gets no cell;
                // the end list must hold at least size - 1 entries.
                for (int i = 0 ; i<weekbegin.size() - 1 ; i ++){
                    Map<String,Object> map = new HashMap<>();
                    map.put("text" , weekbegin.get(i) + "~" + weekend.get(i));
                    adapter.addObject(map);
                }
                movieLayout.setAdapter(adapter);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls to week - 3 cells. The settle handler's + 3 in the week formula
                        // maps this position back to offset 0.
                        scrollView.smoothScrollTo((week - 3 ) * dur,0);
                    }
                });
                initChart(2,0);
                setAnalyseView(2, 0);
                setDataText(1 , 0);
                break;
        }
    }
    /**
     * Configures the left axis and x axis and fills the bar chart for one period. type is 1
     * hourly, 2 weekly or 3 monthly, and offset is the relative period passed to DbData. Because
     * of the shared chart, every call replaces the previous data and restarts the 2-second
     * animation.
     */
    final  void initChart(int type  ,int offset ){
        XAxis x = mChart.getXAxis();
        // y and leftAxis below are the same left axis object, so settings made through either name
        // apply together.
        YAxis y = mChart.getAxisLeft();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setEnabled(true);
        x.setDrawGridLines(false);
        x.setAxisLineColor(Color.parseColor("#f4f4f4"));
        x.setGridColor(Color.parseColor("#f4f4f4"));
        y.setLabelCount(4, false);
        y.setEnabled(true);
        y.setGridColor(Color.parseColor("#f4f4f4"));
        /**
         *  y坐标轴
         */
        YAxis leftAxis = mChart.getAxisLeft() ;
        switch (type){
            case 1 :
                // Draws one hour label and skips the next two, so the hourly axis reads 0:00,
                // 3:00, 6:00 and so on.
                x.setLabelsToSkip(2);
                List<Integer> dailysteps = DbData.getDbHourStep(offset);
                // The axis top comes from CommonUtils.getMaxValue over the same list that becomes
                // the bars, so the tallest bar sets the scale.
                leftAxis.setAxisMaxValue(CommonUtils.getMaxValue(dailysteps));
                MyLog.e("CommonUtils.getMaxValue(dailysteps)", "" + CommonUtils.getMaxValue(dailysteps));
                // The minimum is fixed at 5, and setStartAtZero(false) keeps the library from
                // forcing the axis down to zero.
                leftAxis.setAxisMinValue(5);
                leftAxis.setStartAtZero(false);
                leftAxis.setDrawLimitLinesBehindData(true);
                // Only the left axis shows values; the right axis is turned off for every period.
                mChart.getAxisRight().setEnabled(false);
                setChartData(dailysteps.size() ,dailysteps, 1);
                break;
            case 2 :
                x.setLabelsToSkip(0);
                List<Integer> weeksteps = DbData.getWeekStep(offset);
                leftAxis.setAxisMaxValue(CommonUtils.getMaxValue(weeksteps));
                leftAxis.setAxisMinValue(5);
                leftAxis.setStartAtZero(false);
                leftAxis.setDrawLimitLinesBehindData(true);
                mChart.getAxisRight().setEnabled(false);
                setChartData(weeksteps.size() , weeksteps , 2);
                break;
             case 3 :
                 x.setLabelsToSkip(0);
                 List<Integer> monthsteps = DbData.getMonthStep(offset);
                MyLog.e("YYYY", "" + monthsteps.toString());
                 leftAxis.setAxisMaxValue(CommonUtils.getMaxValue(monthsteps));
                 leftAxis.setAxisMinValue(5);
                 leftAxis.setStartAtZero(false);
                 leftAxis.setDrawLimitLinesBehindData(true);
                 mChart.getAxisRight().setEnabled(false);
                 setChartData(monthsteps.size() , monthsteps , 3);
                 break;
        }
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mChart.getLegend().setEnabled(false);
        // Animates bars along both axes over 2000 ms each, run again on every reload.
        mChart.animateXY(2000, 2000);
        mChart.setDescription("");
        mChart.invalidate();
    }
    /**
     * Turns the step list into one bar per entry and builds x labels for the period type; the
     * caller passes the list's own size as count.
     */
    private void setChartData(int count, List<Integer> steps ,int type) {

        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

        for (int i = 0; i < count; i++) {
            // Uses the BarEntry(value, xIndex) form, so bar i is paired with xVals entry i.
            yVals.add(new BarEntry(steps.get(i), i));
        }

        ArrayList<String> xVals = new ArrayList<>();
        switch (type){
            case 1 :
                for (int i = 0; i < count; i++) {
                    // Labels are "0:00" up to (count - 1) + ":00", e.g. "23:00" when count is 24.
                    xVals.add(i + ":00");
                }
                break;
            case 2 :
                // Weekly labels are the seven fixed strings Monday to Sunday from resources, added
                // regardless of count.
                xVals.add(getResources().getString(R.string.mon));
                xVals.add(getResources().getString(R.string.tue));
                xVals.add(getResources().getString(R.string.wed));
                xVals.add(getResources().getString(R.string.thu));
                xVals.add(getResources().getString(R.string.fri));
                xVals.add(getResources().getString(R.string.sat));
                xVals.add(getResources().getString(R.string.sun));
                break;
            case 3 :
                for (int i = 0; i < count; i++) {
                    // Monthly labels count up from 1, e.g. "1" to "30" for 30 entries.
                    xVals.add((i+1) + "");
                }
        }
        BarDataSet dataSet;
        dataSet = new BarDataSet(yVals, "Data Set");
        dataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);
        dataSet.setDrawValues(false);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(dataSet);

        // A single data set with value labels turned off is wrapped with the x labels and set on
        // the chart.
        BarData data = new BarData(xVals, dataSets);
        mChart.setData(data);
        mChart.invalidate();
    }
    /**
     * Converts dp to pixels and adds 0.5 so the caller's int cast rounds to nearest: 72 dp at
     * density 2.75 is 198 + 0.5, which becomes 198.
     */
    private float dp2px(Resources resources, float dp){
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }
    /**
     * Raw screen Y of the last press and release on the page scroller; the swipe-down check in
     * initUI compares them.
     */
    float down = 0 ;
    float up = 0 ;
    /**
     * 各个View
     */
    private void  initAnalyseView(){
        /**
         * 每日统计
         */
        dayAnalyseScore  = (TextView)findViewById(R.id.analyse_day_score);
        dayAnalyseFinishpercent = (TextView)findViewById(R.id.analyse_day_finish_percent);
        dayAnalyseSportSuggestion = (TextView)findViewById(R.id.analyse_day_sport_suggestion);
        /**
         * 每周统计
         */
        weekAnalyseDailyStep = (TextView)findViewById(R.id.analyse_week_daily_step);
        weekAnalyseDailyCalorie = (TextView)findViewById(R.id.analyse_week_daily_calorie);
        weekAnalyseDailyMile = (TextView)findViewById(R.id.analyse_week_daily_mile);
        weekAnalyseDailyHour = (TextView)findViewById(R.id.analyse_week_daily_hour);
        weekAnalyseDailyFinishpercent =(TextView)findViewById(R.id.analyse_week_finish_percent);
        weekAnalyseSportAnalyse = (TextView)findViewById(R.id.analyse_week_sport_analyse);
        weekAnalyseSportSuggestion = (TextView)findViewById(R.id.analyse_week_sport_suggestion);
        /**
         * 每月统计
         */
        monthAnalyseDailyStep = (TextView)findViewById(R.id.analyse_month_daily_step);
        monthAnalyseDailyCalorie = (TextView)findViewById(R.id.analyse_month_daily_calorie);
        monthAnalyseDailyMile = (TextView)findViewById(R.id.analyse_month_daily_mile);
        monthAnalyseDailyHour = (TextView)findViewById(R.id.analyse_month_daily_hour);
        monthAnalyseDailyFinishpercent = (TextView)findViewById(R.id.analyse_month_finish_percent);
        monthAnalyseSportAnalyse = (TextView)findViewById(R.id.analyse_month_sport_analyse);
        monthAnalyseSportSuggestion = (TextView)findViewById(R.id.analyse_month_sport_suggestion);
    }

    /**  周 = 2  月 = 3
     * 给View赋值
     */

    final void  setAnalyseView(int type,int day){
        // Fills the analysis panel for one period (1 day, 2 week, 3 month) at relative offset day.
        // Every type first runs the analyzer on per-minute steps for that same offset. Day and
        // week also restart the smiley animation. The month branch starts none, so the face keeps
        // its last position.
        mSportAnalyzer = new SportAnalyzer();
        //运算开始
        int[] in = {0 ,  65 ,  25 };
        int inNum = in.length ;
        float [] minute = DbData.getDbMinuteStep(day);
        // The call's return value replaces the analyzer field. The day branch then reads
        // getDayIntsty and the week branch reads getScore from it.
        mSportAnalyzer =  mSportAnalyzer.daySptAlgo(minute,minute.length,in,inNum);
        MyLog.e("mSportAnalyzer.getChicken", "" + mSportAnalyzer.getChicken());
        switch (type){
            case 1 :
                StepData stepd = DbData.getDayTotalData(day);
                float score  ;
                // Score is a linear share of 12000 steps, capped at 100: 6000 steps gives 50.00,
                // and 15000 gives 100.
                if (stepd.getStepNumber() <= 12000){
                    score = stepd.getStepNumber() / 12000.0f * 100.0f;
                }else {
                    score = 100 ;
                }
                int dayIntsty = mSportAnalyzer.getDayIntsty();//运动强度
                // The face slides from 30 to 30 + score * 2.8 in CommonUtils.dp2px units, so a
                // score of 50 ends at 170 and a full 100 at 310.
                mAnimation = new TranslateAnimation(CommonUtils.dp2px(getResources(), 30), CommonUtils.dp2px(getResources(), 30 + (float) (score * 2.8)), 0, 0);
                mAnimation.setFillAfter(true);
                mAnimation.setStartOffset(1500);
                mAnimation.setDuration(1500);

                mImView.startAnimation(mAnimation);
                // The division is done in float and then truncated: 6000 steps against a target of
                // 8000 gives 75. Over target is capped at 100, and in float a zero target does not
                // throw.
                int finishpercent = (int) (((float) DbData.getDbstepNumber(day) / AppConfig.getTarget()) * 100);
                if (DbData.getDbstepNumber(day) > AppConfig.getTarget()){
                   finishpercent = 100 ;
                }
                mProgressBarDay.setProgress(finishpercent);
                dayAnalyseScore.setText(String.format("%.2f" , score));
                dayAnalyseFinishpercent.setText(finishpercent + "%");
                // The suggestion text comes from CommonUtils.getIntsty using the period type and
                // the analyzer's day intensity.
                dayAnalyseSportSuggestion.setText(CommonUtils.getIntsty(getApplicationContext() , type , dayIntsty));
                    break;
            case 2 :
                // Week averages come from AnalyseInfo for intensity and distance, and from
                // StepData for calories and time.
                AnalyseInfo weekAnalyseInfo = DbData.getAverageAnalyseInfo(2, day);
                StepData week = DbData.getDbstepNumberweek(day);
                // The week slide uses the minute analyzer's score rather than a step ratio, with
                // the same 30 + score * 2.8 formula.
                mAnimation = new TranslateAnimation(CommonUtils.dp2px(getResources(), 30), CommonUtils.dp2px(getResources(), 30 + (float) (mSportAnalyzer.getScore() * 2.8)), 0, 0);
                mAnimation.setFillAfter(true);
                mAnimation.setStartOffset(1500);
                mAnimation.setDuration(1500);
                mImView.startAnimation(mAnimation);

                int weekIntsty = weekAnalyseInfo.getDayIntsty();
                // The week sum is divided by 7 for a daily average before comparing it with the
                // target; 56000 steps against 10000 gives 80, and an average over target shows
                // 100.
                int  Wfinishpercent  = (int) ((((float) (DbData.getStepSum(2, day) / 7)) / AppConfig.getTarget()) * 100);
                if (DbData.getStepSum(2, day) /7 > AppConfig.getTarget()){
                    Wfinishpercent = 100 ;
                }
                mProgressBarWeek.setProgress(Wfinishpercent);
                weekAnalyseDailyStep.setText("" + DbData.getStepSum(2, day) / 7);
                DecimalFormat df = new DecimalFormat("0.00");
                // Calories are divided by 100 and then by 7 days, then formatted with two
                // decimals: 7000 becomes "10.00".
                weekAnalyseDailyCalorie.setText("" + df.format(week.getStepCalorie() / 100.0 / 7.0));
                weekAnalyseDailyMile.setText("" + weekAnalyseInfo.getDistan());
                weekAnalyseDailyHour.setText(String.format("%.2f",week.getStepTime() / 60.0 / 7.0));
                weekAnalyseDailyFinishpercent.setText(Wfinishpercent + "%");
                weekAnalyseSportAnalyse.setText("");
                weekAnalyseSportSuggestion.setText(CommonUtils.getIntsty(getApplicationContext(), type, weekIntsty));
                    break;
            case 3 :
                AnalyseInfo monthAnalyseInfo = DbData.getAverageAnalyseInfo(3, day);
                StepData month  = DbData.getDbstepNumberMonth(day);
                // Same as the week calculation but with a fixed 30-day divisor whatever the
                // month's length; the averages below divide by 30 as well.
                int Mfinishpercent = (int) (((float) (DbData.getStepSum(3, day) / 30) / AppConfig.getTarget()) * 100);
                if (DbData.getStepSum(3, day) / 30 > AppConfig.getTarget()){
                    Mfinishpercent = 100 ;
                }
                mProgressBarMonth.setProgress(Mfinishpercent);
                int monthIntsty  = monthAnalyseInfo.getDayIntsty();
                MyLog.e("mAnalyseInfoMonth" , "" + monthIntsty);
                monthAnalyseDailyStep.setText("" + DbData.getStepSum(3, day) / 30);
                monthAnalyseDailyCalorie.setText(String.format("%.2f" , month.getStepCalorie() / 100.0 / 30.0));
                monthAnalyseDailyMile.setText(String.format("%.2f" , month.getStepMiles() / 100.0 / 30.0));
                monthAnalyseDailyHour.setText(String.format("%.2f" , month.getStepTime() / 60.00 / 30.0));
                monthAnalyseDailyFinishpercent.setText(""+ Mfinishpercent + "%");
                monthAnalyseSportAnalyse.setText("");
                monthAnalyseSportSuggestion.setText(CommonUtils.getIntsty(getApplicationContext() , type , monthIntsty));
                    break;
        }
    }

    /**
     * Picks coefficients by screen density, compared exactly with 2.0 and 3.0; at 2.0 it writes
     * the same values as the field initializers.
     */
    private void initXs() {
        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        if (scale == 2.0f){
            dayxs = (float) 4.92 ;
            weekxs = (float) 5.5 ;
            monthxs = (float) 4.57 ;
        }else if (scale == 3.0f){
            dayxs = (float) 5.05 ;
            weekxs = (float) 5.34 ;
            monthxs = (float) 4.77 ;
          }
    }

    /**
     * The back key leaves for MainActivity with the same flag and transition as the sidebar icon;
     * other keys go straight to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("flag" , 0);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slideup, R.anim.stay);
         // The activity has already been finished above, so the super call only lets the base
         // class see the key event.
         return super.onKeyDown(keyCode, event);
    }

}
