// Stand-in for RxTools 1.x (com.vondear.rxtools), not served by any registry: only the members this app calls.
package com.vondear.rxtools.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog: a title, a message, and a sure and a cancel button. Until a listener is set
 * each button just closes the dialog. The views carry the framework ids android.R.id.title,
 * android.R.id.message, android.R.id.button1 (sure) and android.R.id.button2 (cancel), as an
 * AlertDialog's do, so they can be found with findViewById.
 */
public class RxDialogSureCancel extends Dialog {

    private final TextView sureView;
    private final TextView cancelView;

    public RxDialogSureCancel(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 2);

        TextView title = new TextView(context);
        title.setId(android.R.id.title);
        title.setText("提示");
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText("确定要执行此操作吗？");
        message.setTextSize(15);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, pad, 0, pad);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        sureView = button(context, android.R.id.button1, "确定");
        cancelView = button(context, android.R.id.button2, "取消");
        buttons.addView(sureView, new LinearLayout.LayoutParams(0, dp(context, 44), 1f));
        buttons.addView(cancelView, new LinearLayout.LayoutParams(0, dp(context, 44), 1f));
        root.addView(buttons);

        setContentView(root);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        sureView.setOnClickListener(close);
        cancelView.setOnClickListener(close);
    }

    /** Replaces the message text. */
    public void setContent(String content) {
        ((TextView) findViewById(android.R.id.message)).setText(content);
    }

    /** Runs {@code listener} when the sure button is tapped (it does not close the dialog itself). */
    public void setSureListener(View.OnClickListener listener) {
        sureView.setOnClickListener(listener);
    }

    /** Runs {@code listener} when the cancel button is tapped (it does not close the dialog itself). */
    public void setCancelListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    private static TextView button(Context context, int id, String text) {
        TextView b = new TextView(context);
        b.setId(id);
        b.setText(text);
        b.setTextSize(16);
        b.setGravity(Gravity.CENTER);
        b.setClickable(true);
        return b;
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
