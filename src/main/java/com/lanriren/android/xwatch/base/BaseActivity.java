/*
 * Registers every subclass with AppManager when it is created, builds shared image-loading
 * options, then hands setup to three abstract steps. When the activity is destroyed it removes
 * itself from the stack again.
 */
package com.lanriren.android.xwatch.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.AppManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Base of the app's screens: onCreate runs initUI, initData and initListener in that order, and
 * clicks on views given this listener go to processClick.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // friend_head is shown while an image loads, for an empty URI and when loading fails;
        // loaded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.friend_head).showImageForEmptyUri(R.drawable.friend_head)
                .showImageOnFail(R.drawable.friend_head).cacheInMemory(true).cacheOnDisk(true).build();
        // initUI runs first so the views exist before initData fills them and before initListener
        // attaches handlers to them.
        initUI();
        initData();
        initListener();
    }

    public abstract void initUI();

    public abstract void initData();

    public abstract void initListener();

    protected abstract void processClick(View view);

    @Override
    public void onClick(View view) {
        processClick(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the stack so a later finishAllActivity does not call finish
        // on it again.
        AppManager.getAppManager().finishActivity(this);
    }
}
