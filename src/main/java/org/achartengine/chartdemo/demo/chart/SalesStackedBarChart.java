/*
 * Builds two GraphicalView charts whose lambdas paint straight onto the canvas. The day chart
 * spreads one bar per entry across the width, with height and colour set by state and the start
 * and end labels underneath. The period chart stacks three parts per day, scaled to the largest
 * day total or one hour, whichever is greater, with day labels and the scale in hours.
 */
package org.achartengine.chartdemo.demo.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.lanriren.android.xwatch.R;

import org.achartengine.GraphicalView;

import java.util.List;

/**
 * Builds the sleep charts: a night's quarters coloured by state, and stacked deep, light and
 * awake bars per day of a week or month.
 */
public class SalesStackedBarChart {

    /**
     * Index k colours part k: deep, light, awake, which is state - 1 in the day chart.
     */
    private static final int[] COLORS = {Color.rgb(70, 50, 160), Color.rgb(150, 130, 230), Color.rgb(250, 170, 70)};
    private static final int TEXT_COLOR = Color.GRAY;
    private static final int[] WEEK = {R.string.mon, R.string.tue, R.string.wed, R.string.thu,
            R.string.fri, R.string.sat, R.string.sun};

    /** states holds one value per quarter: 1 deep, 2 light, 3 awake; deep bars are the tallest. */
    public GraphicalView getMyDaySleepGraphicalView(Context context, String start, String end, double[] states) {
        final float density = context.getResources().getDisplayMetrics().density;
        return new GraphicalView(context, (canvas, width, height, paint) -> {
            paint.setTextSize(12 * density);
            // baseY leaves room below the bars for one line of text plus 6 dp.
            float baseY = height - paint.getTextSize() - 6 * density;
            // Max with 1 keeps the slot finite when the array is empty.
            float slot = (float) width / Math.max(states.length, 1);
            for (int i = 0; i < states.length; i++) {
                int state = (int) states[i];
                paint.setColor(COLORS[state - 1]);
                // Height is baseY * (4 - state) / 3, so state 1 reaches the top, 2 two thirds and
                // 3 one third; the extra pixel overlaps neighbours so no gaps show.
                canvas.drawRect(i * slot, baseY - baseY * (4 - state) / 3, (i + 1) * slot + 1, baseY, paint);
            }
            paint.setColor(TEXT_COLOR);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(start, 0, height - 2 * density, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(end, width, height - 2 * density, paint);
        });
    }

    /** data holds the deep, light and awake seconds per day, in that order. */
    public GraphicalView getMyGraphicalView(Context context, List<double[]> data) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Only the first three arrays are read, as deep, light and awake.
        final double[][] parts = {data.get(0), data.get(1), data.get(2)};
        final int n = parts[0].length;
        String[] labels = new String[n];
        for (int i = 0; i < n; i++) {
            // Seven days get weekday names; otherwise every fifth day is numbered from 1 (1, 6,
            // 11) and the rest stay blank.
            labels[i] = n == 7 ? context.getString(WEEK[i]) : (i % 5 == 0 ? String.valueOf(i + 1) : "");
        }
        final String hour = context.getString(R.string.hour).trim();
        return new GraphicalView(context, (canvas, width, height, paint) -> {
            paint.setTextSize(12 * density);
            // Starting at 3600 makes one hour the smallest full scale, e.g. a largest total of
            // 28800 gives max 28800 and the label 8.0.
            double max = 3600;
            for (int i = 0; i < n; i++) {
                max = Math.max(max, parts[0][i] + parts[1][i] + parts[2][i]);
            }
            float topY = paint.getTextSize() + 2 * density;
            float baseY = height - paint.getTextSize() - 6 * density;
            float slot = (float) width / Math.max(n, 1);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < n; i++) {
                float y = baseY;
                for (int k = 0; k < 3; k++) {
                    // Each part stacks on the one below: its height is its share of max times the
                    // drawable span, and y moves up to its top.
                    float top = y - (float) ((baseY - topY) * parts[k][i] / max);
                    paint.setColor(COLORS[k]);
                    // Bars leave 15% of the slot empty on each side.
                    canvas.drawRect(i * slot + slot * 0.15f, top, (i + 1) * slot - slot * 0.15f, y, paint);
                    y = top;
                }
                paint.setColor(TEXT_COLOR);
                canvas.drawText(labels[i], i * slot + slot / 2, height - 2 * density, paint);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            // The scale label, top left, is max in hours to one decimal plus the trimmed hour
            // string.
            canvas.drawText(String.format("%.1f", max / 3600) + hour, 0, paint.getTextSize(), paint);
        });
    }
}
