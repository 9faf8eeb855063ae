package com.lanriren.android.xwatch.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner shown while a request runs. Dialog.dismiss already posts to the main looper when
 * called from a network thread.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        // The whole content is one spinner; the theme passed in decides the window's look.
        setContentView(new ProgressBar(context));
    }
}
