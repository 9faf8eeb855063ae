/*
 * Adds three touch behaviours to ListView, decided in dispatchTouchEvent once a move passes the
 * touch slop. A sideways drag on a row scrolls it to uncover its buttons, a downward drag at the
 * top grows the header, and an upward drag at the end calls onLoadMore. setAdapter wraps the app's
 * adapter so each row view is a Row holding the app's view plus buttons made by the menu creator,
 * so the creator needs setting before rows are built. The refreshing and loading flags stay set
 * until the caller invokes stopRefresh or stopLoadMore.
 */
package com.lanriren.android.xwatch.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanriren.android.xwatch.view.swipemenulistview.SwipeMenu;
import com.lanriren.android.xwatch.view.swipemenulistview.SwipeMenuCreator;
import com.lanriren.android.xwatch.view.swipemenulistview.SwipeMenuItem;

/**
 * A ListView with a pull-down refresh header (its first header) and rows that reveal their
 * SwipeMenu when swiped left. Menu clicks report the row's position in the app's adapter.
 */
public class PullToRefreshSwipeMenuListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * NONE until a move passes the slop; then SWIPE or PULL holds for the rest of the gesture.
     */
    private static final int NONE = 0, SWIPE = 1, PULL = 2;
    private final TextView mHeader;
    /**
     * mRefreshHeight is 60 dp in pixels, the header height at which a release starts a refresh;
     * mSlop is the platform touch slop.
     */
    private final int mRefreshHeight, mSlop;
    /**
     * While empty, the header shows no last-update line.
     */
    private String mTime = "";
    private boolean mPullRefresh, mPullLoad, mRefreshing, mLoading;
    private IXListViewListener mListener;
    private SwipeMenuCreator mCreator;
    private OnMenuItemClickListener mMenuListener;
    /**
     * mTouchRow is the row under the gesture's down point; mOpenRow is the single row left open,
     * closed when a gesture starts on any other row.
     */
    private Row mTouchRow, mOpenRow;
    private float mDownX, mDownY;
    /**
     * mStartScroll is the touched row's scroll at down, so a swipe can carry on from an already
     * open row.
     */
    private int mStartScroll, mMode;

    public PullToRefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        // The header starts collapsed at zero height.
        setHeaderHeight(0);
        LinearLayout box = new LinearLayout(context);
        box.addView(mHeader);
        // Added as a non-selectable header, so it takes list position 0 ahead of the app's rows.
        addHeaderView(box, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuListener = listener;
    }

    public void setRefreshTime(String time) {
        mTime = time;
    }

    /**
     * Collapses the header and clears mRefreshing, which allows the next pull; call it once the
     * onRefresh work ends.
     */
    public void stopRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    /**
     * Only clears the flag; until this call no further onLoadMore fires.
     */
    public void stopLoadMore() {
        mLoading = false;
    }

    private void setHeaderHeight(int height) {
        mHeader.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        // Refreshing wins; otherwise the height against mRefreshHeight shows whether a release
        // would refresh.
        String state = mRefreshing ? "Refreshing..." : height >= mRefreshHeight ? "Release to refresh" : "Pull to refresh";
        mHeader.setText(mTime.isEmpty() ? state : state + "\nLast update: " + mTime);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // The wrapper forwards counts, items and ids to the app's adapter and relays its change
        // notices, so notifying the app's adapter still refreshes the list.
        super.setAdapter(new BaseAdapter() {
            {
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast relies on this getView returning only Rows, so any view ListView
                // recycles back into it is one.
                Row row = (Row) convertView;
                View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
                // The Row is reused only if the app's adapter reused its own child; a new content
                // view gets a fresh Row with freshly built buttons.
                if (row == null || row.getChildAt(0) != content) {
                    row = new Row(content);
                }
                // position is reset on each bind so a click reports the current item; scrollTo(0,
                // 0) closes a menu left open on a recycled row.
                row.position = position;
                row.scrollTo(0, 0);
                return row;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mMode = NONE;
                // Subtracting the first visible position turns the absolute position into a child
                // index. An invalid position gives an out-of-range index, for which getChildAt
                // returns null, and the header's LinearLayout is not a Row, so both leave
                // mTouchRow null.
                View v = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                mTouchRow = v instanceof Row ? (Row) v : null;
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    mOpenRow.scrollTo(0, 0);
                    mOpenRow = null;
                }
                mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
                if (mMode == NONE) {
                    // Tried in order: swipe (mostly sideways, on a row), pull (mostly down, at the
                    // top, not refreshing), then load more (dragging up with the last item
                    // visible).
                    if (mTouchRow != null && Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(dy)) {
                        mMode = SWIPE;
                    } else if (mPullRefresh && !mRefreshing && dy > mSlop && dy > Math.abs(dx) && getFirstVisiblePosition() == 0) {
                        mMode = PULL;
                    } else if (mPullLoad && !mLoading && -dy > mSlop && getLastVisiblePosition() == getCount() - 1) {
                        // Load more does not take over the gesture: mMode stays NONE, the list
                        // keeps scrolling, and mLoading blocks repeats until stopLoadMore.
                        mLoading = true;
                        mListener.onLoadMore();
                    }
                    if (mMode != NONE) {
                        // A cancel sent through ListView ends its own scroll, press and click
                        // handling once this view takes the gesture; the obtained copy is recycled
                        // afterwards.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mMode == SWIPE) {
                    // The row follows the finger leftward from its start scroll, clamped to
                    // 0..menuWidth, e.g. start 0, menuWidth 240, dx -100 gives scrollX 100.
                    mTouchRow.scrollTo(Math.max(0, Math.min(mTouchRow.menuWidth, mStartScroll - (int) dx)), 0);
                    return true;
                }
                if (mMode == PULL) {
                    // The header grows at half the finger distance; at density 2 the 120 px
                    // threshold needs a 240 px drag.
                    setHeaderHeight((int) Math.max(0, dy / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMode == SWIPE) {
                    // Snaps open past half the menu width: with menuWidth 240, scrollX 130 opens
                    // and 110 closes.
                    boolean open = mTouchRow.getScrollX() > mTouchRow.menuWidth / 2;
                    mTouchRow.scrollTo(open ? mTouchRow.menuWidth : 0, 0);
                    mOpenRow = open ? mTouchRow : null;
                    mMode = NONE;
                    return true;
                }
                if (mMode == PULL) {
                    // Refreshes only if the header reached mRefreshHeight; it then holds that
                    // height until stopRefresh.
                    mRefreshing = mHeader.getLayoutParams().height >= mRefreshHeight;
                    setHeaderHeight(mRefreshing ? mRefreshHeight : 0);
                    if (mRefreshing) {
                        mListener.onRefresh();
                    }
                    mMode = NONE;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A row: the app's view at full width, then the menu buttons past its right edge. */
    private class Row extends LinearLayout {
        /**
         * Each Row fills its own SwipeMenu through the creator, so buttons are built once per Row,
         * not once per bind.
         */
        final SwipeMenu menu = new SwipeMenu();
        /**
         * menuWidth is the sum of the button widths and the furthest the row scrolls; position is
         * set by the adapter on each bind.
         */
        int menuWidth, position;

        Row(View content) {
            super(PullToRefreshSwipeMenuListView.this.getContext());
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mCreator.create(menu);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextSize(item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                button.setBackground(item.getBackground());
                final int index = i;
                // A click closes the row, then reports the Row's current position and this
                // button's index in the menu.
                button.setOnClickListener(b -> {
                    scrollTo(0, 0);
                    mMenuListener.onMenuItemClick(position, menu, index);
                });
                addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
        }
    }
}
