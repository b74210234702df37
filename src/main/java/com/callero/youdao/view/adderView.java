/*
 * Builds a horizontal row in code with a minus button, the number and a plus button, and keeps an
 * int value that is never below minValue. Taps go through changeValue, which clamps the number,
 * redraws it and notifies the listener. setValue and setMinValue change the number from code
 * without notifying. Every path ends in showValue, so the text always matches value.
 */
package com.callero.youdao.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A quantity stepper built in code: "−" button, the number, "+" button. The number never goes
 * below the minimum; every tap on − or + reports the (new) number to the listener.
 */
public class adderView extends LinearLayout {

    /**
     * Starts at 0 and is shown as "0" once init has run.
     */
    private int value = 0;
    /**
     * Every tap and setter applies this lower bound; there is no upper bound.
     */
    private int minValue = 0;
    private TextView tvValue;
    private OnValueChangeListener onValueChangeListener;

    public interface OnValueChangeListener {
        void onValueChange(int value);
    }

    public adderView(Context context) {
        super(context);
        init(context);
    }

    public adderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public adderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView tvMinus = createButton(context, "−");
        tvValue = new TextView(context);
        tvValue.setGravity(Gravity.CENTER);
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvValue.setTextColor(Color.parseColor("#333333"));
        tvValue.setMinWidth(dp(36));
        TextView tvPlus = createButton(context, "+");
        addView(tvMinus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tvValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tvPlus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tvMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With minValue 0 and value 0, this computes -1, which changeValue raises back to
                // 0 and still reports as 0.
                changeValue(value - 1);
            }
        });
        tvPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeValue(value + 1);
            }
        });
        // Shows the starting 0 before any setter is called.
        showValue();
    }

    private TextView createButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setTextColor(Color.parseColor("#666666"));
        button.setPadding(dp(10), dp(2), dp(10), dp(2));
        return button;
    }

    private int dp(int dp) {
        // Converts dp to pixels for this screen's density; at density 2.0, dp(10) is 20, and the
        // cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** Called on each tap: clamps at the minimum, shows and reports the number. */
    private void changeValue(int newValue) {
        // With minValue 2, a tap that computes 1 stores 2.
        value = Math.max(newValue, minValue);
        showValue();
        if (onValueChangeListener != null) {
            onValueChangeListener.onValueChange(value);
        }
    }

    private void showValue() {
        tvValue.setText(String.valueOf(value));
    }

    /** Shows {@code value} (raised to the minimum) without calling the listener. */
    public void setValue(int value) {
        // With minValue 1, setValue(0) shows 1.
        this.value = Math.max(value, minValue);
        showValue();
    }

    public int getValue() {
        return value;
    }

    /** Raises the shown number to {@code minValue} if it is lower, without calling the listener. */
    public void setMinValue(int minValue) {
        // Lowering the minimum leaves a higher current value as it is; only a minimum above the
        // value moves the value.
        this.minValue = minValue;
        if (value < minValue) {
            setValue(minValue);
        }
    }

    /**
     * Holds a single listener: a new one replaces the old, and null stops reporting.
     */
    public void setOnValueChangeListene(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }
}
