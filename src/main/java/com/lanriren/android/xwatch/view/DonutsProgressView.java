/*
 * Draws a ring centred in the view: a faint full circle as the track, then an arc in the view's
 * own colour over it. setProgress stores the sweep and invalidates, so the ring redraws. The
 * package-private constructor lets a caller choose colour and inset.
 */
package com.lanriren.android.xwatch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc, from the top clockwise, covers progress degrees (0-360).
 */
public class DonutsProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mColor;
    /**
     * Fraction of the square's side added to the padding on every edge; 0.1 pulls the ring in by a
     * tenth.
     */
    private final float mInset;
    private int mProgress;

    public DonutsProgressView(Context context) {
        this(context, null);
    }

    public DonutsProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0xFF3CB4E6, 0f);
    }

    DonutsProgressView(Context context, AttributeSet attrs, int color, float inset) {
        super(context, attrs);
        mColor = color;
        mInset = inset;
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring fits the smaller side and is centred along the longer one, e.g. 200x160 gives
        // left 20, top 0.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 16;
        // Half the stroke keeps the centred stroke inside the square, e.g. size 160 gives stroke
        // 10, pad 5 with inset 0, or 21 with inset 0.1.
        float pad = stroke / 2 + size * mInset;
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        mRect.set(left + pad, top + pad, left + size - pad, top + size - pad);
        mPaint.setStrokeWidth(stroke);
        // The track is drawn first so the arc paints over it; mPaint is shared, so its colour is
        // set before each draw.
        mPaint.setColor(0x40808080);
        canvas.drawOval(mRect, mPaint);
        mPaint.setColor(mColor);
        canvas.drawArc(mRect, -90, mProgress, false, mPaint);
    }
}
