/*
 * Collects a recharge amount from six preset radio buttons or a typed value, then opens
 * ChoicePayActivity with it as the price extra. The price field is the shared state.
 * onCheckedChanged sets price to the preset amount and empties the text box, and touching the text
 * box empties price and unchecks the group. On the pay button, getPrice keeps price when a preset
 * is checked and otherwise copies the typed text; an empty result shows a toast instead of
 * navigating.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.callero.youdao.R;
import com.callero.youdao.view.XRadioGroup;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends BaseActivity implements XRadioGroup.OnCheckedChangeListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_price)
    EditText etPrice;
    @BindView(R.id.rb_1)
    RadioButton rb1;
    @BindView(R.id.rb_2)
    RadioButton rb2;
    @BindView(R.id.rb_3)
    RadioButton rb3;
    @BindView(R.id.rb_4)
    RadioButton rb4;
    @BindView(R.id.rb_5)
    RadioButton rb5;
    @BindView(R.id.rb_6)
    RadioButton rb6;
    @BindView(R.id.rg_1)
    XRadioGroup rg1;
    @BindView(R.id.btn_cash)
    Button btnCash;
    /**
     * Amount as a string; an empty value means nothing was chosen, and the pay button rejects it.
     */
    private String price = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_layout);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    public void initViews() {
        toolbarTitle.setText("充值");
        // getPrice only asks whether any button in this list is checked, so the order they are
        // added in has no effect.
        list.add(rb1);
        list.add(rb2);
        list.add(rb3);
        list.add(rb4);
        list.add(rb5);
        list.add(rb6);
        rg1.setOnCheckedChangeListener(this);
        etPrice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the box discards a preset: price is emptied and the group unchecked, so
                // getPrice will read the typed text. Returning false lets the EditText still
                // handle the touch for focus and the keyboard.
                price = "";
                rg1.clearCheck();
                return false;
            }
        });
    }

    /**
     * The field initializer runs when the activity is constructed, so the list exists before
     * onCreate calls initViews even though it is declared below it.
     */
    private List<RadioButton> list = new ArrayList<>();

    @Override
    public void initData() {

    }

    @OnClick({R.id.iv_back, R.id.btn_cash})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_cash:
                getPrice();
                // Also empty when no preset is checked and nothing was typed, since getPrice then
                // copies the blank text.
                if (price.isEmpty()) {
                    showToast("请选择或输入金额");
                } else {
                    Log.i("===price===", price);
                    Intent intent = new Intent();
                    intent.setClass(this, ChoicePayActivity.class);
                    intent.putExtra("price", price);
                    startActivity(intent);
                }
                break;
        }
    }

    // Falls back to the typed amount when no preset amount is checked
    private void getPrice() {
        // Ends true when a button is checked and false when none is: with rb_3 checked, price
        // keeps 1000; with none checked and 250 typed, price becomes 250.
        boolean isCheck = true;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                isCheck = true;
                break;
            } else {
                isCheck = false;
            }
        }
        if (isCheck) {
            Log.i("===price===", price);
        } else {
            price = etPrice.getText().toString();
            Log.i("===price===", price);
        }
    }

    @Override
    public void onCheckedChanged(XRadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_1:
                // Each preset empties the text box and stores its fixed amount, e.g. rb_4 gives
                // 3000; emptying the box by code does not fire the touch listener, so price is
                // kept.
                etPrice.setText("");
                price = "100";
                break;
            case R.id.rb_2:
                etPrice.setText("");
                price = "500";
                break;
            case R.id.rb_3:
                etPrice.setText("");
                price = "1000";
                break;
            case R.id.rb_4:
                etPrice.setText("");
                price = "3000";
                break;
            case R.id.rb_5:
                etPrice.setText("");
                price = "5000";
                break;
            case R.id.rb_6:
                etPrice.setText("");
                price = "10000";
                break;
            // Any other id leaves price as it was.
            default:
                break;
        }
    }
}
