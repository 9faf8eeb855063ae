// Stands in for MPAndroidChart's BarDataSet: a row of bars and their colours.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> entries;
    private int[] colors = {0xff8cc8e6};
    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        // The label argument is ignored in this stub; MPAndroidChart keeps it as the set's label
        // for the legend.
        this.entries = entries;
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public void setDrawValues(boolean draw) {
        drawValues = draw;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
