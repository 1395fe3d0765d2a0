/*
 * Wraps one adapter row so that the row fills the layout's width and the menu buttons sit just
 * past its right edge, off screen. Revealing the menu scrolls the whole layout's content left
 * instead of moving children, so swipeTo and close only change scrollX. The buttons are built
 * once, in the constructor, while setContentView and setPosition run again each time the list
 * reuses the layout for another row. A button click closes the row first, then reports the row
 * position, the menu and the button index to the list.
 */
package com.mivono.parking.view.swipemenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** A row of a SwipeMenuListView: the adapter's row, with its menu laid out to its right. */
public class SwipeMenuLayout extends ViewGroup {
    private final SwipeMenu mMenu;
    private final LinearLayout mMenuView;
    private View mContentView;
    private int mPosition;
    /**
     * Sum of the item widths in px, which is also the farthest the row can scroll.
     */
    private int mMenuWidth;

    public SwipeMenuLayout(Context context, SwipeMenu menu, final SwipeMenuListView listView) {
        super(context);
        mMenu = menu;
        mMenuView = new LinearLayout(context);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            // Copied to a final local so that each button's listener reports its own index.
            final int index = i;
            SwipeMenuItem item = menu.getMenuItems().get(i);
            ImageView iv = new ImageView(context);
            iv.setBackground(item.getBackground());
            iv.setImageDrawable(item.getIcon());
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    listView.onMenuItemClick(mPosition, mMenu, index);
                }
            });
            mMenuView.addView(iv, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            mMenuWidth += item.getWidth();
        }
        addView(mMenuView);
    }

    public View getContentView() {
        return mContentView;
    }

    public void setContentView(View contentView) {
        if (mContentView != contentView) {
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = contentView;
            // Index 0 keeps the content as the first child, ahead of the menu.
            addView(contentView, 0);
        }
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getMenuWidth() {
        return mMenuWidth;
    }

    public void swipeTo(int x) {
        // Clamps the scroll to 0..mMenuWidth: with a 180 px menu, swipeTo(250) scrolls to 180 and
        // swipeTo(-20) scrolls to 0.
        scrollTo(Math.max(0, Math.min(mMenuWidth, x)), 0);
    }

    public void close() {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // setContentView must have run before the first measure, because mContentView is
        // dereferenced here.
        mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, mContentView.getLayoutParams().height));
        int height = mContentView.getMeasuredHeight();
        // The menu gets the content's measured height, so the buttons are exactly as tall as the
        // row.
        mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mContentView.layout(0, 0, width, height);
        // Placed from x = width, outside the layout's own bounds, so it shows only while the
        // layout is scrolled.
        mMenuView.layout(width, 0, width + mMenuWidth, height);
    }
}
