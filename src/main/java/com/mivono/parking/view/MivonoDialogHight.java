/*
 * Creates a dialog from an inflated layout and fixes its window size and position at construction.
 * The six-argument constructor scales width and height from density-independent units by screen
 * density and takes any Gravity value; the three-argument one passes 300 by 300 and CENTER, and
 * the pixel constructor always centres. The inflated root is exposed through getCustomView, and
 * showDialog sets a window animation via windowDeploy, allows an outside touch to dismiss, and
 * shows.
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
public class MivonoDialogHight extends Dialog {

    private static int default_width = 300; //默认宽度
    private static int default_height = 300;//默认高度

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
    public MivonoDialogHight(Context context, int layout, int style) {
        // At density 2.0 these defaults give a centred 600 by 600 pixel window.
        this(context, default_width, default_height, Gravity.CENTER, layout, style);

    }


    /**
     * 自定义宽高和gravity位置
     *
     * @param context
     * @param width
     * @param height
     * @param gravity
     * @param layout
     * @param style
     */
    public MivonoDialogHight(Context context, int width, int height, int gravity, int layout, int style) {
        super(context, style);
        customView = LayoutInflater.from(context).inflate(layout, null);
        setContentView(customView);
        window = getWindow(); //得到对话框
        WindowManager.LayoutParams wl = window.getAttributes();
        // Truncated after scaling: 250 units at density 1.5 is 375 pixels exactly, while 251 gives
        // 376.5 and becomes 376.
        wl.width = (int) (width * getDensity(context));
        wl.height = (int) (height * getDensity(context));
        // Any Gravity value works here; for example Gravity.BOTTOM places the window along the
        // bottom edge.
        wl.gravity = gravity;
        window.setAttributes(wl);
    }

    /**
     * 宽高以像素直接指定
     */
    public MivonoDialogHight(int layout, int style, Context context, int width, int height) {
        super(context, style);
        customView = LayoutInflater.from(context).inflate(layout, null);
        setContentView(customView);
        window = getWindow(); //得到对话框
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = width;
        wl.height = height;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }

    private View customView;

    /**
     * The null initializer runs before the constructor body, so the window assigned there is not
     * lost.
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

        windowDeploy(showMode,windowAnimationsId);

        // 点击Dialog外部时关闭
        setCanceledOnTouchOutside(true);
        show();

    }


    public void windowDeploy(int showMode,int windowAnimationsId) {

        // SHOWMODE_DIY alone uses windowAnimationsId; an unknown mode leaves the current animation
        // untouched.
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
