/*
 * A text view that always reports itself focused and ignores focus loss, so text behaviour that
 * checks isFocused, such as a marquee, keeps running.
 */
package com.mivono.parking.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class ScrollingTextView extends AppCompatTextView {

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView (Context context){
        super(context);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect){
        // Losing view focus is not passed to the superclass, so the view never reacts to it.
        if(focused){
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }
    @Override
    public void onWindowFocusChanged(boolean focused) {
        // Likewise, only window focus gain reaches the superclass.
        if(focused){
            super.onWindowFocusChanged(focused);
        }
    }

}
