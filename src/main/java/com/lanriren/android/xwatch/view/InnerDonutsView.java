package com.lanriren.android.xwatch.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The inner ring: drawn inset inside its bounds, so it can lie over a DonutsProgressView.
 */
public class InnerDonutsView extends DonutsProgressView {

    public InnerDonutsView(Context context) {
        this(context, null);
    }

    public InnerDonutsView(Context context, AttributeSet attrs) {
        // An inset of a tenth of the side exceeds the 1/16 stroke, so this ring sits clear inside
        // the outer ring.
        super(context, attrs, 0xFFFFAD24, 0.1f);
    }
}
