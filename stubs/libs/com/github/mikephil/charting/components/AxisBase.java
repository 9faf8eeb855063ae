// Stands in for MPAndroidChart's AxisBase: what both axes share.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    /**
     * Light grey by default here; MPAndroidChart's AxisBase defaults to Color.GRAY.
     */
    int gridColor = 0xffdddddd;

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }
}
