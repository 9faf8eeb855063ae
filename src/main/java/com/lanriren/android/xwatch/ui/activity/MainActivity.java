/*
 * Runs the main screen: a sliding side menu holding the user's profile and shortcuts, beside a
 * ViewPager that pages between a step page and a sleep page. onCreate stores this instance in a
 * static field, sets the layout and writes the screen size into Constans. Each onStart opens the
 * user's database when a user id is set, then looks up the views again, builds a new pager adapter
 * and attaches the click listeners. onResume refills the menu's profile fields from AppConfig. The
 * back key first closes an open menu; otherwise a second press within two seconds of the last
 * release quits the app, with preTime shared between onKeyDown and onKeyUp.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.adapter.MainPagePagerAdapter;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.api.AppManager;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.bean.UserInfo;
import com.lanriren.android.xwatch.service.BluetoothLeService;
import com.lanriren.android.xwatch.sqlite.Db;
import com.lanriren.android.xwatch.ui.fragment.SleepFragment;
import com.lanriren.android.xwatch.ui.fragment.StepFragment;
import com.lanriren.android.xwatch.ui.layoutMargin.SetLayoutMargin;
import com.lanriren.android.xwatch.utils.Constans;
import com.lanriren.android.xwatch.utils.ScreenUtils;
import com.lanriren.android.xwatch.view.CircleImageView;
import com.lanriren.android.xwatch.view.SlidingMenu;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

    private static final String TAG = "MainActivity";
    /**
     * Static so other classes can reach the menu; it stays null until initView runs, which is why
     * closemenu checks it.
     */
    public static SlidingMenu mSlidingMenu;// 侧滑菜单
    private LinearLayout mMyinfoView;// 我的资料的视图
    private TextView mNickname;// 昵称
    private LinearLayout mAbout;// 关于
    private ImageView mMenuGender;// 性别
    private RelativeLayout mHealthGoal;// 健康目标
    private RelativeLayout mAlarmClock;// 闹钟
    private RelativeLayout mCircleFirends;// 排名
    private RelativeLayout mDeviceBand;// 手环
    private RelativeLayout mCamera;// 遥控拍照
    private CircleImageView mUserLogo;// 用户头像
    private TextView mMenuHeight;// 菜单身高
    private TextView mMenuWeight;// 菜单体重
    private ViewPager mPager;// viewPager
    private SleepFragment mSleepFragment;// 睡眠页面
    private StepFragment mStepFragment;// 步数页面
    private ArrayList<Fragment> fragmentList;
    private int flag = 0;// 初始页面，0为步数
    private long preTime = 0;// 上次按back键的时间
    /**
     * Written in onCreate and read by getMainActivity; it holds the most recently created
     * instance.
     */
    private static MainActivity mainActivity;
    private UserInfo userInfo;// 用户信息
    private Context mContext;
    /**
     * Built by initImageConfig and passed to ImageLoader in onResume for the avatar, so that an
     * avatar which is loading, empty or failed shows the friend_head drawable.
     */
    public DisplayImageOptions options;

    /**
     * Returns the running main activity, which onCreate stores in mainActivity; only before that
     * does it fall back to a bare object with no window or views.
     */
    public static MainActivity getMainActivity() {
        if (mainActivity == null) {
            mainActivity = new MainActivity();
        }
        return mainActivity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.activity_main);
        AppManager.getAppManager().addActivity(this);// 将Activity加入AppManager管理

        // Called from onCreate on the UI thread, runOnUiThread runs the Runnable at once, so
        // options is built before onCreate returns unless the builder throws, in which case the
        // catch leaves options as it was.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    initImageConfig();// 配置ImageLoader
                } catch (Exception e) {
                }
            }
        });
        // Screen size in pixels of the default display, stored globally for other classes to read.
        Constans.PHONE_SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
        Constans.PHONE_SCREEN_HEIGHT = getWindowManager().getDefaultDisplay().getHeight();
    }

    @Override
    protected void onStart() {
        super.onStart();
        /** 初始化数据库 **/
        if (AppConfig.getUserid() != 0) {
            Db.init(getApplicationContext(), AppConfig.getUserid() + "");
        }
        // initView must run first, because initData sets the adapter and listeners on the views it
        // finds and initMargin works on mMenuWeight.
        initView();
        initData();
        /** 初始化控件margin **/
        initMargin();
    }



    /**
     * 初始化控件margin
     */
    private void initMargin() {
        SetLayoutMargin util = new SetLayoutMargin();
        util.setLinearLayoutMargin(mMenuWeight, 10, 0, 0, 0);
    }

    /**
     * 配置ImageLoder
     */
    public void initImageConfig() {
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.friend_head).showImageForEmptyUri(R.drawable.friend_head)
                .showImageOnFail(R.drawable.friend_head).cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Takes a View so it fits the click-handler signature; the view itself is not used.
     */
    public void toggleMenu(View view) {
        mSlidingMenu.toggle();// 切换菜单状态
    }

    public void initView() {
        mContext = this;
        mSlidingMenu = (SlidingMenu) findViewById(R.id.main_menu);
        mMyinfoView = (LinearLayout) findViewById(R.id.menu_myinfo);
        mNickname = (TextView) findViewById(R.id.tv_nick_name);
        mAbout = (LinearLayout) findViewById(R.id.ll_about);
        mMenuGender = (ImageView) findViewById(R.id.iv_menu_gender);
        mHealthGoal = (RelativeLayout) findViewById(R.id.left_health_goal);
        mAlarmClock = (RelativeLayout) findViewById(R.id.left_alarm_clock);
        mCircleFirends = (RelativeLayout) findViewById(R.id.left_circle_friends);
        mDeviceBand = (RelativeLayout) findViewById(R.id.left_device_band);
        mCamera = (RelativeLayout) findViewById(R.id.rel_health_Camera);
        mUserLogo = (CircleImageView) findViewById(R.id.iv_user_logo);
        mMenuHeight = (TextView) findViewById(R.id.tv_menu_height);
        mMenuWeight = (TextView) findViewById(R.id.tv_menu_weight);
        mPager = (ViewPager) findViewById(R.id.viewpager);

        // Makes the avatar square, one fifth of the screen width plus 20: a width of 1080 gives
        // 216 + 20 = 236 for both width and height.
        ViewGroup.LayoutParams params_iv_logo = mUserLogo.getLayoutParams();
        int width = ScreenUtils.getScreenWidth(mContext)/5+20;
        params_iv_logo.width = width;
        params_iv_logo.height = params_iv_logo.width;
        mUserLogo.setLayoutParams(params_iv_logo);
    }

    public void initData() {
        // Starting page comes from the "flag" extra, 0 if absent: 0 steps, 1 sleep.
        flag = getIntent().getIntExtra("flag", 0);
        // The fragment list and adapter are rebuilt on every onStart, so each return to this
        // screen gives new step and sleep fragments.
        fragmentList = new ArrayList<Fragment>();
        mStepFragment = new StepFragment();
        fragmentList.add(mStepFragment);
        mSleepFragment = new SleepFragment();
        fragmentList.add(mSleepFragment);
        mPager.setAdapter(new MainPagePagerAdapter(getSupportFragmentManager(), fragmentList));
        // ViewPager clamps the index to the pages it has, so a flag above 1 shows the sleep page.
        mPager.setCurrentItem(flag);

        // Every callback of this listener is empty, so page changes trigger nothing here.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 注册页面改变的监听事件
        // 注册个人信息中心点击事件监听
        mMyinfoView.setOnClickListener(viewOnClickListener);
        mAbout.setOnClickListener(viewOnClickListener);
        mHealthGoal.setOnClickListener(viewOnClickListener);
        mAlarmClock.setOnClickListener(viewOnClickListener);
        mCircleFirends.setOnClickListener(viewOnClickListener);
        mDeviceBand.setOnClickListener(viewOnClickListener);
        mCamera.setOnClickListener(viewOnClickListener);

    }

    /**
     * Every menu entry first marks itself selected and clears the others, then opens its screen.
     * The profile and about entries clear the selection.
     */
    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_health_goal:// 健康目标
                    mHealthGoal.setSelected(true);
                    mAlarmClock.setSelected(false);
                    mCircleFirends.setSelected(false);
                    mDeviceBand.setSelected(false);
                    mCamera.setSelected(false);
                    UIHelper.showTargetHome(mContext);
                    break;
                case R.id.left_circle_friends:// 排名
                    mHealthGoal.setSelected(false);
                    mAlarmClock.setSelected(false);
                    mCircleFirends.setSelected(true);
                    mDeviceBand.setSelected(false);
                    mCamera.setSelected(false);
                    UIHelper.showRanking(mContext);
                    break;
                case R.id.rel_health_Camera:// 遥控拍照
                    mHealthGoal.setSelected(false);
                    mAlarmClock.setSelected(false);
                    mCircleFirends.setSelected(false);
                    mDeviceBand.setSelected(false);
                    mCamera.setSelected(true);
                    UIHelper.showCamera(mContext);
                    break;
                case R.id.left_alarm_clock:// 闹钟
                    mHealthGoal.setSelected(false);
                    mAlarmClock.setSelected(true);
                    mCircleFirends.setSelected(false);
                    mDeviceBand.setSelected(false);
                    mCamera.setSelected(false);
                    UIHelper.showAlarmClock(mContext);
                    break;
                case R.id.left_device_band:// 设备
                    mHealthGoal.setSelected(false);
                    mAlarmClock.setSelected(false);
                    mCircleFirends.setSelected(false);
                    mDeviceBand.setSelected(true);
                    mCamera.setSelected(false);
                    UIHelper.showDeviceList(mContext, 0);
                    break;
                case R.id.menu_myinfo:// 点击进入个人中心
                    mHealthGoal.setSelected(false);
                    mAlarmClock.setSelected(false);
                    mCircleFirends.setSelected(false);
                    mDeviceBand.setSelected(false);
                    mCamera.setSelected(false);
                    UIHelper.showUserInfo(mContext);
                    break;
                case R.id.ll_about:// 关于
                    mHealthGoal.setSelected(false);
                    mAlarmClock.setSelected(false);
                    mCircleFirends.setSelected(false);
                    mDeviceBand.setSelected(false);
                    mCamera.setSelected(false);
                    UIHelper.showAbout(mContext);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, so profile edits made on other screens show when the user
        // returns here.
        userInfo = AppConfig.getUserInfo();
        if (userInfo != null) {
            // 设置数据
            mNickname.setText(userInfo.getNickname().equals("") ? "U" + userInfo.getUserid() : userInfo.getNickname());
            // An empty avatar shows the bundled user_logo image; any other value is handed to
            // ImageLoader, which loads it asynchronously with options.
            if (userInfo.getAvatar().equals("")) {
                mUserLogo.setImageResource(R.drawable.user_logo);
            } else {
                ImageLoader.getInstance().displayImage(userInfo.getAvatar(),
                        mUserLogo, options);
            }
            // Gender 0 shows the man icon; any other value shows the woman icon.
            mMenuGender.setImageResource(userInfo.getGender() == 0 ? R.drawable.sidebar_ic_man
                    : R.drawable.sidebar_ic_woman);
            // A height string is divided by 100, so "170" shows "1.7"; an empty height shows the
            // literal "1.7", and a non-numeric one makes parseFloat throw.
            mMenuHeight.setText(userInfo.getHeight().equals("") ? "1.7" : String
                    .valueOf(Float.parseFloat(userInfo.getHeight()) / 100));
            // The weight is divided by 1000 with integer division, so "65500" shows "65" and an
            // empty weight falls back to "60000", which shows "60".
            mMenuWeight.setText(Integer.parseInt(userInfo.getWeight().equals("") ? "60000"
                    : userInfo.getWeight()) / 1000 + "");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns the index of the first camera facing the front, or -1 when there is none or the
     * device has no cameras.
     */
    private int findFrontFacingCamera() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                Log.d("MainActivity", "Camera found");
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first down event, so holding the key does not
        // count as several presses.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mSlidingMenu.isOpen()) {
                mSlidingMenu.closeMenu();
            } else {
                // 距上次按back键超过两秒，提示用户再按一次就退出程序
                if (System.currentTimeMillis() - preTime > 2000) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Again_according_to_exit_the_program),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 退出程序
                    getSharedPreferences("share_file_name", MODE_PRIVATE).edit().putBoolean("is_connected", false).commit();
                    stopService(new Intent(MainActivity.this, BluetoothLeService.class));
                    finish();
                    // Ends the whole process right after finish, so any other activities and
                    // threads stop with it.
                    System.exit(0);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Records the time of each back release for the double-press check in onKeyDown and
        // consumes the event; other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            preTime = System.currentTimeMillis();
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 自定义页面改变监听器
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

    }


    public void closemenu(){
        if(mSlidingMenu != null)
            mSlidingMenu.closeMenu();
    }
}
