// Stands in for MPAndroidChart's XAxis: the label row and axis line under the bars.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    private boolean drawGridLines = true;
    private int axisLineColor = 0xff888888;
    /**
     * A default of 0 draws every label; MPAndroidChart's XAxis works out a skip itself unless one
     * is set.
     */
    private int labelsToSkip;

    // only BOTTOM exists: labels are drawn below the bars
    public void setPosition(XAxisPosition position) {
    }

    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    public boolean isDrawGridLines() {
        return drawGridLines;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setLabelsToSkip(int count) {
        labelsToSkip = count;
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }
}
