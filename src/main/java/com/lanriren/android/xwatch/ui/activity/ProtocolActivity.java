/*
 * Shows the user agreement page in a WebView with JavaScript and zoom turned off; the back icon
 * closes the screen.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.base.BaseActivity;

public class ProtocolActivity extends BaseActivity {

    private ImageView mBack;
    private WebView mWebView;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_protocol);
        mWebView =(WebView)findViewById(R.id.webView);
        mBack = (ImageView)findViewById(R.id.iv_back);
    }

    @Override
    public void initData() {
        // The settings are applied before loadUrl, so the first page load already uses them.
        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(false); // 不支持js
        ws.setAllowFileAccess(true);
        ws.setBuiltInZoomControls(false); // 不显示缩放按钮
        ws.setSupportZoom(false); // 不支持缩放
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 不放大也不缩小，WebView自适应网页大小
        ws.setDefaultTextEncodingName("utf-8");//设置编码格式
        // LOAD_DEFAULT uses cached content while it is still valid and fetches from the network
        // otherwise.
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式

        mWebView.loadUrl("http://api.vendor.example/v1/app/user-agreement?app-id=YOUR_APP_ID");
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

}
