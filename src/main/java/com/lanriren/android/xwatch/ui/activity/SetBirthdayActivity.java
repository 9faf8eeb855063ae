/*
 * Lets the user pick a birth year and month from two scrolling pickers, saves them through
 * AppConfig as a "year-month-1" string, and then either opens the sport target screen or sends the
 * profile update to the server. initUI chooses which button bar is shown from the "flag" intent
 * extra. initData fills both pickers and preselects the stored or default values, and its
 * listeners keep the selection fields current for processClick to read. The server reply goes to
 * mUpdateInfoHandler, which shows the server's message on failure or closes the screen on HTTP
 * 200.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dpizarro.uipicker.library.picker.PickerUI;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.utils.MyLog;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.lanriren.android.xwatch.view.LoadingDialog;
import com.socks.library.KLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBirthdayActivity extends BaseActivity {
    private static final String TAG = "SetBirthdayActivity";
    private ImageView mBack;
    private PickerUI mPickerViewMoth;
    private PickerUI mPickerYear;
    private TextView mBirthdayNext;
    private TextView mTitle;
    private TextView mCanle;
    private Context mContext;
    private TextView mTitleTop;
    /**
     * The composed "year-month-1" string, rebuilt from the two selection fields on each save
     * click.
     */
    private String mSelectNumber = "";
    /**
     * mSelectYear and mSelectMoth hold the picker text currently chosen. They start with the
     * values preset in initData and change only when an item is clicked, so saving without
     * touching a picker keeps the preset.
     */
    private String mSelectYear = "";
    private String mSelectMoth = "";
    /**
     * Read from the "flag" extra in initUI, with 0 when the extra is absent. A value of 0 shows
     * ll_setting_next with mTitleTop; any other value shows ll_setting_birthday with mTitle.
     */
    private int flag = 0;
    private LinearLayout ll_setting_next;
    private RelativeLayout ll_setting_birthday;
    private LoadingDialog mLoadingDialog;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_set_birthday);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mPickerYear = (PickerUI) findViewById(R.id.picker_year);
        mPickerViewMoth = (PickerUI) findViewById(R.id.picker_month);
        mBirthdayNext = (TextView) findViewById(R.id.tv_birthday_next);
        mTitleTop = (TextView) findViewById(R.id.tv_title_top);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mCanle = (TextView) findViewById(R.id.tv_canle);
        ll_setting_next = (LinearLayout) findViewById(R.id.ll_setting_next);
        ll_setting_birthday = (RelativeLayout) findViewById(R.id.ll_setting_birthday);
        flag = getIntent().getIntExtra("flag", 0);
        if (flag == 0) {
            mTitleTop.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.INVISIBLE);
            ll_setting_next.setVisibility(View.VISIBLE);
            ll_setting_birthday.setVisibility(View.GONE);
        } else {
            mTitleTop.setVisibility(View.INVISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            ll_setting_next.setVisibility(View.GONE);
            ll_setting_birthday.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new LoadingDialog(mContext, R.style.loading_dialog);
        List<String> mListYear = new ArrayList<>();
        // Years 1950 to 2014 inclusive, 65 entries, so a year's picker index is the year minus
        // 1950; for example, 1990 sits at index 40.
        for (int i = 1950; i < 2015; i++) {
            mListYear.add(String.valueOf(i));
        }
        mPickerYear.setItems(this, mListYear);
        // With no stored birthday the year defaults to 1990. Otherwise the text before the first
        // "-" is used, so "1985-07-1" gives "1985" and index 35.
        if (AppConfig.getBirthday().equals("")) {
            mSelectYear = "1990";
            mPickerYear.slide(Integer.parseInt(mSelectYear) - 1950);
        } else {
            String[] birthdayParts = AppConfig.getBirthday().split("[-]");
            mSelectYear = birthdayParts[0];
            mPickerYear.slide(Integer.parseInt(mSelectYear) - 1950);
        }
        mPickerYear.setOnClickItemPickerUIListener(new PickerUI.PickerUIItemClickListener() {
            @Override
            public void onItemClickPickerUI(int which, int position, String valueResult) {
                mSelectYear = valueResult;
                MyLog.e(TAG, "mSelectYear---" + mSelectYear);
            }
        });
        List<String> mListMonth = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // Months are zero-padded to two digits, "01" to "12". A month's index is therefore the
            // month minus 1, and the saved month text matches the picker text.
            if (i >= 10) {
                mListMonth.add(i + "");
            } else {
                mListMonth.add("0" + i);
            }
        }
        mPickerViewMoth.setItems(this, mListMonth);
        if (AppConfig.getBirthday().equals("")) {
            mSelectMoth = "01";
            mPickerViewMoth.slide(0);
        } else {
            // The second part of the stored string is the month, so "1985-07-1" gives "07", which
            // is parsed to 7 and slid to index 6.
            String[] birthdayParts = AppConfig.getBirthday().split("[-]");
            Log.e("月---", "" + birthdayParts[1]);
            mSelectMoth = birthdayParts[1];
            mPickerViewMoth.slide(Integer.parseInt(mSelectMoth) - 1);
        }
        mPickerViewMoth.setOnClickItemPickerUIListener(new PickerUI.PickerUIItemClickListener() {
            @Override
            public void onItemClickPickerUI(int which, int position, String valueResult) {
                mSelectMoth = valueResult;
                MyLog.e(TAG, "mSelectMoth---" + mSelectMoth);
            }
        });

    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        mBirthdayNext.setOnClickListener(this);
        mCanle.setOnClickListener(this);
        findViewById(R.id.tv_target_next).setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_canle:
                finish();
                break;
            case R.id.tv_birthday_next:
                // The day is always "1"; year 1990 with month "03" stores "1990-03-1". initData
                // splits this same format on "-" when the screen is next opened.
                mSelectNumber = mSelectYear + "-" + mSelectMoth + "-" + "1";
                MyLog.e(TAG, "mSelectNumber---" + mSelectNumber);
                AppConfig.setBirthday(mSelectNumber);
                // Saves locally only and moves on to the sport target screen, passing 0 as the
                // second argument.
                UIHelper.showSportTarget(mContext, 0);
                break;
            case R.id.tv_target_next:
                mSelectNumber = mSelectYear + "-" + mSelectMoth + "-" + "1";
                MyLog.e(TAG, "mSelectNumber---" + mSelectNumber);
                AppConfig.setBirthday(mSelectNumber);
                // Saves locally first, then sends the update with mUpdateInfoHandler as its
                // callback. The screen stays open until the reply arrives.
                OkHttpUtils.updateInfo(mUpdateInfoHandler);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the updateInfo reply. The toast is posted with runOnUiThread so that it runs on the
     * main thread, whichever thread delivers the reply.
     */
    Callback mUpdateInfoHandler = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            mLoadingDialog.dismiss();
            MyLog.e("更新失败", "" + request.body().toString());
        }

        @Override
        public void onResponse(Response response) throws IOException {
            mLoadingDialog.dismiss();
            int response_code = response.code();
            String back = "";
            // A response body can be read only once, so its text is kept in back for both
            // branches.
            back = response.body().string();
            // Any status other than 200 counts as failure, and the body is parsed as JSON for its
            // "message" field. optString gives "" when that field is missing, and a body that is
            // not JSON only prints a stack trace.
            if (response_code != 200) {
                JSONObject json = null;
                try {
                    json = new JSONObject(back);
                    final JSONObject finalJson = json;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showTextToast(getApplicationContext(), finalJson.optString("message"));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On 200 the body is logged and the screen closes.
                KLog.json("" + back);
                finish();
            }
        }
    };
}
