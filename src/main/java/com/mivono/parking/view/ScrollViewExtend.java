/*
 * A ScrollView that gives up a gesture once its total sideways movement exceeds its vertical
 * movement, leaving horizontal swipes to child views.
 */
package com.mivono.parking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExtend extends ScrollView {

    private float xDistance, yDistance, xLast, yLast;

    public ScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();

                // Absolute steps add up, so 10 pixels right then 10 left counts as 20
                // horizontally, not zero.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;

                // 横向滑动不拦截，交给子View处理
                if (xDistance > yDistance) {
                    return false;
                }
        }

        // Down events, moves leaning vertical and other actions use the normal ScrollView
        // interception.
        return super.onInterceptTouchEvent(ev);
    }
}
