/*
 * Application class that prepares process-wide services when the app starts and keeps a static
 * registry of open activities. onCreate publishes itself as the singleton, installs the crash
 * handler and starts the Bluetooth LE service. It then initialises config, logging and HTTP, seeds
 * the alarm database if empty, sets up the image loader and resets the saved connection flag.
 * Activities register and unregister themselves so removeAllActivity can finish every open one at
 * once, and exitApp ends the process.
 */
package com.lanriren.android.xwatch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.bean.AlarmClock;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.service.BluetoothLeService;
import com.lanriren.android.xwatch.sqlite.AlarmDBHelper;
import com.lanriren.android.xwatch.utils.CrashHandler;
import com.socks.library.KLog;

import java.util.Hashtable;

public class AppContext extends Application {

    /**
     * Assigned in onCreate; before that, getInstance hands out a separately constructed object.
     */
    private static AppContext instance;

    public static boolean isfirst=false;

    public static CrashHandler crashHandler;

    public static boolean is_wx_login=false;//是否是微信登陆

    public static boolean is_band_mac=false;

    public static boolean isCamera=false;

    public static boolean phoneListener=true;
    public AppContext(){}

    /**
     * Before the system has created the application, the fallback builds an object
     * with no base context, so Context calls on it would fail.
     */
    public static AppContext getInstance() {
        if( instance == null ) {
            instance = new AppContext();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate so that code started from here which calls
        // getInstance receives this real, context-bearing application.
        instance = this;
        crashHandler = CrashHandler.getSingleInstance();
        crashHandler.init(this);
        Intent intent = new Intent(AppContext.this, BluetoothLeService.class);
        startService(intent);
        init();
        initImageLoader(getApplicationContext());
        SharedPreferences settings=super.getSharedPreferences("share_file_name", MODE_PRIVATE);
        // Runs on every process start, not only the first, so a true value left by a previous run
        // never survives a restart; commit writes synchronously before onCreate continues.
        settings.edit().putBoolean("is_connected",false).commit();//首次进入将未连接状态记录
        KLog.init(true);
    }

    //Universal Image Loader异步加载图片框架
    public void initImageLoader(Context context) {
        // Caps decoded images at 480x800, keeps one cached size per image, and limits the memory
        // cache to 2,097,152 bytes (2 MB) and the disk cache to 52,428,800 bytes (50 MB).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    //初始化
    public void init() {
        AppConfig.initConfig(getApplicationContext());//初始化AppCofig
        KLog.init(true);
        OkHttpUtils.initHttp();//初始化Http请求
        initAlarmDB(); //初始化第一次进入时间数据库
    }

    /**
     * Seeds three disabled alarms only when the table is empty or returns null: id 1 at 08:00, id
     * 2 at 13:00, id 3 at 18:00, each named by the alarm string plus its number.
     */
    public void initAlarmDB(){
        AlarmDBHelper mDBHelper=new AlarmDBHelper(getApplicationContext());
        if(mDBHelper.getAlarms()==null||mDBHelper.getAlarms().size()==0){
            AlarmClock alarm=new AlarmClock();
            alarm.id=1;
            alarm.name=getResources().getString(R.string.alarm)+"1";
            alarm.timeHour=8;
            alarm.timeMinute=0;
            alarm.isEnabled=false;
            mDBHelper.createAlarm(alarm);
            AlarmClock alarm1=new AlarmClock();
            alarm1.id=2;
            alarm1.name=getResources().getString(R.string.alarm)+"2";
            alarm1.timeHour=13;
            alarm1.timeMinute=0;
            alarm1.isEnabled=false;
            mDBHelper.createAlarm(alarm1);

            AlarmClock alarm2=new AlarmClock();
            alarm2.id=3;
            alarm2.name=getResources().getString(R.string.alarm)+"3";
            alarm2.timeHour=18;
            alarm2.timeMinute=0;
            alarm2.isEnabled=false;
            mDBHelper.createAlarm(alarm2);
            mDBHelper.close();
        }
    }
    /**
     * 获取App安装包信息
     * @return
     */
    public PackageInfo getPackageInfo() {
        // Never returns null: if the package lookup fails, an empty PackageInfo with default field
        // values is returned instead.
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (info == null)
            info = new PackageInfo();
        return info;
    }

    /**
     * Keyed by each activity's hashCode, so adding the same activity twice keeps one entry;
     * Hashtable synchronises its individual calls.
     */
    private static final Hashtable<Integer, Activity> activityMap = new Hashtable<Integer, Activity>();

    public void addActivity(Activity activity) {
        activityMap.put(activity.hashCode(), activity);
    }
    public void removeActivity(Activity activity) {
        activityMap.remove(activity.hashCode());
    }
    /**
     * Finishes every registered activity before clearing the map, so no reference remains once
     * they are closed.
     */
    public void removeAllActivity() {
        for (Activity activity : activityMap.values()) {
            activity.finish();
        }
        activityMap.clear();
    }
    public void exitApp() {
        // Ends the process immediately with status 0, without going through the normal activity
        // lifecycle.
        System.exit(0);
    }
}
