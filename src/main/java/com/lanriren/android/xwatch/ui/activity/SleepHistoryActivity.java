/*
 * Shows the user's sleep history as a day, week or month view, each with a bar chart, summary
 * totals and an analysis panel. A horizontal strip of period labels sits in a MyScrollview. When a
 * drag ends, the strip is polled until it stops, snapped to the nearest label slot, and that slot
 * is turned into an offset from the current period. The offset then drives setChartView and
 * setSleepAnalyseView. Day analysis is computed at once through SleepAnalyzer, while week and
 * month analysis is loaded by GetDbDataStepTask and delivered to mHandler. The field type, set by
 * the picker clicks, tells the snap handler which view is showing.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanriren.algo.SleepAnalyzer;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.http.GetDbDataStepTask;
import com.lanriren.android.xwatch.sqlite.DbData;
import com.lanriren.android.xwatch.sqlite.SleepData;
import com.lanriren.android.xwatch.utils.CommonUtils;
import com.lanriren.android.xwatch.utils.Constans;
import com.lanriren.android.xwatch.utils.ImageUtil;
import com.lanriren.android.xwatch.utils.MyLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.achartengine.chartdemo.demo.chart.SalesStackedBarChart;

import seemann.scrollcontroller.adapter.MoveAdapter;
import seemann.scrollcontroller.view.MoveLayout;
import seemann.scrollcontroller.view.MyScrollview;

public class SleepHistoryActivity extends BaseActivity {

	private static final String TAG = "SleepHistoryActivity";

	/**
	 * Chart container. setChartView empties it before adding a new chart, so it holds at most one
	 * chart at a time.
	 */
	private LinearLayout mSleepChart;

	private ScrollView mScrollView;
	private TextView dayPicker;
	private TextView weekPicker;
	private TextView monthPicker;

	private LinearLayout analyse_day;
	private LinearLayout analyse_week;
	private LinearLayout analyse_month;

	private ImageView mBack;
	private ImageView mShare;

	private TextView sumSleep;
	private TextView sumDeepSleep;
	private TextView sumAwakeSleepTime;

	/**
	 * Replaced by the object that sleepAlgo returns on each day analysis, and the score and rate
	 * getters are read from that result.
	 */
	private SleepAnalyzer mSleepAnalyer;
	/**
	 * The one week or month analysis load that is pending; any earlier one is cancelled before a
	 * new one is created.
	 */
	private GetDbDataStepTask mGetDbDataStepTask;


	/**
	 * Strip of period labels. Its adapter is rebuilt each time the day, week or month picker is
	 * chosen.
	 */
	private MoveLayout movieLayout;

	private MoveAdapter adapter;
	private MyScrollview scrollView;
	/**
	 * Width in pixels of one label slot (72 dp). Dividing a horizontal scroll position by it gives
	 * the slot index.
	 */
	private int dur;


	/**
	 * Slides the smiley marker along the score bar in the day view.
	 */
	private TranslateAnimation mAnimation;

	private ImageView mImView;
	private TextView dayScore;
	private TextView dayDeepPercent;
	private TextView dayDeepDesc;
	private TextView daySomnolencePercent;
	private TextView daySomnolenceDesc;
	private TextView dayWakeTimes;
	private TextView dayWakeTimesDesc;
	private TextView daySleepSugguest;

	private TextView weekPerDayTotalSleep;
	private TextView weekPerDayTotalDeepSleep;
	private TextView weekPerDayTotalWake;
	private TextView weekSuggest;
	private TextView weekAverageWakeAndSleep;
	private TextView weekEarlyWakeAndLasterSleep;
	private TextView weekShortSleepAndLongSleep;

	private TextView monthPerDayTotalSleep;
	private TextView monthPerDayTotalDeepSleep;
	private TextView monthPerDayTotalWake;
	private TextView monthSuggest;
	private TextView monthAverageWakeAndSleep;
	private TextView monthEarlyWakeAndLasterSleep;
	private TextView monthShortSleepAndLongSleep;
	private TextView monthanalyze;

	private SalesStackedBarChart mChart;
	private GraphicalView graphicalView;
	
	/**
	 * Week or month chart series. It is emptied at the start of each setChartView before a new
	 * list is assigned.
	 */
	private List<double[]> sleepdata;
	
	/**
	 * Raw Y of the last down and up events on mScrollView, compared in initListener to detect a
	 * swipe down.
	 */
	float down = 0;
	float up = 0;
	/**
	 * 1 = day, 2 = week, 3 = month. This differs from the 0/1/2 period flag that setChartView and
	 * setSleepAnalyseView take, and the snap handler maps one to the other.
	 */
	private int type = 1;
	/**
	 * initXs replaces these three only for densities 2 and 3; any other density keeps the values
	 * here.
	 */
	private float dayxs = 4.92f;
	private float monthxs = 4.57f;
	private float weekxs = 5.5f;
	/**
	 * Looks up the text views of the day, week and month analysis panels. It must run before the
	 * first setSleepAnalyseView call, because that call writes into them.
	 */
	private void initAnalyseView() {
		mImView = (ImageView) findViewById(R.id.im_smile);

		dayScore = (TextView) findViewById(R.id.analyse_day_score);
		dayDeepPercent = (TextView) findViewById(R.id.analyse_day_finish_percent);
		dayDeepDesc = (TextView) findViewById(R.id.tv_current_day_deep_sleep);
		daySomnolencePercent = (TextView) findViewById(R.id.analyse_day_somnolence_percent);
		daySomnolenceDesc = (TextView) findViewById(R.id.tv_current_day_somnolence_sleep_desc);
		dayWakeTimes = (TextView) findViewById(R.id.tv_current_day_wake_times);
		dayWakeTimesDesc = (TextView) findViewById(R.id.tv_current_day_wake_times_desc);
		daySleepSugguest = (TextView) findViewById(R.id.tv_day_sleep_suggest);

		weekPerDayTotalSleep = (TextView)findViewById(R.id.tv_total_sleep_day);
		weekPerDayTotalDeepSleep = (TextView)findViewById(R.id.tv_total_deep_sleep_week);
		weekPerDayTotalWake = (TextView)findViewById(R.id.tv_awake_time_day);
		weekSuggest = (TextView)findViewById(R.id.tv_sleep_week_suggest);
		weekAverageWakeAndSleep = (TextView)findViewById(R.id.tv_sleep_week_analyze_average_wake_and_sleep);
		weekEarlyWakeAndLasterSleep = (TextView)findViewById(R.id.tv_sleep_week_analyze_earlyWake_and_lasterSleep);
		weekShortSleepAndLongSleep = (TextView)findViewById(R.id.tv_sleep_week_analyze_shortSleep_and_longSleep);

		monthPerDayTotalSleep = (TextView)findViewById(R.id.tv_month_average_total_sleep);
		monthPerDayTotalDeepSleep = (TextView)findViewById(R.id.tv_shallow_sleep_month);
		monthPerDayTotalWake = (TextView)findViewById(R.id.tv_awake_time_month);
		monthSuggest = (TextView)findViewById(R.id.tv_sleep_month_suggest);
		monthAverageWakeAndSleep = (TextView)findViewById(R.id.tv_sleep_month_analyze_average_wake_and_sleep);
		monthEarlyWakeAndLasterSleep = (TextView)findViewById(R.id.tv_sleep_month_analyze_earlyWake_and_lasterSleep);
		monthShortSleepAndLongSleep = (TextView)findViewById(R.id.tv_sleep_month_analyze_shortSleep_and_longSleep);

	}

	/**
	 * Captured when the activity object is created; the month strip reads its month, so it
	 * reflects creation time rather than click time.
	 */
	Calendar now = Calendar.getInstance();
	/**
	 * Week of the year at creation time. The week strip uses it both to set its date range and as
	 * its scroll target.
	 */
	final int week = CommonUtils.getWeekOfyear();
	@Override
	public void initUI() {
		setContentView(R.layout.activity_sleephistory);

		/*根据屏幕密度设置系数*/
		initXs();
		sumAwakeSleepTime = (TextView)findViewById(R.id.tv_awake_time);
		mSleepAnalyer = new SleepAnalyzer();


		mSleepChart = (LinearLayout) findViewById(R.id.layout_chart);

		mScrollView = (ScrollView) findViewById(R.id.gv);
		dayPicker = (TextView)findViewById(R.id.picker_day);
		weekPicker = (TextView)findViewById(R.id.picker_week);
		monthPicker = (TextView)findViewById(R.id.picker_month);
		
		analyse_day = (LinearLayout)findViewById(R.id.analyse_day);
		analyse_week = (LinearLayout)findViewById(R.id.analyse_week);
		analyse_month = (LinearLayout)findViewById(R.id.analyse_month);

		sumSleep = (TextView) findViewById(R.id.tv_deep_sleep);
		sumDeepSleep = (TextView) findViewById(R.id.tv_shallow_sleep);

		mBack = (ImageView) findViewById(R.id.iv_sidebar);
		mShare = (ImageView) findViewById(R.id.iv_share);

		movieLayout = (MoveLayout) findViewById(R.id.moveLayout);
		scrollView = (MyScrollview) findViewById(R.id.scrollView);

		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
		dayPicker.setOnClickListener(this);
		weekPicker.setOnClickListener(this);
		monthPicker.setOnClickListener(this);

		// Example: at density 2, 72 * 2 + 0.5 = 144.5, which the int cast truncates to 144 px per
		// slot.
		dur = (int) dp2px(getResources(), 72);



		scrollView = (MyScrollview) findViewById(R.id.scrollView);
		movieLayout = (MoveLayout) findViewById(R.id.moveLayout);

		adapter = new MoveAdapter(SleepHistoryActivity.this, 11, "#ffffff");
		initAnalyseView();
		
		// Offset 0 with flag 0 loads today. initAnalyseView has to come first, because the
		// analysis call writes into the day panel views.
		setChartView(0, 0);
		setSleepAnalyseView(0, 0);
		/*（默认是天视图）*/
		type = 1;

		movieLayout.clear();
		adapter = new MoveAdapter(SleepHistoryActivity.this, 15, "#ffffff");
		adapter.clear();

		// Each map returned by getDayList becomes one label slot on the strip.
		List<Map> list = CommonUtils.getDayList();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			adapter.addObject(list.get(i));
		}
		movieLayout.setAdapter(adapter);

		// Posted so the scroll runs after layout. Example: on day of year 40 with dur 144, it
		// scrolls to x = 5760.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(CommonUtils.getDayofyear() * dur,
						0);
			}
		});

		// onTouch returns false, so MyScrollview still handles the drag and fling itself; this
		// listener only schedules the snap check.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			private int lastX = 0;
			// Used as the message what value, so the handler ignores messages that carry any other
			// code.
			private int touchEventId = -1;

			// Polls the strip until it stops moving, then snaps it to the nearest slot. A check that
			// finds the horizontal position unchanged since the last one snaps; otherwise it records
			// the position and schedules another check 50 ms later, a few frames on.
			Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					MyScrollview scroller = (MyScrollview) msg.obj;
					if (msg.what == touchEventId) {
						if (lastX == scroller.getScrollX()) {
							// The scroll position divided by dur is the slot at or left of the
							// position, and the remainder decides the snap direction. Example:
							// with dur 144, scrollX 5800 gives offset 40 and remainder 40, which
							// is less than 72, so the strip snaps back to 5760. scrollX 5840 gives
							// remainder 80, so it snaps forward to 41 * 144.
							offset = scrollView.getScrollX() / dur;
							offset = scrollView.getScrollX() / dur;
							int i = scrollView.getScrollX() % dur;
							// The posted Runnable reads the field offset when it runs, and that
							// happens after offset has been set here.
							if (i < dur / 2) {
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.smoothScrollTo(offset
												* dur,0);
									}
								});

								switch (type) {
								case 1:
									// The slot for the current period sits at index getDayofyear()
									// (or the week or month of the year; the week strip starts
									// three slots earlier, hence its + 3). Subtracting it gives 0
									// for the current period and negative values for earlier ones.
									// This is the form the chart and analysis loaders take.
									setChartView(offset - CommonUtils.getDayofyear(), 0);
									setSleepAnalyseView(offset - CommonUtils.getDayofyear(), 0);
									break;
								case 2:
									setChartView(offset - CommonUtils.getWeekOfyear() + 3, 1);
									setSleepAnalyseView(offset - CommonUtils.getWeekOfyear() + 3, 1);
									break;
								case 3:
									setChartView(offset - CommonUtils.getMonthOfyear(), 2);
									setSleepAnalyseView(offset - CommonUtils.getMonthOfyear(), 2);
									break;

								default:
									break;
								}
							} else {
								// Past the halfway mark, the next slot (offset + 1) becomes the
								// selected period.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.smoothScrollTo((offset + 1) * dur,0);
									}
								});
								switch (type) {
								case 1:
									setChartView(offset + 1 - CommonUtils.getDayofyear(), 0);
									setSleepAnalyseView(offset + 1 - CommonUtils.getDayofyear(), 0);
									break;
								case 2:
									setChartView(offset + 1 - CommonUtils.getWeekOfyear() + 3, 1);
									setSleepAnalyseView(offset + 1 - CommonUtils.getWeekOfyear() + 3, 1);
									break;
								case 3:
									setChartView(offset + 1 - CommonUtils.getMonthOfyear(), 2);
									setSleepAnalyseView(offset + 1 - CommonUtils.getMonthOfyear(), 2);
									break;

								default:
									break;
								}
							}
						} else {
							// 记录状态
							handler.sendMessageDelayed(
									handler.obtainMessage(touchEventId, scroller),
									50);
							// Saved after the next check is scheduled. That check compares against
							// this value, so two equal readings 50 ms apart count as stopped.
							lastX = scroller.getScrollX();
						}
					}
				}
			};

			// Only ACTION_UP acts. The first check comes 500 ms after the finger lifts, which
			// gives a fling time to run before polling begins. That first check compares against
			// the lastX saved by the previous gesture (0 at first).
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				int eventY = (int) event.getRawY();
				switch (action) {
				case MotionEvent.ACTION_DOWN:

					break;
				case MotionEvent.ACTION_MOVE:

					break;
				case MotionEvent.ACTION_UP:
					// 停止滑动后检测是否需要对齐
					handler.sendMessageDelayed(
							handler.obtainMessage(touchEventId, v), 500);

					break;
				}
				return false;
			}
		});

	}

	/*dp转px*/
	private float dp2px(Resources resources, float dp) {
		// Adding 0.5 makes the later int cast round to the nearest pixel instead of truncating.
		final float scale = resources.getDisplayMetrics().density;
		return dp * scale + 0.5f;
	}
	
	/**
	 * Index of the slot under the left edge of the strip. It is shared between the snap handler
	 * and the Runnables that handler posts.
	 */
	private int offset;

	@Override
	public void initData() {

	}
	
	
	
	/**
	 * Receives GetDbDataStepTask results on the main thread, where this Handler was created. arg1
	 * marks a data message, arg2 picks the week or month panel, and obj carries the SleepData.
	 */
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == Constans.GET_DATA_MESSAGE_TASK) {
				SleepData sleepData = (SleepData)msg.obj;
				if (msg.arg2 == Constans.WEEK) {
					setSleepText(sleepData);
				}else if (msg.arg2 == Constans.MONTH) {
					setSleepMonthText(sleepData);
				}
			}
		}
	};

	@Override
	public void initListener() {
		// A vertical swipe down of more than 350 px that starts above y = 700 px returns to
		// MainActivity. up and down keep their values between gestures, so the check runs when the
		// finger lifts, once both belong to the same gesture.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			// Read once when the listener is built, and only used in log output.
			int offet = mScrollView.getScrollY();

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				float move = event.getRawY();
				//先按下
				switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e("FOR ACTION", "ACTION_DOWN" + offet + "  " + move);
                        down = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.e("FOR ACTION", "ACTION_UP" + offet + "  " + move);
                        up = event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        Log.e("FOR ACTION", "ACTION_MOVE" + offet + "  " + move);

                        break;
                    case MotionEvent.ACTION_SCROLL:
                        Log.e("FOR ACTION", "ACTION_SCROLL" + offet + "  " + move);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        Log.e("FOR ACTION", "ACTION_POINTER_DOWN" + offet + "  " + move);
                        break;
				}
				// Example: down 300 and up 800 give 500 > 350, and down 300 < 700, so the screen
				// goes back to MainActivity. A swipe that starts at y = 750 stays on this screen.
				if (event.getAction() == MotionEvent.ACTION_UP && up - down > 350) {
					if (down < 700) {
						Intent intent = new Intent(SleepHistoryActivity.this, MainActivity.class);
						intent.putExtra("flag", 1);
						startActivity(intent);
						SleepHistoryActivity.this.finish();
						SleepHistoryActivity.this.overridePendingTransition(R.anim.slideup, R.anim.stay);
					}
				}
				return false;
			}
		});
	}

	/**
	 * flag 0 computes the day analysis synchronously from DbData. flags 1 and 2 start a background
	 * load whose result reaches setSleepText or setSleepMonthText through mHandler.
	 */
	private void setSleepAnalyseView(int offset, int flag) {
		switch (flag) {
		case 0:

			SleepData sleepData = new SleepData();
			sleepData = DbData.getDeepsleep(offset);
			DbData.getDeepSleepList(offset);

			final int slplength = sleepData.getTime();
			// Stored durations are counts of 15-minute units, and the analyzer takes seconds.
			// Example: 32 units * 15 * 60 = 28800 s, which is 8 hours.
			int realslpdur = slplength * 15 * 60;
			final int asleepdur = sleepData.getDeepsleep() * 15 * 60;
			int lightslpdur = sleepData.getSomnolence() * 15 * 60;
			final int wakecnt = sleepData.getWakenumber();

			long times = DbData.getTimeMillis(0, 0);

			// Whole years between the stored birthday and today, the analyzer's age.
			int age = (int) ((times - DbData.getTimeLong(AppConfig.getBirthday())) / (365.25 * 24 * 3600 * 1000));
			// Order passed to sleepAlgo: total, deep and light sleep in seconds, wake count, age
			// in years, then gender.
			int[] mySleepData = new int[] { realslpdur, asleepdur, lightslpdur,wakecnt, age, AppConfig.getGender() };
			mSleepAnalyer = mSleepAnalyer.sleepAlgo(mySleepData, mySleepData.length);

			// A NaN score cast to int becomes 0, so the text shows 0 when no score can be
			// computed.
			dayScore.setText((int) mSleepAnalyer.getSlpScore() + "");

			// The score is turned into a string to test for NaN. For NaN the marker stays at 30
			// dp. Otherwise it moves 2.8 dp per point, so a score of 80 ends at 30 + 224 = 254 dp.
			if ((mSleepAnalyer.getSlpScore() + "").equals("NaN")) {
				mAnimation = new TranslateAnimation(CommonUtils.dp2px(getResources(),30), CommonUtils.dp2px(getResources(),30), 0, 0);
			}else {
				mAnimation = new TranslateAnimation(CommonUtils.dp2px(getResources(),30), CommonUtils.dp2px(getResources(),30 + (float) (mSleepAnalyer.getSlpScore() * 2.8)), 0, 0);
			}

			// setFillAfter keeps the marker at its end position. It waits 1.5 s and then slides
			// for 1.5 s.
			mAnimation.setFillAfter(true);
			mAnimation.setStartOffset(1500);
			mAnimation.setDuration(1500);
			mImView.startAnimation(mAnimation);

			int deepPercent = (int) (mSleepAnalyer.getDeepRate() * 100);
			String deepPercentString = deepPercent + "%";
			dayDeepPercent.setText(deepPercentString);
			// Example: 9 deep units = 135 minutes, shown as 2 hours and 15 minutes.
			String deepSleepTime = sleepData.getDeepsleep() * 15 / 60 + getResources().getString(R.string.hour) + sleepData.getDeepsleep() * 15 % 60 + getResources().getString(R.string.minute);
			// The same getSlpRange percentage is filled into both the deep-sleep and light-sleep
			// sentences.
			int perDayDeepnationText = (int) (mSleepAnalyer.getSlpRange() * 100);
			String perDayDeepSleepNation = perDayDeepnationText + "%";
			dayDeepDesc.setText(String.format(getResources().getString(R.string.deepdaynation),deepSleepTime,deepPercentString,perDayDeepSleepNation));
			

			int percentSleep = (int) (mSleepAnalyer.getLightRate() * 100);
			String percentSleepString = percentSleep + "%";
			daySomnolencePercent.setText(percentSleepString);
			String somnolenceSleepTime = sleepData.getSomnolence() * 15 / 60 + getResources().getString(R.string.hour) + sleepData.getSomnolence() * 15 % 60 + getResources().getString(R.string.minute);
			daySomnolenceDesc.setText(String.format(getResources().getString(R.string.ligthsleepnation),somnolenceSleepTime,percentSleepString,perDayDeepSleepNation));
			
			int wakeCount = mySleepData[3];
			dayWakeTimes.setText(wakeCount + "" +getResources().getString(R.string.times));
			if (wakeCount == 0) {
				dayWakeTimesDesc.setText(String.format(getResources().getString(R.string.environment),"0"));
			}else 
				dayWakeTimesDesc.setText(String.format(getResources().getString(R.string.environment),wakeCount+ ""));

			// Values 0, 1 and 2 each choose a suggestion string; for any other value the earlier
			// text stays in place.
			int suggest = mSleepAnalyer.getIfEnough();
			if (suggest == 0) {
				daySleepSugguest.setText(R.string.womansleeping);
			} else if (suggest == 1) {
				daySleepSugguest.setText(R.string.womansleeping2);
			} else if (suggest == 2) {
				daySleepSugguest.setText(R.string.punctuality);
			}

			break;
		case 1:
			// Only the latest week or month load should answer, so the previous task is cancelled
			// and dropped before a new one is created.
			if (mGetDbDataStepTask != null) {
				mGetDbDataStepTask.cancel(true);
				mGetDbDataStepTask = null;
			}

			mGetDbDataStepTask = new GetDbDataStepTask(this, offset,
					Constans.WEEK, mHandler);
			mGetDbDataStepTask.execute();
			break;
		case 2:
			if (mGetDbDataStepTask != null) {
				mGetDbDataStepTask.cancel(true);
				mGetDbDataStepTask = null;
			}
			
			mGetDbDataStepTask = new GetDbDataStepTask(this, offset,
					Constans.MONTH, mHandler);
			mGetDbDataStepTask.execute();
			MyLog.e(TAG,"月月月月");
			break;
		default:
			break;
			
		}

	}

	/**
	 * Fills the week panel. The per-day figures divide by the number of days with sleep, and a
	 * count of 0 skips them so nothing is divided by zero. Example: 40 deep and 60 light units
	 * over 5 days is 100 * 15 / 5 = 300 minutes, shown as 5 hours and 0 minutes.
	 */
	private void setSleepText(SleepData sleepData){
		
		int wake = sleepData.getWake();  //清醒时长
		int deepSleep = sleepData.getDeepsleep(); //深睡时长
		String startSleepTime = sleepData.getStartTime()+""; //开始入睡时间
		String wakeUpTime = sleepData.getEndTime()+"";   //起床时间
		int perDaySomnolenceSleepTime = sleepData.getSomnolence();
		int SleepDayNumber = sleepData.getSleepdaynumber();
		if (SleepDayNumber != 0) {
			/*每天的睡眠时间*/
			weekPerDayTotalSleep.setText((deepSleep + perDaySomnolenceSleepTime) * 15 / SleepDayNumber / 60 + getResources().getString(R.string.hour)+(deepSleep + perDaySomnolenceSleepTime) * 15 / SleepDayNumber % 60 + getResources().getString(R.string.minute));
			weekPerDayTotalDeepSleep.setText(deepSleep * 15 / SleepDayNumber / 60 + getResources().getString(R.string.hour) + deepSleep * 15 / SleepDayNumber % 60 + getResources().getString(R.string.minute));
			weekPerDayTotalWake.setText(wake * 15 / SleepDayNumber / 60 + getResources().getString(R.string.hour)+ wake * 15 / SleepDayNumber % 60 + getResources().getString(R.string.minute));
			
			weekAverageWakeAndSleep.setText(String.format(getResources().getString(R.string.averageeachday),sleepData.getAvgEndSleepTime()+"",sleepData.getAvgStartSleepTime()+""));
			weekEarlyWakeAndLasterSleep.setText(String.format(getResources().getString(R.string.latestimeandwakeup),startSleepTime,wakeUpTime));
			// When getLongSleepTime / 60 is above 24, 24 hours are taken off the hour part.
			// Example: 1530 gives 25, shown as 1 hour and 30 minutes; 600 gives 10 hours and 0
			// minutes.
			if (sleepData.getLongSleepTime() / 60 > 6 * 4) {
				weekShortSleepAndLongSleep.setText(String.format(getResources().getString(R.string.respectively),sleepData.getShortestSleepTime()+"",sleepData.getLongSleepTime() / 60 - 6 * 4 + getResources().getString(R.string.hour) + sleepData.getLongSleepTime() % 60 + getResources().getString(R.string.minute)));
			}else {
				weekShortSleepAndLongSleep.setText(String.format(getResources().getString(R.string.respectively),sleepData.getShortestSleepTime()+"",sleepData.getLongSleepTime() / 60 + getResources().getString(R.string.hour) + sleepData.getLongSleepTime() % 60 + getResources().getString(R.string.minute)));
			}
		}
			// The totals are written whether or not the day count is 0. They show whole hours and
			// then the leftover minutes, with no minute label after the number.
			sumSleep.setText(((deepSleep + perDaySomnolenceSleepTime) * 15) / 60 + (getResources().getString(R.string.hour))+(((deepSleep + perDaySomnolenceSleepTime) * 15) % 60));
			sumDeepSleep.setText((deepSleep * 15) / 60 + getResources().getString(R.string.hour) +  (deepSleep * 15)% 60);
			// This third total is built from the somnolence (light) units.
			sumAwakeSleepTime.setText((perDaySomnolenceSleepTime * 15) / 60 + getResources().getString(R.string.hour) + (perDaySomnolenceSleepTime * 15)% 60);
		
	}
	
	/**
	 * Same as setSleepText, but it fills the month panel. It leaves sumSleep untouched, so the
	 * value set by setChartView(…, 2) stays on screen.
	 */
	private void setSleepMonthText(SleepData sleepData){

		int wake = sleepData.getWake();  //清醒时长
		int deepSleep = sleepData.getDeepsleep(); //深睡时长
		String startSleepTime = sleepData.getStartTime()+""; //开始入睡时间
		String wakeUpTime = sleepData.getEndTime()+"";   //起床时间
		int perDaySomnolenceSleepTime = sleepData.getSomnolence();
		int SleepDayNumber = sleepData.getSleepdaynumber();
		if (SleepDayNumber != 0) {
			/*每天的睡眠时间*/
			monthPerDayTotalSleep.setText((deepSleep + perDaySomnolenceSleepTime) * 15 / SleepDayNumber / 60 + getResources().getString(R.string.hour)+(deepSleep + perDaySomnolenceSleepTime) * 15 / SleepDayNumber % 60 + getResources().getString(R.string.minute));
			monthPerDayTotalDeepSleep.setText(deepSleep * 15 / SleepDayNumber / 60 + getResources().getString(R.string.hour) + deepSleep * 15 / SleepDayNumber % 60 + getResources().getString(R.string.minute));
			monthPerDayTotalWake.setText(wake * 15 / SleepDayNumber / 60 + getResources().getString(R.string.hour)+ wake * 15 / SleepDayNumber % 60 + getResources().getString(R.string.minute));

			monthAverageWakeAndSleep.setText(String.format(getResources().getString(R.string.averageeachday),sleepData.getAvgEndSleepTime()+"",sleepData.getAvgStartSleepTime()+""));
			monthEarlyWakeAndLasterSleep.setText(String.format(getResources().getString(R.string.latestimeandwakeup),startSleepTime,wakeUpTime));
			
			if (sleepData.getLongSleepTime() / 60 > 6 * 4) {
				monthShortSleepAndLongSleep.setText(String.format(getResources().getString(R.string.respectively),sleepData.getShortestSleepTime()+"",sleepData.getLongSleepTime() / 60 - 6 * 4 + getResources().getString(R.string.hour) + sleepData.getLongSleepTime() % 60 + getResources().getString(R.string.minute)));
			}else {
				monthShortSleepAndLongSleep.setText(String.format(getResources().getString(R.string.respectively),sleepData.getShortestSleepTime()+"",sleepData.getLongSleepTime() / 60 + getResources().getString(R.string.hour) + sleepData.getLongSleepTime() % 60 + getResources().getString(R.string.minute)));
			}
			
		}
		
			sumDeepSleep.setText((deepSleep * 15) / 60 + getResources().getString(R.string.hour) + (deepSleep * 15)% 60);
			sumAwakeSleepTime.setText((perDaySomnolenceSleepTime * 15) / 60 + getResources().getString(R.string.hour) + (perDaySomnolenceSleepTime * 15)% 60);
		
	}
	
	/**
	 * Rebuilds the chart and summary totals for a period. num is the offset from the current
	 * period, and period is 0 = day, 1 = week, 2 = month. The chart container is emptied first so only
	 * one chart is ever attached.
	 */
	private void setChartView(int num, int period) {
		mSleepChart.removeAllViews();

		// A new chart object is made on each call instead of reusing the old one.
		mChart = new SalesStackedBarChart();

		if (sleepdata != null)
			sleepdata.clear();
		switch (period) {
		case 0:
			
			// From the returned list, items 0 and 1 go to the chart as strings and item 2 is the
			// double[] series that is drawn.
			List times = DbData.getDeepSleepList(num);
			double[] myList = (double[])times.get(2);
			MyLog.e(TAG, times.get(0).toString()+"%%%%"+times.get(1));
			graphicalView = mChart.getMyDaySleepGraphicalView(this,times.get(0).toString(),times.get(1).toString(),myList);
			mSleepChart.addView(graphicalView);
			mSleepChart.invalidate();

			SleepData sleepData = new SleepData();
			sleepData = DbData.getDeepsleep(num);

			// 得到睡眠时长
			sumSleep.setText(((sleepData.getDeepsleep() + sleepData
					.getSomnolence()) * 15) / 60 + getResources().getString(R.string.hour)
					+ (((sleepData.getDeepsleep() + sleepData.getSomnolence()) * 15) % 60));
			MyLog.e(TAG,"ABC"+sleepData.getWake()+"-"+sleepData.getDeepsleep()+"-"+sleepData.getSomnolence());
			sumDeepSleep.setText((sleepData.getDeepsleep() * 15) / 60 + getResources().getString(R.string.hour)+ (sleepData.getDeepsleep() * 15) % 60);
			sumAwakeSleepTime.setText((sleepData.getSomnolence()* 15) / 60 + getResources().getString(R.string.hour) + (sleepData.getSomnolence() * 15)% 60);

			break;
		case 1:
			sleepdata = DbData.getSleepweek(num);
			graphicalView = mChart.getMyGraphicalView(this, sleepdata);
			mSleepChart.addView(graphicalView);
			mSleepChart.invalidate();

			SleepData weekSleepData = new SleepData();
			weekSleepData = DbData.getWeekSleep(num);
			// Unlike the day total, the week and month totals also count wake units. Example: wake
			// 4, deep 40 and light 60 give 104 * 15 = 1560 minutes, shown as 26 hours then 0.
			sumSleep.setText(((weekSleepData.getWake()
					+ weekSleepData.getDeepsleep() + weekSleepData
					.getSomnolence()) * 15)
					/ 60
					+ getResources().getString(R.string.hour)
					+ (((weekSleepData.getWake() + weekSleepData.getDeepsleep() + weekSleepData
							.getSomnolence()) * 15) % 60));

			sumDeepSleep.setText((weekSleepData.getDeepsleep() * 15) / 60 + getResources().getString(R.string.hour)
					+ (weekSleepData.getDeepsleep() * 15) % 60);
			sumAwakeSleepTime.setText((weekSleepData.getSomnolence() * 15) / 60 + getResources().getString(R.string.hour)
					+ (weekSleepData.getSomnolence() * 15) % 60);

			break;
		case 2:
			sleepdata = DbData.getSleepmonth(num);
			graphicalView = mChart.getMyGraphicalView(this, sleepdata);
			mSleepChart.addView(graphicalView);
			mSleepChart.invalidate();

			SleepData monthSleepData = new SleepData();
			monthSleepData = DbData.getMonthSleep(num);
			sumSleep.setText(((monthSleepData.getWake()
					+ monthSleepData.getDeepsleep() + monthSleepData
					.getSomnolence()) * 15)
					/ 60
					+ getResources().getString(R.string.hour)
					+ (((monthSleepData.getWake() + monthSleepData.getDeepsleep() + monthSleepData
							.getSomnolence()) * 15) % 60));

			sumDeepSleep.setText((monthSleepData.getDeepsleep() * 15) / 60 + getResources().getString(R.string.hour)
					+ (monthSleepData.getDeepsleep() * 15) % 60);
			sumAwakeSleepTime.setText((monthSleepData.getSomnolence() * 15) / 60 + getResources().getString(R.string.hour)
					+ (monthSleepData.getSomnolence() * 15) % 60);

			break;
		}
	}
	

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
		case R.id.iv_sidebar:
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			SleepHistoryActivity.this.finish();
			this.overridePendingTransition(R.anim.slideup, R.anim.stay);
			break;
			
		case R.id.iv_share:
			if (!CommonUtils.isFastDoubleClick()) {
				// The screenshot is taken before the share sheet opens, so it captures the history
				// screen.
				ImageUtil.snapShotWithoutStatusBar(this);
				UIHelper.showShare(SleepHistoryActivity.this);
			}
			break;
		case R.id.picker_month:  //月历史
			type = 3;
			
			dayPicker.setTextColor(getResources().getColor(R.color.white));
			dayPicker.setBackground(getResources().getDrawable(R.drawable.history_btn));
			weekPicker.setTextColor(getResources().getColor(R.color.white));
			weekPicker.setBackground(getResources().getDrawable(R.drawable.history_btn));
			monthPicker.setTextColor(getResources().getColor(R.color.fontcolor_timepicker));
			monthPicker.setBackground(getResources().getDrawable(R.drawable.history_btn_sel));
			
			analyse_day.setVisibility(View.GONE);
			analyse_week.setVisibility(View.GONE);
			analyse_month.setVisibility(View.VISIBLE);
			
			movieLayout.clear();
			adapter.clear();
			adapter = new MoveAdapter(SleepHistoryActivity.this, 15, "#ffffff");

			// Calendar.MONTH counts from 0, so January is 0.
			int month = now.get(Calendar.MONTH);

			// The strip gets month + 5 slots. Slots 2 to 13 are labelled i - 1, and the others are
			// blank. Example: with month 2, slots 0 and 1 are blank and slots 2 to 6 read 1 to 5.
			for (int i = 0; i <= month  + 4; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				if (i <= month  + 4 && i >= 2 && i <= 13) {
					map.put("text", i - 1 + " ");
				}else {
					map.put("text", " ");
				}
				adapter.addObject(map);
			}
			movieLayout.clear();
			movieLayout.setAdapter(adapter);
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					// The scroll target is month * dur. Example: with month 2 and dur 144, it
					// scrolls to x = 288.
					scrollView.smoothScrollTo(month * dur,
							0);
				}
			});

			setChartView(0, 2);
			setSleepAnalyseView(0, 2);
			break;
			
		case R.id.picker_day: //显示日历史
			
			// Rebuilds the same day strip that initUI builds, then reloads today.
			type = 1;
			movieLayout.clear();
			adapter = new MoveAdapter(SleepHistoryActivity.this, 15, "#ffffff");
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

			List<Map> list = CommonUtils.getDayList();
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				adapter.addObject(list.get(i));
			}
			movieLayout.setAdapter(adapter);

			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.smoothScrollTo(CommonUtils.getDayofyear()
									* dur, 0);
				}
			});

			setChartView(0, 0);
			setSleepAnalyseView(0, 0);
			break;
		case R.id.picker_week:   //周历史
			type = 2;
			movieLayout.clear();
			adapter = new MoveAdapter(SleepHistoryActivity.this, 11, "#ffffff");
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

			// The week labels run weekly from week - 1 weeks before this week's Monday, so this week
			// is label week - 1, to the Monday three weeks on. The end date is moved one day later so
			// its last day is included. The last begin/end pair is not added to the strip.
			Calendar c_begin = new GregorianCalendar();
			Calendar c_end = new GregorianCalendar();
			c_begin.setFirstDayOfWeek(Calendar.MONDAY);
			c_begin.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			c_end.setTime(c_begin.getTime());
			// Example: in week 10, the strip begins on the Monday 9 weeks before this week's
			// Monday.
			c_begin.add(Calendar.WEEK_OF_YEAR, 1 - week);
			c_end.add(Calendar.WEEK_OF_YEAR, 3);
			// 将结束时间延后一天
			c_end.add(Calendar.DAY_OF_YEAR, 1);

			List<List> all = new ArrayList<List>();
			List<List> date = new ArrayList<List>();
			all = CommonUtils.getWeekBeginlist(c_begin, c_end);
			List all_begin = all.get(0);
			List all_end = all.get(1);
			// The loop stops one short, which drops the last begin/end pair.
			for (int i = 0; i < all_begin.size() - 1; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("text", all_begin.get(i) + "~" + all_end.get(i));
				adapter.addObject(map);
			}
			movieLayout.setAdapter(adapter);
			
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					// Scrolls so that slot week - 3 sits at the left edge. The snap handler's + 3
					// for the week view matches this shift.
					scrollView.smoothScrollTo((week - 3) * dur, 0);
				}
			});
			
			setChartView(0, 1);
			setSleepAnalyseView(0, 1);
			break;
		}

	}

	/**
	 * Exact float comparisons are used, so only densities of exactly 2.0 or 3.0 change the
	 * factors. A density such as 2.625 keeps the field defaults.
	 */
	private void initXs() {
		float density = this.getApplicationContext().getResources().getDisplayMetrics().density;
		if (density == 2.0) {
			dayxs = 4.92f;
			weekxs = 5.5f;
			monthxs = 4.57f;
		}else if (density == 3) {
			dayxs = 5.05f;
			weekxs = 5.34f;
			monthxs = 4.77f;
		}
	}
}
