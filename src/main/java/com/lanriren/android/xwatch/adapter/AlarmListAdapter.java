/*
 * Binds a list of AlarmClock records to rows that each show a zero-padded time, a name and an
 * on/off toggle, and handles clicks on both the row and the toggle. Callers pass the list in
 * through setAlarms and the connection state through setConnect. getView stores the bound alarm
 * and its id as keyed tags on the row views, and onClick reads those tags back instead of using a
 * position. Flipping the toggle while connected writes the new enabled state into that same
 * AlarmClock object, saves it through AlarmDBHelper and sends an "alarm_broadcast" intent. A row
 * click opens AlarmDetailActivity for result, but only for an enabled alarm while connected.
 */
package com.lanriren.android.xwatch.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.bean.AlarmClock;
import com.lanriren.android.xwatch.sqlite.AlarmDBHelper;
import com.lanriren.android.xwatch.ui.activity.AlarmDetailActivity;
import com.lanriren.android.xwatch.utils.Constans;
import com.lanriren.android.xwatch.utils.MyLog;

import java.util.List;

/******************************************************************************
 *                                                                            *
 *   File Name:  AlarmListAdapter.java                                  *
 *                                                                            *
 *   Description:                                                             *
 *      该类为闹钟列表适配器                     *
 *                                                                            *
 ******************************************************************************/
