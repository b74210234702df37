package com.callero.youdao.utils;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.callero.youdao.R;

/**
 * Turns a Dialog into a full-width sheet at the bottom of the screen.
 */
public class DialogUtil {

    private static DialogUtil instance;

    private DialogUtil() {
    }

    public static synchronized DialogUtil getInstance() {
        if (instance == null) {
            instance = new DialogUtil();
        }
        return instance;
    }

    /**
     * Inflates {@code layoutId} as the dialog's content and places the window at the bottom at
     * full width. Returns the inflated view; the caller finds its views and calls show().
     */
    public View showFullDialog(Activity activity, Dialog dialog, @LayoutRes int layoutId) {
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogStyle);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        return view;
    }
}
