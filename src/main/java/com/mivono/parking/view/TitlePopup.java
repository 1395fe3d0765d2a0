/*
 * A popup whose content is a vertical list of text rows built from ActionItems. addAction appends
 * one row and cleanAction removes them all; a click on a row dismisses the popup and then reports
 * the item and its index.
 */
package com.mivono.parking.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/** A drop-down menu of ActionItems shown under an anchor view. */
public class TitlePopup extends PopupWindow {
    private final Context mContext;
    private final LinearLayout mList;
    private final ArrayList<ActionItem> mActionItems = new ArrayList<>();
    private OnItemOnClickListener mItemOnClickListener;

    /**
     * width and height are in pixels, as PopupWindow takes them.
     */
    public TitlePopup(Context context, int width, int height) {
        mContext = context;
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        mList.setBackgroundColor(0xE0333333);
        setContentView(mList);
        setWidth(width);
        setHeight(height);
        // Being focusable and outside-touchable with a non-null background lets a touch outside
        // the popup, or the back key, dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    public void addAction(final ActionItem action) {
        // The index is fixed when the row is added; after cleanAction, numbering starts again from
        // 0.
        final int position = mActionItems.size();
        mActionItems.add(action);
        // pad is 10 dp in pixels, so the icon is a 20 dp square drawn to the left of the text.
        int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
        TextView tv = new TextView(mContext);
        tv.setText(action.mTitle);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        tv.setCompoundDrawablePadding(pad);
        if (action.mDrawable != null) {
            action.mDrawable.setBounds(0, 0, pad * 2, pad * 2);
            tv.setCompoundDrawables(action.mDrawable, null, null, null);
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before the first click, because it is called
                // unconditionally.
                dismiss();
                mItemOnClickListener.onItemClick(action, position);
            }
        });
        mList.addView(tv);
    }

    public void cleanAction() {
        mActionItems.clear();
        mList.removeAllViews();
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }
}
