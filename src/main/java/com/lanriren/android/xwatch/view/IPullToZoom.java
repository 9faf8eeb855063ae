/*
 * Defines what a pull-to-zoom view exposes: its root view of type T, header and zoom views, state
 * flags, and styled-attribute setup.
 */
package com.lanriren.android.xwatch.view;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

    View getHeaderView();

    T getPullRootView();

    View getZoomView();

    boolean isHideHeader();

    boolean isParallax();

    boolean isPullToZoomEnabled();

    boolean isZooming();

    void handleStyledAttributes(TypedArray typedArray);

}
