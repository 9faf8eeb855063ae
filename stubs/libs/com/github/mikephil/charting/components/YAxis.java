// Stands in for MPAndroidChart's YAxis: value range, labels and grid lines of the chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private int labelCount = 6;
    /**
     * Stays at 100 until it is set, whereas YAxis scales to the data.
     */
    private float max = 100f;
    private float min;
    private boolean startAtZero = true;

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setAxisMaxValue(float max) {
        this.max = max;
    }

    public float getAxisMaximum() {
        return max;
    }

    public void setAxisMinValue(float min) {
        this.min = min;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public float getAxisMinimum() {
        return startAtZero ? 0f : min;
    }

    // the stand-in draws no limit lines
    public void setDrawLimitLinesBehindData(boolean behind) {
    }
}
