/*
 * Shows an inflated layout in a centred dialog window, sized in the constructor either from
 * density-independent units times screen density or from pixels given directly. The inflated root
 * is handed back by getCustomView so callers can look up and fill its child views. showDialog
 * chooses a window animation with windowDeploy, makes an outside touch dismiss the dialog and then
 * shows it.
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
public class PromptDialog extends Dialog {

    /**
     * Defaults in density-independent units, used only by the three-argument constructor.
     */
    private static int default_width = 300; //默认宽度
    private static int default_height = 400;//默认高度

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
    public PromptDialog(Context context, int layout, int style) {
        // Uses the defaults, so at density 2.0 the window is 600 by 800 pixels.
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
    public PromptDialog(Context context, int width, int height, int layout, int style) {
        super(context, style);
        customView = LayoutInflater.from(context).inflate(layout, null);
        setContentView(customView);
        window = getWindow(); //得到对话框
        WindowManager.LayoutParams wl = window.getAttributes();
        // Scaling then truncating: 200 units at density 1.5 is 300 pixels; 201 gives 301.5, cut to
        // 301.
        wl.width = (int) (width * getDensity(context));
        wl.height = (int) (height * getDensity(context));
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }

    /**
     * 宽高以像素直接指定
     */
    public PromptDialog(int layout, int style, Context context, int width, int height) {
        super(context, style);
        customView = LayoutInflater.from(context).inflate(layout, null);
        setContentView(customView);
        window = getWindow(); //得到对话框
        WindowManager.LayoutParams wl = window.getAttributes();
        // Taken as pixels, with no density scaling.
        wl.width = width;
        wl.height = height;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }

    private View customView;

    /**
     * The initializer runs before the constructor body, so the body's assignment is what remains.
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

        // Set before show() so the chosen animation is in place when the window first appears.
        windowDeploy(showMode,windowAnimationsId);

        // 点击Dialog外部时关闭
        setCanceledOnTouchOutside(true);
        show();

    }


    public void windowDeploy(int showMode,int windowAnimationsId) {

        // Only SHOWMODE_DIY uses windowAnimationsId; a value outside 0 to 4 leaves the animation
        // unchanged.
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
