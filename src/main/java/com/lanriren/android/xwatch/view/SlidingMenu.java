/*
 * Sizes its two panes during measure, then keeps the scroll at either 0, menu shown, or the menu
 * width, content shown. Releasing a drag snaps to the nearer of the two; openMenu, closeMenu and
 * toggle animate to the same positions and keep mOpen in step.
 */
package com.lanriren.android.xwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Side menu: holds one horizontal LinearLayout whose first child is the menu (4/5 of the width)
 * and whose second child is the content (full width). Closed, the content fills the screen.
 */
public class SlidingMenu extends HorizontalScrollView {
    /**
     * Recomputed on each measure; both snap positions depend on it.
     */
    private int mMenuWidth;
    private boolean mOpen;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup wrapper = (ViewGroup) getChildAt(0);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mMenuWidth = width * 4 / 5;
        // Widths go into the children's params before super.onMeasure so measurement uses them,
        // e.g. a 1000 px width gives an 800 px menu and 1000 px content; the wrapper needs both
        // children already added.
        wrapper.getChildAt(0).getLayoutParams().width = mMenuWidth;
        wrapper.getChildAt(1).getLayoutParams().width = width;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Only on a layout change: reapplies the open or closed scroll so it matches the newly
            // measured menu width.
            scrollTo(mOpen ? 0 : mMenuWidth, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // The snap point is half the menu width: with 800 px, scrollX below 400 opens.
            if (getScrollX() < mMenuWidth / 2) {
                openMenu();
            } else {
                closeMenu();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void openMenu() {
        smoothScrollTo(0, 0);
        mOpen = true;
    }

    public void closeMenu() {
        smoothScrollTo(mMenuWidth, 0);
        mOpen = false;
    }

    public void toggle() {
        if (mOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    public boolean isOpen() {
        return mOpen;
    }
}
