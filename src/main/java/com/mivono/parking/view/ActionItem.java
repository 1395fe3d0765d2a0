/*
 * Holds the title and icon for one TitlePopup row; TitlePopup copies both into a row view when the
 * item is added, so later changes to these fields don't show.
 */
package com.mivono.parking.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/** One entry of a TitlePopup: a title and an icon. */
public class ActionItem {
    public CharSequence mTitle;
    public Drawable mDrawable;

    public ActionItem(Drawable drawable, CharSequence title) {
        this.mDrawable = drawable;
        this.mTitle = title;
    }

    public ActionItem(Context context, int titleId, int drawableId) {
        this(ContextCompat.getDrawable(context, drawableId), context.getResources().getText(titleId));
    }
}
