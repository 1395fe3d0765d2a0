/*
 * Wraps an inflated layout in a dialog whose window is sized and centred in the constructor,
 * either in density-independent units scaled by screen density or directly in pixels. Callers
 * reach the inflated root through getCustomView to find child views. showDialog applies a window
 * animation via windowDeploy, makes an outside touch cancel the dialog, then shows it.
 */
package com.mivono.parking.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mivono.parking.R;

/**
* 自定义的Dialog
*/
public class MivonoDialog extends Dialog {

    /**
     * Defaults in density-independent units; only the three-argument constructor reads them, and
     * the five-argument one scales them.
     */
    private static int default_width = 300; //默认宽度
    private static int default_height = 200;//默认高度

    public final static int SHOWMODE_DIY = 0;
    public final static int SHOWMODE_SCALE = 1;
    public final static int SHOWMODE_ALPHA = 2;
    public final static int SHOWMODE_TRANSLATE = 3;
    public final static int SHOWMODE_ROTATE = 4;

    /**
     * 默认宽高
     *
     * @param context
     * @param layout
     * @param style
     */
    public MivonoDialog(Context context, int layout, int style) {
        // With these defaults at density 3.0 the window becomes 900 by 600 pixels.
        this(context, default_width, default_height, layout, style);

    }

    /**
     * 自定义宽高
     *
     * @param context
     * @param width
     * @param height
     * @param layout
     * @param style
     */
    public MivonoDialog(Context context, int width, int height, int layout, int style) {
        super(context, style);
        customView = LayoutInflater.from(context).inflate(layout, null);
        setContentView(customView);
        window = getWindow(); //得到对话框
        WindowManager.LayoutParams wl = window.getAttributes();
        // The product is truncated to int, so 301 units at density 2.75, which is 827.75, becomes
        // 827 pixels.
        wl.width = (int) (width * getDensity(context));
        wl.height = (int) (height * getDensity(context));
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }

    /**
     * 宽高以像素直接指定
     */
    public MivonoDialog(int layout, int style, Context context, int width, int height) {
        super(context, style);
        customView = LayoutInflater.from(context).inflate(layout, null);
        setContentView(customView);
        window = getWindow(); //得到对话框
        WindowManager.LayoutParams wl = window.getAttributes();
        // No density scaling here; width and height are already pixels.
        wl.width = width;
        wl.height = height;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }

    private View customView;

    /**
     * Its null initializer runs between super and the constructor body, so the window set in the
     * body survives.
     */
    private Window window = null;

    /**
     * 获取Dialog的View
     * @return
     */

    public View getCustomView() {
        return customView;
    }

    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public void  showDialog(int showMode, int windowAnimationsId){

        // Animation first, so the style is set before show() makes the window visible.
        windowDeploy(showMode,windowAnimationsId);

        // 点击Dialog外部时关闭
        setCanceledOnTouchOutside(true);
        show();

    }


    public void windowDeploy(int showMode,int windowAnimationsId) {

        // Only SHOWMODE_DIY reads windowAnimationsId; any value outside 0 to 4 changes nothing.
        if (showMode == SHOWMODE_DIY)
            window.setWindowAnimations(windowAnimationsId);
        else if (showMode == SHOWMODE_SCALE) {
            window.setWindowAnimations(R.style.dialogWindowAnim_scale);
        } else if (showMode == SHOWMODE_ALPHA) {
            window.setWindowAnimations(R.style.dialogWindowAnim_alpha);
        } else if (showMode == SHOWMODE_TRANSLATE) {
            window.setWindowAnimations(R.style.dialogWindowAnim_translate);
        } else if (showMode == SHOWMODE_ROTATE) {
            window.setWindowAnimations(R.style.dialogWindowAnim_rotate);
        }
    }
}
