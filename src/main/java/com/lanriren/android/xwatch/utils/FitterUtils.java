/*
 * Scales a design-pixel length to this screen: 360 on a 1080-pixel-wide screen gives 540.
 */
package com.lanriren.android.xwatch.utils;

import android.content.res.Resources;

public class FitterUtils {

    //设计稿宽720px，按屏幕实际宽度换算
    public static float getRealWidth(int px) {
        return px * Resources.getSystem().getDisplayMetrics().widthPixels / 720f;
    }
}
