/*
 * Shows the installed version name and, during data initialization, asks UpdateAppUtil whether a
 * newer build exists; the answer comes back as a Message to mHandler. When its bundle flags an
 * update, UpdateAppActivity is started with the download URL; otherwise a toast says the current
 * version is the latest. Taps on the back, help and brand rows close the screen or open the
 * matching pages through UIHelper.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanriren.android.xwatch.AppContext;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.utils.UpdateAppUtil;
import com.socks.library.KLog;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {


    private static final String TAG=AboutActivity.class.getSimpleName();
    private ImageView mBack;
    private RelativeLayout mRelHelp;
    private RelativeLayout mRelAbout;
    private TextView mVersion;
    private Context mContext;


    /**
     * Handler消息传递机制
     */
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle=msg.getData();
            if(bundle !=null){
                String downUrl=bundle.getString("url");
                int version_num=bundle.getInt("versionCode");
                KLog.e("version -------- ", ""+version_num);
                // getBoolean returns false when the key is absent, so a reply without "update"
                // shows the up-to-date toast.
                boolean isUpdate=bundle.getBoolean("update");
                if(isUpdate){
                    //需要更新
                    Intent intent=new Intent();
                    intent.putExtra("downUrl", downUrl);//下载url
                    intent.setClass(mContext, UpdateAppActivity.class);
                    mContext.startActivity(intent);
                }else{
                    //toast 当前版本是最新版本,无需更新！
                    Toast.makeText(getApplicationContext(), R.string.update_ver, Toast.LENGTH_SHORT).show();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initUI() {
        setContentView(R.layout.activity_about);
        mRelHelp=(RelativeLayout)findViewById(R.id.rel_help);
        mRelAbout=(RelativeLayout)findViewById(R.id.rel_about);
        mVersion=(TextView)findViewById(R.id.tv_ver);
        try {
            // For a versionName of 1.2 the label reads "V 1.2"; if the package lookup fails, the
            // label keeps its layout text.
            mVersion.setText("V "+getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mBack=(ImageView)findViewById(R.id.iv_back);
    }

    @Override
    public void initData() {
        // Assigned before checkUpdate starts, because mHandler uses mContext to launch
        // UpdateAppActivity.
        mContext=this;
        // The installed versionCode from AppContext is what the update check compares against.
        new UpdateAppUtil(mContext, mHandler).checkUpdate(AppContext.getInstance().getPackageInfo().versionCode);
    }

    @Override
    public void initListener() {
        mRelHelp.setOnClickListener(this);
        mRelAbout.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://退出
                finish();
                break;
            case R.id.rel_help://设备使用帮助
              UIHelper.showHelp(mContext,1);
                break;
            case R.id.rel_about://品牌
                UIHelper.showBrand(mContext);
                break;
            default:
                break;
        }
    }
}
