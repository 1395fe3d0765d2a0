/*
 * Titleless dialog whose only content is a ProgressBar on a transparent window.
 */
package com.mivono.parking.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中转圈对话框。
 */
public class AnimalDialog extends Dialog {

    public AnimalDialog(Context context) {
        super(context);
        // This call has to come before setContentView, because a window feature can't be requested
        // once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(new ProgressBar(context));
        // Touches outside the dialog don't dismiss it, but the back key still can, since
        // cancelable is left unchanged.
        setCanceledOnTouchOutside(false);
    }
}
