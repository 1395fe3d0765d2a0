/*
 * Adds a text header and footer to a ListView, and hides each with a negative top padding equal to
 * its measured height. onTouchEvent turns a downward drag at the top into header padding and moves
 * through PULL_DOWN, RELEASE and REFRESHING. onScrollStateChanged opens the footer when the last
 * row is reached. Each phase calls OnRefreshListener once and stays open until the owner calls
 * hideHeaderView or hideFooterView. The listener must be set before the user can pull or reach the
 * end.
 */
package com.mivono.parking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivono.parking.listener.OnRefreshListener;

/** A ListView with a pull-down refresh header and a load-more footer. */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private static final int PULL_DOWN = 0;
    private static final int RELEASE = 1;
    private static final int REFRESHING = 2;

    private final LinearLayout headerView;
    private final LinearLayout footerView;
    private final TextView tvHeader;
    private final int headerHeight;
    private final int footerHeight;
    private int state = PULL_DOWN;
    /**
     * -1 means no ACTION_DOWN has been seen, so the first move becomes the start point.
     */
    private float downY = -1;
    /**
     * Set while a drag is pulling the header, so that lifting the finger is turned into a cancel.
     */
    private boolean pulling;
    private boolean loadingMore;
    private OnRefreshListener mOnRefreshListener;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tvHeader = makeText(context, "下拉刷新");
        headerView = wrap(context, tvHeader);
        // wrap measures with 0, 0, which is UNSPECIFIED for both sides, so this is the header's
        // natural height, known before layout.
        headerHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -headerHeight, 0, 0);
        addHeaderView(headerView, null, false);
        footerView = wrap(context, makeText(context, "正在加载..."));
        footerHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerHeight, 0, 0);
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    private TextView makeText(Context context, String text) {
        int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }

    private LinearLayout wrap(Context context, View child) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(child);
        layout.measure(0, 0);
        return layout;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY == -1) {
                    downY = ev.getY();
                }
                int dy = (int) (ev.getY() - downY);
                // A pull starts only at the top of the list, outside a refresh, and while the
                // finger is below its start point; every other move goes to the list as scrolling.
                if (state != REFRESHING && getFirstVisiblePosition() == 0 && dy > 0) {
                    pulling = true;
                    // The header follows half the finger distance: with a 90 px header, a 120 px
                    // drag gives padding -30 (PULL_DOWN), and from 180 px on the padding is at
                    // least 0 and the state becomes RELEASE.
                    int paddingTop = -headerHeight + dy / 2;
                    headerView.setPadding(0, paddingTop, 0, 0);
                    state = paddingTop >= 0 ? RELEASE : PULL_DOWN;
                    tvHeader.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                // A release past the threshold pins the header fully open and fires the refresh, a
                // short pull snaps it shut, and a refresh in progress is left alone.
                if (state == RELEASE) {
                    state = REFRESHING;
                    headerView.setPadding(0, 0, 0, 0);
                    tvHeader.setText("正在刷新...");
                    mOnRefreshListener.onDownPullRefresh();
                } else if (state == PULL_DOWN) {
                    headerView.setPadding(0, -headerHeight, 0, 0);
                }
                if (pulling) {
                    pulling = false;
                    // The list saw none of the pulling moves, so it gets a cancel instead of the
                    // up, which it would otherwise take as a tap on the row under the finger.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && getLastVisiblePosition() == getCount() - 1 && !loadingMore) {
            loadingMore = true;
            footerView.setPadding(0, 0, 0, 0);
            setSelection(getCount());
            mOnRefreshListener.onLoadingMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void hideHeaderView() {
        headerView.setPadding(0, -headerHeight, 0, 0);
        tvHeader.setText("下拉刷新");
        state = PULL_DOWN;
    }

    public void hideFooterView() {
        footerView.setPadding(0, -footerHeight, 0, 0);
        loadingMore = false;
    }
}
