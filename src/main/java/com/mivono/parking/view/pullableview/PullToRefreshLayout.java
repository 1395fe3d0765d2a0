/*
 * Wraps one content child and moves it with the finger: pulling down at the top reveals a refresh
 * bar, and pulling up at the bottom a load-more bar. dispatchTouchEvent keeps the pull distance in
 * offset, and setOffset moves the content and both bars together. Releasing past one bar height
 * enters REFRESHING or LOADING and calls the listener, which must be set; INIT returns only
 * through refreshFinish or loadmoreFinish.
 */
package com.mivono.parking.view.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A layout whose content child can be pulled down to refresh and up to load more. */
public class PullToRefreshLayout extends FrameLayout {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;
    private static final int DONE = 3;

    private final TextView headView;
    private final TextView loadView;
    private final int barHeight;
    private View content;
    private int state = INIT;
    private float lastY;
    private float offset;
    private OnRefreshListener mListener;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each bar is 50 dp tall, which is also how far a pull must reach to trigger it.
        barHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        headView = makeBar(context, Gravity.TOP);
        loadView = makeBar(context, Gravity.BOTTOM);
        headView.setTranslationY(-barHeight);
        loadView.setTranslationY(barHeight);
    }

    private TextView makeBar(Context context, int gravity) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, gravity));
        return tv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        // Both bars go in at index 0, below the content, so the content is drawn over them; the
        // content must be the only inflated child and is read before the bars are added.
        addView(headView, 0);
        addView(loadView, 0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The content moves half as far as the finger; lastY is updated even outside INIT,
                // so the first move after a refresh does not jump.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                if (state != INIT) {
                    break;
                }
                boolean wasPulled = offset != 0;
                // While a pull is shown, offset is clamped at 0, so dragging back ends the pull
                // without flipping into the other one; a new pull starts only where the content
                // can't scroll further in that direction.
                if (offset > 0 || (dy > 0 && !content.canScrollVertically(-1))) {
                    setOffset(Math.max(0, offset + dy));
                } else if (offset < 0 || (dy < 0 && !content.canScrollVertically(1))) {
                    setOffset(Math.min(0, offset + dy));
                }
                if (offset != 0) {
                    // On the first move that pulls, the children get a cancel and drop any press
                    // or scroll they began; later moves are kept from them.
                    if (!wasPulled) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state != INIT || offset == 0) {
                    break;
                }
                // With a 100 px bar (2x density), releasing at offset 120 pins the bar at 100 and
                // starts a refresh, while releasing at 60 slides it back to 0.
                if (offset >= barHeight) {
                    state = REFRESHING;
                    setOffset(barHeight);
                    headView.setText("正在刷新...");
                    mListener.onRefresh(this);
                } else if (offset <= -barHeight) {
                    state = LOADING;
                    setOffset(-barHeight);
                    loadView.setText("正在加载...");
                    mListener.onLoadMore(this);
                } else {
                    setOffset(0);
                }
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setOffset(float value) {
        offset = value;
        content.setTranslationY(value);
        headView.setTranslationY(value - barHeight);
        loadView.setTranslationY(value + barHeight);
        // Prompts change only in INIT, so the working and result texts stay while the bars move.
        if (state == INIT) {
            headView.setText(value >= barHeight ? "释放立即刷新" : "下拉刷新");
            loadView.setText(value <= -barHeight ? "释放立即加载" : "上拉加载更多");
        }
    }

    public void refreshFinish(int refreshResult) {
        // Any value other than SUCCEED shows the failure text.
        headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        finish();
    }

    public void loadmoreFinish(int refreshResult) {
        loadView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        finish();
    }

    private void finish() {
        // DONE ignores touches until the delayed reset, so the result text stays visible for 500
        // ms.
        state = DONE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                state = INIT;
                setOffset(0);
            }
        }, 500);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
