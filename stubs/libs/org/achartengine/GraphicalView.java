// Stands in for achartengine's GraphicalView: a View that draws the chart it is given.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class GraphicalView extends View {

    /**
     * achartengine's real view takes an AbstractChart instead; this stub needs only a draw
     * callback.
     */
    public interface Chart {
        void draw(Canvas canvas, int width, int height, Paint paint);
    }

    private final Chart chart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, Chart chart) {
        super(context);
        this.chart = chart;
        setMinimumHeight((int) (160 * getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        chart.draw(canvas, getWidth(), getHeight(), paint);
    }
}
