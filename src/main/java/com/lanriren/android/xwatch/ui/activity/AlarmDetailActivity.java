/*
 * Shows one stored alarm, chosen by the long "id" extra of the launching intent, and lets the user
 * edit its name, time and repeat days. initUI finds the views, initListener wires clicks and
 * checkbox changes to this activity, and initData loads the alarm and fills the views, so the
 * later two rely on the fields set in initUI. The loaded alarmDetail is the shared state: checkbox
 * changes write repeat days into it at once, while the edited time lives only as "HH:MM" text in
 * mAlarmTime until the update click parses it back. Update writes the alarm to the database, sends
 * the "alarm_broadcast" intent and closes; back closes without writing.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.bean.AlarmClock;
import com.lanriren.android.xwatch.sqlite.AlarmDBHelper;
import com.lanriren.android.xwatch.ui.layoutMargin.SetLayoutMargin;
import com.lanriren.android.xwatch.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class AlarmDetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Holds the edited time as zero-padded "HH:MM" text; the update and picker click cases parse
	 * their values from this text.
	 */
	private TextView mAlarmTime;
	private TextView mAlarmUpdate;
	private EditText mAlarmName;
	private ImageView mBack;
	private CheckBox remind_set_monday;
	private CheckBox remind_set_thesday;
	private CheckBox remind_set_wednesday;
	private CheckBox remind_set_thursday;
	private CheckBox remind_set_friday;
	private CheckBox remind_set_saturday;
	private CheckBox remind_set_sunday;
	private RelativeLayout mRelAlarm;
	/**
	 * The time dialog and the hour and minute its pickers currently show; these reach mAlarmTime
	 * only when the dialog's confirm button is pressed.
	 */
	private Dialog mDatePick;
	private String mSelectHour;
	private String mSelectMin;
	/**
	 * Built during field initialisation with this activity as its context.
	 */
	public AlarmDBHelper dbHelper = new AlarmDBHelper(this);
    /**
     * Null until initData runs; processClick and onCheckedChanged both dereference it.
     */
    private AlarmClock alarmDetail;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_alarm_detail);
		mAlarmTime = (TextView) findViewById(R.id.tv_time);
		mAlarmName = (EditText) findViewById(R.id.et_alarm_name);
		mAlarmUpdate = (TextView) findViewById(R.id.tv_alarm_update);
		remind_set_monday = (CheckBox) findViewById(R.id.remind_set_monday);
		remind_set_thesday = (CheckBox) findViewById(R.id.remind_set_thesday);
		remind_set_wednesday = (CheckBox) findViewById(R.id.remind_set_wednesday);
		remind_set_thursday = (CheckBox) findViewById(R.id.remind_set_thursday);
		remind_set_friday = (CheckBox) findViewById(R.id.remind_set_friday);
		remind_set_saturday = (CheckBox) findViewById(R.id.remind_set_saturday);
		remind_set_sunday = (CheckBox) findViewById(R.id.remind_set_sunday);
		mRelAlarm = (RelativeLayout) findViewById(R.id.rel_alarm);
		mBack = (ImageView) findViewById(R.id.iv_back);
		initMargin();
	}

	private void initMargin() {
		// Every day gets 10 for each margin value except Friday and Sunday, whose third value is
		// 0.
		new SetLayoutMargin()
				.setLinearLayoutMargin(remind_set_monday, 10, 10, 10, 10)
				.setLinearLayoutMargin(remind_set_thesday, 10, 10, 10, 10)
				.setLinearLayoutMargin(remind_set_wednesday, 10, 10, 10, 10)
				.setLinearLayoutMargin(remind_set_thursday, 10, 10, 10, 10)
				.setLinearLayoutMargin(remind_set_friday, 10, 10, 0, 10)
				.setLinearLayoutMargin(remind_set_saturday, 10, 10, 10, 10)
				.setLinearLayoutMargin(remind_set_sunday, 10, 10, 0, 10);
	}

	@Override
	public void initListener() {
		// Each of the three views registered here has a matching id case in processClick.
		mAlarmUpdate.setOnClickListener(this);
		remind_set_monday.setOnCheckedChangeListener(this);
		remind_set_thesday.setOnCheckedChangeListener(this);
		remind_set_wednesday.setOnCheckedChangeListener(this);
		remind_set_thursday.setOnCheckedChangeListener(this);
		remind_set_friday.setOnCheckedChangeListener(this);
		remind_set_saturday.setOnCheckedChangeListener(this);
		remind_set_sunday.setOnCheckedChangeListener(this);
		mRelAlarm.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}

	@Override
	public void initData() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(mAlarmName, InputMethodManager.SHOW_FORCED);
	    imm.hideSoftInputFromWindow(mAlarmName.getWindowToken(),0); 
		// The launching intent must carry extras with a long "id"; with no extras b is null and
		// the next line throws.
		Bundle b = getIntent().getExtras();
		long id = b.getLong("id");
		this.alarmDetail = dbHelper.getAlarm(id);
		String hour = String.valueOf(alarmDetail.timeHour);
		// Pads single digits so hour 7 and minute 5 display as "07:05".
		if (alarmDetail.timeHour < 10) {
			hour = "0" + alarmDetail.timeHour;
		}
		String min = String.valueOf(alarmDetail.timeMinute);
		if (alarmDetail.timeMinute < 10) {
			min = "0" + alarmDetail.timeMinute;
		}
		mAlarmTime.setText(hour + ":" + min);
		mAlarmName.setText(alarmDetail.name);

		// repeating day indices: 0 = Sunday, 1 = Monday ... 6 = Saturday
		remind_set_monday.setChecked(alarmDetail.getRepeatingDay(1));
		remind_set_thesday.setChecked(alarmDetail.getRepeatingDay(2));
		remind_set_wednesday.setChecked(alarmDetail.getRepeatingDay(3));
		remind_set_thursday.setChecked(alarmDetail.getRepeatingDay(4));
		remind_set_friday.setChecked(alarmDetail.getRepeatingDay(5));
		remind_set_saturday.setChecked(alarmDetail.getRepeatingDay(6));
		remind_set_sunday.setChecked(alarmDetail.getRepeatingDay(0));

		// setChecked notifies the listener only when the state actually changes, so a box left
		// unchecked would not get its background set; these calls make every box's background
		// match its state.
		setSelectView(remind_set_monday, alarmDetail.getRepeatingDay(1));
		setSelectView(remind_set_thesday, alarmDetail.getRepeatingDay(2));
		setSelectView(remind_set_wednesday, alarmDetail.getRepeatingDay(3));
		setSelectView(remind_set_thursday, alarmDetail.getRepeatingDay(4));
		setSelectView(remind_set_friday, alarmDetail.getRepeatingDay(5));
		setSelectView(remind_set_saturday, alarmDetail.getRepeatingDay(6));
		setSelectView(remind_set_sunday, alarmDetail.getRepeatingDay(0));

	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_alarm_update:
			alarmDetail.name = mAlarmName.getText().toString();
			// Splits the "HH:MM" text, e.g. "07:05" gives ["07", "05"], stored as hour 7 and
			// minute 5.
			String[] times = mAlarmTime.getText().toString().split("[:]");
			alarmDetail.timeHour = Integer.parseInt(times[0], 10);
			alarmDetail.timeMinute = Integer.parseInt(times[1], 10);
			// Repeat-day changes were already written into alarmDetail by onCheckedChanged, so
			// this one update saves them together with the name and time.
			dbHelper.updateAlarm(alarmDetail);
			sendBroadcast(new Intent("alarm_broadcast"));
			finish();
			break;
		case R.id.rel_alarm:
			String[] shown = mAlarmTime.getText().toString().split("[:]");
			// Parsing and re-stringifying strips the padding ("07" becomes "7"); showDatePick pads
			// it back before use.
			showDatePick(String.valueOf(Integer.parseInt(shown[0], 10)), String.valueOf(Integer.parseInt(shown[1], 10)));
			break;
		default:
			break;
		}
	}

	/**
	 * Expects decimal strings for an hour 0 to 23 and a minute 0 to 59; padding them to two digits
	 * makes them equal to the entries built below, which setSelected is given.
	 */
	public void showDatePick(String hour, String minute) {
		if (Integer.parseInt(hour) < 10) {
			hour = "0" + hour;
		}
		if (Integer.parseInt(minute) < 10) {
			minute = "0" + minute;
		}

		// Seeding the pending values means pressing confirm without scrolling keeps the current
		// time.
		mSelectHour = hour;
		mSelectMin = minute;
		// A new dialog is created on every open and replaces the previous reference.
		mDatePick = new Dialog(this, R.style.TransparenceTheme);
		mDatePick.setContentView(R.layout.dialog_date_pick);
		mDatePick.show();

		final RelativeLayout relativeLayout = (RelativeLayout) mDatePick
				.findViewById(R.id.rel_home_alarm);
		Button mBtDateSetting = (Button) mDatePick
				.findViewById(R.id.date_setting);
		final PickerView pickerView_min = (PickerView) mDatePick
				.findViewById(R.id.picker_min);
		PickerView pickerView_hour = (PickerView) mDatePick
				.findViewById(R.id.picker_hour);

		// Builds "00" to "23", and below "00" to "59", in the same two-digit form as the padded
		// hour and minute.
		List<String> mListHour = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				mListHour.add("0" + String.valueOf(i));
			} else {
				mListHour.add(String.valueOf(i));
			}

		}
		pickerView_hour.setData(mListHour);
		List<String> mListMin = new ArrayList<String>();

		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				mListMin.add("0" + String.valueOf(i));
			} else {
				mListMin.add(String.valueOf(i));
			}
		}
		pickerView_min.setData(mListMin);

		pickerView_hour.setSelected(hour);
		pickerView_min.setSelected(minute);

		pickerView_hour.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				mSelectHour = text;
			}
		});

		pickerView_min.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				mSelectMin = text;
			}
		});
		mBtDateSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only this button copies the picker values into the shown time; the database is
				// still untouched until the update click.
				mAlarmTime.setText(mSelectHour + ":" + mSelectMin);
				mDatePick.dismiss();
			}
		});
		// Tapping the surrounding layout closes the dialog without changing the shown time.
		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDatePick.dismiss();
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Uses the same day indices as initData (Sunday 0, Monday 1 through Saturday 6); changes
		// affect only the in-memory alarm, which is saved only by the update click, so leaving
		// through back drops them.
		switch (buttonView.getId()) {
		case R.id.remind_set_monday:		
			alarmDetail.setRepeatingDay(1, isChecked);
			setSelectView(remind_set_monday, isChecked);
			break;
		case R.id.remind_set_thesday:
			alarmDetail.setRepeatingDay(2, isChecked);
			setSelectView(remind_set_thesday, isChecked);
			break;
		case R.id.remind_set_wednesday:
			alarmDetail.setRepeatingDay(3, isChecked);
			setSelectView(remind_set_wednesday, isChecked);
			break;
		case R.id.remind_set_thursday:
			alarmDetail.setRepeatingDay(4, isChecked);
			setSelectView(remind_set_thursday, isChecked);
			break;
		case R.id.remind_set_friday:
			alarmDetail.setRepeatingDay(5, isChecked);
			setSelectView(remind_set_friday, isChecked);
			break;
		case R.id.remind_set_saturday:
			alarmDetail.setRepeatingDay(6, isChecked);
			setSelectView(remind_set_saturday, isChecked);
			break;
		case R.id.remind_set_sunday:
			alarmDetail.setRepeatingDay(0, isChecked);
			setSelectView(remind_set_sunday, isChecked);
			break;

		default:
			break;
		}
	}

	/**
	 * Picks the background from the state: a selected box gets remind_set_week_uncheck_bg, an
	 * unselected one gets remind_set_week_check_bg.
	 */
	public void setSelectView(CheckBox view, boolean isSelect) {
		if (isSelect) {
			view.setBackgroundColor(getResources().getColor(
					R.color.remind_set_week_uncheck_bg));
		} else {
			view.setBackgroundColor(getResources().getColor(
					R.color.remind_set_week_check_bg));
		}
	}
}
