/*
 * Wraps the caller's adapter so that every row comes back inside a SwipeMenuLayout, then splits
 * touch handling in two. A press records where it landed and which row it hit. A move that travels
 * beyond the touch slop, and more horizontally than vertically, turns the gesture into a swipe
 * that scrolls that row. On release the row snaps fully open or fully shut depending on whether it
 * passed half its menu width. At most one row stays open, and a press on any other row closes it;
 * a menu button click reaches the listener set through setOnMenuItemClickListener.
 */
package com.mivono.parking.view.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A ListView whose rows reveal a menu of buttons when swiped to the left. */
public class SwipeMenuListView extends ListView {
    private final int touchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private SwipeMenuLayout touchView;
    /**
     * The row left open by the last swipe, or null.
     */
    private SwipeMenuLayout openView;
    private float downX;
    private float downY;
    /**
     * The row's scrollX at the press, so a swipe on an already open row continues from its open
     * offset instead of jumping back to 0.
     */
    private int startScroll;
    /**
     * True from the move that crosses the slop until up or cancel; while it is set, onTouchEvent
     * moves the row itself instead of passing the move to the ListView.
     */
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Slop in px, scaled for the display; shorter moves never start a swipe.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter set here is wrapped, so rows always come back as SwipeMenuLayout, and
        // setMenuCreator must be called before any row is built.
        super.setAdapter(new MenuAdapter(adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The layout has already closed itself before calling here, so no row is left open; a
        // listener must have been set before any button can be clicked, since it is dereferenced.
        openView = null;
        mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            // pointToPosition gives an adapter position, and subtracting the first visible
            // position turns it into a child index. A press that misses every row yields
            // INVALID_POSITION (-1), so the index is negative, getChildAt returns null and
            // touchView stays null; rows that aren't SwipeMenuLayout also leave it null.
            View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touchView = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
            // A press on the open row itself leaves that row open so the swipe can continue from
            // its scroll, while a press anywhere else closes it.
            if (openView != null && openView != touchView) {
                openView.close();
                openView = null;
            }
            // A press with no row under it records 0, and startSwipe then refuses to swipe.
            startScroll = touchView == null ? 0 : touchView.getScrollX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            // Returning true takes the rest of the gesture away from the touched child, so the
            // row's own views stop receiving it.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // All three conditions are needed: with a slop of 16, dx -30 and dy 10 start a swipe, dx
        // -30 and dy 40 do not, and neither does any move once touchView is null.
        if (touchView != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
        }
        // Once set, the flag stays true for the rest of the gesture, whatever the later moves are.
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Catches a swipe that begins after the ListView has already taken the gesture, when there
        // is no child left to intercept from.
        if (!swiping && ev.getAction() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            // The ListView gets a copy of the event as a cancel, so it drops its own press or
            // scroll state before this view takes over the moves.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left increases the scroll: on a closed row, a press at x 300
                // moved to x 220 swipes to 80, which swipeTo then clamps to the menu width.
                touchView.swipeTo(startScroll + (int) (downX - ev.getX()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                // Half the menu width decides the outcome: a 180 px menu snaps open past 90 px of
                // scroll and shuts at 90 or less.
                if (touchView.getScrollX() > touchView.getMenuWidth() / 2) {
                    touchView.swipeTo(touchView.getMenuWidth());
                    openView = touchView;
                } else {
                    touchView.close();
                    openView = null;
                }
                break;
        }
        return true;
    }

    /**
     * Receives the row's adapter position, that row's menu and the index of the button, in the
     * order the creator added the items.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Passes everything through to the wrapped adapter except getView, so counts, ids, view types
     * and observers all stay the caller's.
     */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            if (convertView == null) {
                // A new layout gets a fresh menu built for this position's view type. ListView
                // only hands back convertViews of the same view type, so a reused layout's menu
                // still fits.
                SwipeMenu menu = new SwipeMenu(getItemViewType(position));
                mMenuCreator.create(menu);
                layout = new SwipeMenuLayout(getContext(), menu, SwipeMenuListView.this);
                layout.setContentView(mAdapter.getView(position, null, parent));
            } else {
                layout = (SwipeMenuLayout) convertView;
                // Closed on reuse, so a recycled row never appears already open.
                layout.close();
                // The wrapped adapter gets back its own earlier row view as convertView, never the
                // SwipeMenuLayout around it.
                layout.setContentView(mAdapter.getView(position, layout.getContentView(), parent));
            }
            // Set on every bind, so a button click reports the row's current position rather than
            // the one the layout was first built for.
            layout.setPosition(position);
            return layout;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
