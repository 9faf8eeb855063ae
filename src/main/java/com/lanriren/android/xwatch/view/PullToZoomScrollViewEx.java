/*
 * Puts a vertical LinearLayout inside the ScrollView whose first child is a FrameLayout holding
 * the zoom view beneath the header view; content added later follows it. dispatchTouchEvent
 * watches for a downward drag while scrolled to the top, then takes over the gesture and sets the
 * container height from the drag. On release it animates back to the height the container had when
 * the pull began. The IPullToZoom methods report fixed settings and the stored views.
 */
package com.lanriren.android.xwatch.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A ScrollView of a header (zoom view behind the header view) over the content. Pulling down at
 * the top stretches the header, so the zoom view grows; letting go shrinks it back.
 */
public class PullToZoomScrollViewEx extends ScrollView implements IPullToZoom<ScrollView> {
    private final LinearLayout mContent;
    private final FrameLayout mHeaderContainer;
    private View mHeaderView, mZoomView;
    /**
     * Reset when a zoom starts, so the height change counts from that point rather than from the
     * first touch.
     */
    private float mDownY;
    /**
     * Container height when the pull began; the release animation returns to it.
     */
    private int mStartHeight;
    private boolean mZooming;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new FrameLayout(context);
        mContent.addView(mHeaderContainer);
        addView(mContent);
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        mHeaderContainer.addView(headerView);
    }

    public void setZoomView(View zoomView) {
        mZoomView = zoomView;
        // Index 0 puts the zoom view below the header view in drawing order, whichever setter runs
        // first.
        mHeaderContainer.addView(zoomView, 0);
    }

    public void setScrollContentView(View contentView) {
        mContent.addView(contentView);
    }

    /**
     * Sets the header's resting size; setHeaderHeight later changes only the height within these
     * params.
     */
    public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
        mHeaderContainer.setLayoutParams(params);
    }

    /**
     * Reuses the container's params and sets them back, which requests a new layout.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
        params.height = height;
        mHeaderContainer.setLayoutParams(params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Starts only at the top with the finger moved down past the touch slop; other
                // drags fall through to normal scrolling.
                if (!mZooming && getScrollY() == 0 && ev.getY() - mDownY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mZooming = true;
                    mStartHeight = mHeaderContainer.getHeight();
                    mDownY = ev.getY();
                    // A cancel stops the ScrollView's own drag, so it doesn't scroll while the
                    // header grows.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mZooming) {
                    // Grows by half the drag past the new mDownY and never below the start height,
                    // e.g. start 300, drag 80 px gives 340.
                    setHeaderHeight(mStartHeight + (int) Math.max(0, (ev.getY() - mDownY) / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mZooming) {
                    mZooming = false;
                    // Animates from the current height back to mStartHeight, setting the height
                    // each frame; mZooming is already false, so a new pull can start
                    // mid-animation.
                    ValueAnimator back = ValueAnimator.ofInt(mHeaderContainer.getHeight(), mStartHeight);
                    back.addUpdateListener(a -> setHeaderHeight((Integer) a.getAnimatedValue()));
                    back.start();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public ScrollView getPullRootView() {
        return this;
    }

    @Override
    public View getZoomView() {
        return mZoomView;
    }

    @Override
    public boolean isHideHeader() {
        return false;
    }

    @Override
    public boolean isParallax() {
        return false;
    }

    @Override
    public boolean isPullToZoomEnabled() {
        return true;
    }

    @Override
    public boolean isZooming() {
        return mZooming;
    }

    @Override
    public void handleStyledAttributes(TypedArray typedArray) {
    }
}
