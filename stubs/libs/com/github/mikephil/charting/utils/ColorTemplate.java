// Stands in for MPAndroidChart's ColorTemplate: a ready palette for bars.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /**
     * These colours differ from MPAndroidChart's VORDIPLOM_COLORS.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(120, 190, 230), Color.rgb(130, 205, 150), Color.rgb(245, 195, 100),
            Color.rgb(235, 135, 125), Color.rgb(175, 145, 220)
    };
}
