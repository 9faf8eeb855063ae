/*
 * Shows an about page: a pull-to-zoom scroll view with a header image, the app version, and a
 * title and text fetched from the server. initUI inflates the header, zoom and content layouts
 * into PullToZoomScrollViewEx and sizes them to the screen. initData starts the
 * OkHttpUtils.getAboutUs request. Its aboutHandler callback fills in the title and content on the
 * UI thread, or shows the server's message in a toast. The back arrow finishes the activity.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.utils.ScreenUtils;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.lanriren.android.xwatch.view.PullToZoomScrollViewEx;
import com.socks.library.KLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandActivity extends BaseActivity {
    private ImageView mBack;
    private TextView mBrandTitle, mBrandContent, mBrandName, mBandversion;
    private Context mContext;
    private PullToZoomScrollViewEx scrollView;
    private LinearLayout mLinearLayoutContent;
    private RelativeLayout mRelBotton;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_brand);
        // This local hides the field of the same name, so the field stays null.
        PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
        View headView = LayoutInflater.from(this).inflate(R.layout.brand_head_view, null, false);
        View zoomView = LayoutInflater.from(this).inflate(R.layout.profile_zoom_view, null, false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.brand_content_view, null, false);
        mLinearLayoutContent = (LinearLayout) contentView.findViewById(R.id.ll_content);
        mRelBotton = (RelativeLayout) contentView.findViewById(R.id.rel_botton);


        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
        mBack = (ImageView) headView.findViewById(R.id.iv_back);
        mBrandTitle = (TextView) contentView.findViewById(R.id.about_title);
        mBrandContent = (TextView) contentView.findViewById(R.id.about_content);
        mBrandName = (TextView) headView.findViewById(R.id.brand_name);
        mBandversion = (TextView) contentView.findViewById(R.id.textView2);

        try {
            // The text is "XWatch", then "v", then the installed versionName, with no spaces.
            // Looking up the app's own package is not expected to fail, and the catch only logs.
            mBandversion.setText("XWatch" + "v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // The header keeps a 16:10 shape: a 1080 px wide screen gives 1080 / 16 = 67.5, times 10 =
        // 675 px tall.
        scrollView.setHeaderLayoutParams(new LinearLayout.LayoutParams(screenWidth, (int) (10.0F * (screenWidth / 16.0F))));//顶部图片大小


        ViewGroup.LayoutParams contentParams = mLinearLayoutContent.getLayoutParams();
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);

        contentParams.width = width;//图形宽度
        // Integer division: a 1920 px tall screen gives 960 px, and 1921 also gives 960;
        // multiplying by 1 changes nothing.
        contentParams.height = (height / 2) * 1;//设置图形高度为屏幕的一半
        mLinearLayoutContent.setLayoutParams(contentParams);

    }

    @Override
    public void initData() {
        mContext = this;
        // The request runs asynchronously; aboutHandler gets the outcome on a worker thread, which
        // is why it posts view changes with runOnUiThread.
        OkHttpUtils.getAboutUs(aboutHandler);
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    Callback aboutHandler = new Callback() {

        @Override
        public void onFailure(Request request, IOException e) {
            // Network failures are only logged, and the page keeps the text from its layout.
            String failure = request.body().toString();
            KLog.e("error", "数据异常 ----------  " + failure);
        }

        @Override
        public void onResponse(Response response) throws IOException {
            int response_code = response.code();
            // The body is read once with string() and kept in a final local, so both branches and
            // the posted runnables can use it.
            final String body = response.body().string();
            // A non-200 body is parsed as JSON and its message field is shown in a toast; a body
            // that is not JSON is only logged.
            if (response_code != 200) {
                try {
                    final JSONObject json = new JSONObject(body);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showTextToast(getApplicationContext(),json.optString("message"));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                KLog.json(""+body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // optString yields empty text for missing keys, so absent fields leave
                            // the views blank instead of throwing.
                            JSONObject json = new JSONObject(body);
                            mBrandTitle.setText(json.optString("title") == ""
                                    ? "" : json.optString("title"));
                            mBrandContent.setText(json.optString("content") == ""
                                    ? "" : json.optString("content"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };
}
