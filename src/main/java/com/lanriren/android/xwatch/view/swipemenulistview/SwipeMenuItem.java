/*
 * Plain holder for one button's settings, read when a list row builds its buttons; unset ints stay
 * 0 and unset title and background stay null.
 */
package com.lanriren.android.xwatch.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: title (size in sp, colour), background and width in pixels.
 */
public class SwipeMenuItem {
    private String mTitle;
    /**
     * mWidth is the button's width in pixels and also adds to the row's menuWidth, so it sets how
     * far that row scrolls open.
     */
    private int mTitleSize, mTitleColor, mWidth;
    private Drawable mBackground;

    public SwipeMenuItem(Context context) {
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }
}
