// Stands in for MPAndroidChart's BarChart: a View that draws the bars of its BarData with Canvas.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {

    private static final int TEXT_COLOR = 0xff888888;
    private final XAxis xAxis = new XAxis();
    private final YAxis left = new YAxis();
    /**
     * The right axis is never drawn in this stub, while MPAndroidChart draws both y axes by
     * default.
     */
    private final YAxis right = new YAxis();
    /**
     * The legend is kept only for its settings and never drawn in this stub, unlike
     * MPAndroidChart, which draws a legend by default.
     */
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] phase = {1f, 1f};
    private BarData data;
    private String description = "";

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return left;
    }

    public YAxis getAxisRight() {
        return right;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    /** Bars are revealed left to right over durationX and grow over durationY. */
    public void animateXY(int durationX, int durationY) {
        animate(0, durationX);
        animate(1, durationY);
    }

    private void animate(final int i, int duration) {
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(duration);
        a.addUpdateListener(v -> {
            phase[i] = (Float) v.getAnimatedValue();
            invalidate();
        });
        a.start();
    }

    @Override
    protected void onDraw(Canvas c) {
        // With no data this stub leaves the view blank, whereas MPAndroidChart draws its no-data
        // text instead.
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        float d = getResources().getDisplayMetrics().density;
        float th = paint.getTextSize();
        float min = left.getAxisMinimum();
        // The value range comes only from the left axis settings, 0 to 100 unless set, not from
        // the data as in MPAndroidChart, so larger values are cut off at the top by the clamp
        // below.
        float range = Math.max(left.getAxisMaximum() - min, 1f);
        float l = getPaddingLeft() + (left.isEnabled() ? paint.measureText(label(min + range)) + 4 * d : 0);
        float r = getWidth() - getPaddingRight();
        float t = getPaddingTop() + th;
        float b = getHeight() - getPaddingBottom() - (xAxis.isEnabled() ? th + 4 * d : 0);
        float h = b - t;
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; left.isEnabled() && i < left.getLabelCount(); i++) {
            float v = min + range * i / Math.max(left.getLabelCount() - 1, 1);
            float y = b - h * (v - min) / range;
            paint.setColor(left.getGridColor());
            c.drawLine(l, y, r, y, paint);
            paint.setColor(TEXT_COLOR);
            c.drawText(label(v), l - 2 * d, y + th / 3, paint);
        }
        int n = data.getXVals().size();
        int sets = data.getDataSets().size();
        float slot = (r - l) / n;
        float bw = slot * 0.8f / sets;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets; s++) {
            BarDataSet set = data.getDataSets().get(s);
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry e = set.getEntries().get(i);
                if (e.getXIndex() >= n * phase[0]) {
                    continue;
                }
                float v = Math.max(0f, Math.min(e.getVal(), min + range) - min);
                float x = l + slot * e.getXIndex() + slot * 0.1f + bw * s;
                float y = b - h * v / range * phase[1];
                paint.setColor(set.getColor(i));
                c.drawRect(x, y, x + bw, b, paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(TEXT_COLOR);
                    c.drawText(label(e.getVal()), x + bw / 2, y - 2 * d, paint);
                }
            }
        }
        if (xAxis.isEnabled()) {
            for (int i = 0; i < n; i += xAxis.getLabelsToSkip() + 1) {
                float x = l + slot * i + slot / 2;
                if (xAxis.isDrawGridLines()) {
                    paint.setColor(xAxis.getGridColor());
                    c.drawLine(x, t, x, b, paint);
                }
                paint.setColor(TEXT_COLOR);
                c.drawText(data.getXVals().get(i), x, b + th + 2 * d, paint);
            }
            paint.setColor(xAxis.getAxisLineColor());
            c.drawLine(l, b, r, b, paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(TEXT_COLOR);
        c.drawText(description, r, th, paint);
    }

    private static String label(float v) {
        return String.valueOf(Math.round(v));
    }
}
