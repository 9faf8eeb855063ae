/*
 * A HorizontalScrollView with just the two standard constructors, so layout XML can use it.
 */
package com.lanriren.android.xwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyScrollview extends HorizontalScrollView {

    public MyScrollview(Context context) {
        super(context);
    }

    public MyScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
