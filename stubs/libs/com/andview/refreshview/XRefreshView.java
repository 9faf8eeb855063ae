// Stands in for XRefreshView: a container whose child can be pulled down (refresh) or up (load more).
package com.andview.refreshview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class XRefreshView extends FrameLayout {

    public interface XRefreshViewListener {
        void onRefresh();

        void onLoadMore(boolean isPull);

        void onRelease(float direction);

        void onHeaderMove(double headerMovePercent, int offsetY);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private final int pullHeight = (int) (64 * getResources().getDisplayMetrics().density);
    private XRefreshViewListener listener;
    private boolean pullLoadEnable;
    private boolean autoRefresh;
    private boolean autoLoadMore;
    private boolean refreshing;
    private float downY;
    private float offset;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(pullHeight / 16f);
        paint.setColor(0xff3fa9f5);
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /** Refreshes once when shown. */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /** Loads more on any push up at the child's end, not only on a full pull. */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void stopRefresh() {
        refreshing = false;
        move(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoRefresh && listener != null) {
            refreshing = true;
            move(pullHeight);
            listener.onRefresh();
        }
    }

    private View child() {
        return getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            return false;
        }
        float dy = e.getY() - downY;
        return e.getAction() == MotionEvent.ACTION_MOVE && !refreshing
                && (dy > slop && !child().canScrollVertically(-1)
                || dy < -slop && pullLoadEnable && !child().canScrollVertically(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float dy = (e.getY() - downY) / 2;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (refreshing || dy < 0 && !pullLoadEnable) {
                    return true;
                }
                move(dy);
                if (dy > 0 && listener != null) {
                    listener.onHeaderMove(Math.min(dy / pullHeight, 1.0), (int) dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    release(offset);
                }
                return true;
        }
        return true;
    }

    private void release(float pulled) {
        if (listener != null) {
            listener.onRelease(pulled);
        }
        if (pulled >= pullHeight && listener != null) {
            refreshing = true;
            move(pullHeight);
            listener.onRefresh();
            return;
        }
        move(0);
        if (pulled <= -(autoLoadMore ? slop : pullHeight) && listener != null) {
            listener.onLoadMore(true);
        }
    }

    private void move(float y) {
        offset = y;
        child().setTranslationY(y);
        invalidate();
    }

    /**
     * The pull shows only as this arc drawn over the child in this stub, unlike XRefreshView,
     * which brings in a header view with status text.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset > 0) {
            float r = pullHeight / 4f;
            RectF oval = new RectF(getWidth() / 2f - r, offset / 2 - r, getWidth() / 2f + r, offset / 2 + r);
            canvas.drawArc(oval, -90, refreshing ? 300 : 360 * Math.min(offset / pullHeight, 1f), false, paint);
        }
    }
}
