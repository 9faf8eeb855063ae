/*
 * Shows a looping list of strings, with rows shrinking and fading as they move away from the
 * middle. mSelected indexes the centred row and mOffset holds the drag shift within one row.
 * onTouchEvent turns drag distance into index steps, onDraw renders from both fields, and lifting
 * the finger resets the offset and calls the listener.
 */
package com.lanriren.android.xwatch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts, five rows high, that wraps around; dragging moves it and lifting the finger
 * reports the text in the middle.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mData = new ArrayList<>();
    private int mSelected;
    /**
     * mOffset stays within about half a row of zero after each move; mLastY is the previous
     * event's y, so each move adds only its own delta.
     */
    private float mOffset, mLastY;
    private onSelectListener mListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        mData = data;
        mSelected = 0;
        invalidate();
    }

    public void setSelected(String text) {
        mSelected = mData.indexOf(text);
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData.isEmpty()) {
            return;
        }
        float itemH = getHeight() / 5f, center = getHeight() / 2f;
        int n = mData.size();
        // Seven rows are drawn: the five visible ones plus one beyond each edge, so a row sliding
        // in during a drag is already painted.
        for (int k = -3; k <= 3; k++) {
            float y = center + k * itemH + mOffset;
            // scale is 1 at the centre and falls linearly to 0 at the edges, e.g. height 500: row
            // k=1 at offset 0 sits at 350, scale 0.6, text size 58, alpha 177.
            float scale = Math.max(0f, 1 - Math.abs(y - center) / center);
            mPaint.setTextSize(itemH * (0.4f + 0.3f * scale));
            mPaint.setColor(Color.argb((int) (60 + 195 * scale), 0x33, 0x33, 0x33));
            // The double modulo keeps the index non-negative, e.g. selected 0, k -2, n 5 gives (-2
            // % 5 + 5) % 5 = 3.
            String text = mData.get(((mSelected + k) % n + n) % n);
            // Shifting by half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(text, getWidth() / 2f, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemH = getHeight() / 5f;
        int n = mData.size();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                // Dragging down past half a row brings the previous item to the middle and takes a
                // row off the offset, e.g. offset 60 with itemH 100 becomes selected - 1, offset
                // -40.
                while (mOffset > itemH / 2) {
                    mSelected = (mSelected - 1 + n) % n;
                    mOffset -= itemH;
                }
                while (mOffset < -itemH / 2) {
                    mSelected = (mSelected + 1) % n;
                    mOffset += itemH;
                }
                break;
            case MotionEvent.ACTION_UP:
                mOffset = 0;
                mListener.onSelect(mData.get(mSelected));
                break;
        }
        // Stored for every action, DOWN included, so the first MOVE measures from the touch point.
        mLastY = event.getY();
        invalidate();
        return true;
    }
}