public class AlarmListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Held as an Activity rather than a plain Context because onClick needs
     * startActivityForResult.
     */
    private Activity mContext;
    private LayoutInflater mInflator;
    private List<AlarmClock> mAlarms;
   
    /**
     * Created once in the constructor; every toggle change made while connected is saved through
     * its updateAlarm.
     */
    private AlarmDBHelper dbHelper;

    private int position=-1;
    /**
     * Points at the holder of the row most recently bound in getView, so it changes with every
     * call.
     */
    public ViewHolder viewHolder=null;
    /**
     * Set only through setConnect and read only by the toggle branch of onClick; the row-click
     * branch reads a stored preference instead.
     */
    private boolean is_connect=false;
    /**
     * Instantiates a new Alarm item adapter.
     * @param context the context
     */
    public AlarmListAdapter(Activity context){        
        mContext = context;
        mInflator = LayoutInflater.from(mContext);
        dbHelper = new AlarmDBHelper(mContext);

    }

    /**
     * Sets all alarms.
     * @param alarms the all alarms
     */
    public void setAlarms(List<AlarmClock> alarms){
        // The list is kept by reference, so the toggle handler's edits to isEnabled show up in
        // this same list.
        mAlarms = alarms;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An unset list counts as empty, so no rows are requested before setAlarms has run.
        return (mAlarms != null)? mAlarms.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return (mAlarms != null)? mAlarms.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Uses the alarm's own id rather than its position, matching the id put on the row tag in
        // getView.
        return (mAlarms != null)? mAlarms.get(i).id : 0;
    }

    public   void setConnect(boolean is_connect){
        this.is_connect=is_connect;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {


        if (view == null){
            viewHolder = new ViewHolder();
            view = mInflator.inflate(R.layout.item_alarm_clock, null);
            viewHolder.ll_alarm_item=(LinearLayout) view.findViewById(R.id.ll_alarm_item);
            viewHolder.alarm_item_time=(TextView) view.findViewById(R.id.alarm_item_time);
            viewHolder.alarm_item_name=(TextView) view.findViewById(R.id.alarm_item_name);
            viewHolder.alarm_item_toggle=(ToggleButton) view.findViewById(R.id.alarm_item_toggle);

            // Each view first gets itself as its keyed tag; the row and toggle keyed tags are
            // overwritten with the alarm id and the AlarmClock on every bind below.
            viewHolder. ll_alarm_item.setTag(R.id.ll_alarm_item,viewHolder.ll_alarm_item);
            viewHolder.alarm_item_time.setTag(R.id.alarm_item_time,viewHolder.alarm_item_time);
            viewHolder.alarm_item_name.setTag(R.id.alarm_item_name,viewHolder.alarm_item_name);
            viewHolder. alarm_item_toggle.setTag(R.id.alarm_item_toggle,viewHolder.alarm_item_toggle);

            // Plain tags are stored apart from the keyed ones, so getTag() and getTag(id) do not
            // overwrite each other.
            viewHolder.alarm_item_toggle.setTag(viewHolder.alarm_item_toggle);
           viewHolder. ll_alarm_item.setTag(viewHolder.ll_alarm_item);


           // One listener, this adapter, serves both views; onClick tells them apart by view id.
           viewHolder. alarm_item_toggle.setOnClickListener(this);
            viewHolder. ll_alarm_item.setOnClickListener(this);
            // The holder goes under the root view's plain tag, which is how the else branch gets
            // it back when a row is reused.
            view.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder) view.getTag();
        }

        // recycled rows must point at the alarm currently shown
        viewHolder.alarm_item_toggle.setTag(R.id.alarm_item_toggle,mAlarms.get(position));
        // Boxed as Long because onClick casts this tag back with (Long) and unboxes it.
        viewHolder. ll_alarm_item.setTag(R.id.ll_alarm_item,Long.valueOf(mAlarms.get(position).id));

        // Both parts are padded to two digits, so hour 7 and minute 5 become "07 : 05".
        viewHolder.alarm_item_time.setText(String.format("%02d : %02d", mAlarms.get(position).timeHour, mAlarms.get(position).timeMinute));
        viewHolder.alarm_item_name.setText(mAlarms.get(position).name);

        // Each branch sets the checked state, the background and both text colors, since a
        // recycled row still carries the previous alarm's look.
        if (mAlarms.get(position).isEnabled){
            viewHolder.alarm_item_toggle.setChecked(true);
            viewHolder.ll_alarm_item.setBackgroundResource(R.color.alarm_bg_select);
            viewHolder. alarm_item_time.setTextColor(mContext.getResources().getColor(R.color.alarm_time_select));
            viewHolder.alarm_item_name.setTextColor(mContext.getResources().getColor(R.color.alarm_name_select));
        }
        else {
            viewHolder.alarm_item_toggle.setChecked(false);
            viewHolder.ll_alarm_item.setBackgroundResource(R.color.alarm_bg_unselect);
            viewHolder.alarm_item_name.setTextColor(mContext.getResources().getColor(R.color.alarm_name_unselect));
            viewHolder. alarm_item_time.setTextColor(mContext.getResources().getColor(R.color.alarm_time_unselect));
        }
        return view;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_alarm_item:

                LinearLayout alarm_ll=(LinearLayout) view;
                // The toggle is found inside the clicked row, so the check below reflects what
                // that row currently shows.
                final ToggleButton toggleButton=(ToggleButton) alarm_ll.findViewById(R.id.alarm_item_toggle);
                long id=(Long) view.getTag(R.id.ll_alarm_item);

                // Connection here comes from the stored "is_connected" preference, which reads as
                // false when it was never written, not from the is_connect field.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("share_file_name", Context.MODE_PRIVATE);
                boolean connected=sharedPreferences.getBoolean("is_connected",false);
                if(connected){
                    // Only an enabled alarm opens the detail screen; the id extra tells
                    // AlarmDetailActivity which record it is, and the result comes back to
                    // mContext under Constans.request_code.
                    if(toggleButton.isChecked()) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("id", id);
                        mIntent.setClass(mContext, AlarmDetailActivity.class);
                        mContext.startActivityForResult(mIntent, Constans.request_code);
                    }
                }

                break;
            case R.id.alarm_item_toggle:

                final ToggleButton alarm_item_toggle=(ToggleButton) view;

                // This is the AlarmClock object bound in getView, so setting isEnabled also
                // changes that entry in mAlarms.
                AlarmClock alarmClock=(AlarmClock)alarm_item_toggle.getTag(R.id.alarm_item_toggle);
                MyLog.e("adapter", alarm_item_toggle.isChecked()+"");
                MyLog.e("is_connect",is_connect+"");
                // The database update and the broadcast happen only while connected.
                if(is_connect) {
                    if (alarm_item_toggle.isChecked()) {
                        alarmClock.isEnabled = true;
                    } else {
                        alarmClock.isEnabled = false;
                    }
                    dbHelper.updateAlarm(alarmClock);
                    mContext.sendBroadcast(new Intent("alarm_broadcast"));
                }
                else{
                    // In this branch the toggle's new state is not written to the alarm or the
                    // database; the listener only sets the checked state to the value it reports.
                    alarm_item_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if(isChecked){
                                alarm_item_toggle.setChecked(true);
                            }
                            else{
                                alarm_item_toggle.setChecked(false);
                            }
                        }
                    });

                }
                break;

        }
    }

    class ViewHolder {

        public LinearLayout ll_alarm_item;
        public TextView alarm_item_time;
        public TextView alarm_item_name;
        public ToggleButton   alarm_item_toggle;

    }
}
