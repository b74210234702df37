/*
 * Shows a delivery-address form that either creates a new address or edits an existing one,
 * depending on the "type" extra. init fills the fields from the intent in edit mode ("1") and
 * prepares the city picker. A tap on save validates the four fields and then routes to editMessage
 * or saveMessage. Both senders compare the inherited token_time with the clock, and when it has
 * passed they call getAccessToken, whose callback stores the new token and calls the same sender
 * again. On success the screen sets result 2 and closes.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.callero.youdao.R;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.view.PickerView;
import com.vondear.rxtools.RxTimeTool;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class EditAddrActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.rl_city)
    LinearLayout rlCity;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.et_addr)
    EditText etAddr;
    /**
     * Message id that init sends to the picker's own handler.
     */
    private static final int MSG_LOAD_DATA = 1;
    PickerView pickerView;
    /**
     * "1" means edit mode, and any other value, including null when the extra is absent, means add
     * mode. It is read in init, on save and again by getAccessToken to resume the right request.
     */
    private String type;
    /**
     * Stays empty in add mode; in edit mode it holds the value sent as address_id by editMessage.
     */
    private String id = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_addr_layout);
        ButterKnife.bind(this);
        getToken();
        init();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    private void init() {
        toolbarTitle.setText("收货地址");
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        // Only edit mode prefills the form; in add mode the fields are left as the layout sets
        // them.
        if ("1".equals(type)) {
            etAddr.setText(intent.getStringExtra("addrinfo"));
            tvCity.setText(intent.getStringExtra("addr"));
            etName.setText(intent.getStringExtra("name"));
            etMobile.setText(intent.getStringExtra("mobile"));
            id = intent.getStringExtra("id");
        }
        pickerView = new PickerView(this);
        // Sends message 1 to the picker's handler now, ahead of the first tap on the city row,
        // which calls showPickerView.
        pickerView.mHandler.sendEmptyMessage(MSG_LOAD_DATA);

    }

    @OnClick({R.id.iv_back, R.id.tv_city,
            R.id.toolbar_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.toolbar_save:
                // The checks run in order and only the first failing one shows a toast, so an
                // empty name is reported before an empty phone. The city check compares against
                // the text 请选择, so a city row still showing it counts as not chosen.
                if (etName.getText().toString().isEmpty()) {
                    showToast("收货人为空");
                } else if (etMobile.getText().toString().isEmpty()) {
                    showToast("请填写手机号");
                } else if (etAddr.getText().toString().isEmpty()) {
                    showToast("请填写详细地址");
                } else if ("请选择".equals(tvCity.getText().toString())) {
                    showToast("请选择城市区域");
                } else if ("1".equals(type)) {
                    editMessage();
                } else {
                    saveMessage();
                }
                break;
            case R.id.tv_city:
                pickerView.showPickerView(this, tvCity);
                break;
        }
    }

    private void editMessage() {
        // An expired token (token_time already earlier than now, in milliseconds) sends nothing
        // here. getAccessToken fetches a new one, and its callback calls editMessage again, so one
        // tap still ends in one edit request once the token call succeeds.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean>() {

                @Override
                public void onNext(BaseBean baseBean) {
                    // A non-zero error leaves the form open with nothing shown by this listener;
                    // result code 2 is what the calling screen receives in onActivityResult.
                    if (baseBean.getError() == 0) {
                        showToast(baseBean.getMessage());
                        setResult(2);
                        finish();
                    }

                }
            };
            // Typed text goes through JSONObject.quote, which adds the surrounding quotes and
            // escapes inner ones, e.g. a"b becomes "a\"b". access_token and id are wrapped in
            // quotes by hand.
            String code = "{\"access_token\":\"" + access_token + "\"," +
                    "\"name\":" + JSONObject.quote(etName.getText().toString()) + ",\"address_id\":\"" + id + "\"," +
                    "\"phone\":" + JSONObject.quote(etMobile.getText().toString()) + ",\"shiqu\":" +
                    JSONObject.quote(tvCity.getText().toString()) + ",\"address\":" + JSONObject.quote(etAddr.getText().toString()) + "}";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
            HttpMethods.getInstance().editAddress(new ProgressSubscriber(onNextListener, this, true), requestBody);
        }

    }


    /**
     * On error 0 the expiry becomes now plus getExpires seconds in milliseconds, e.g. 7200 gives
     * now + 7,200,000 ms. The token, phone and expiry are saved through sharedHelper, and then the
     * sender matching type is retried. A failed token call ends the flow with no request sent.
     */
    public void getAccessToken() {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean>() {

            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    if ("1".equals(type)) {
                        editMessage();
                    } else {
                        saveMessage();
                    }
                }

            }

        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber(onNextListener, this, false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    /**
     * Same token check and success handling as editMessage, but for add mode: the body has no
     * address_id and goes to addAddress.
     */
    private void saveMessage() {

        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean>() {

                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0) {
                        showToast(baseBean.getMessage());
                        setResult(2);
                        finish();
                    }

                }
            };

            String code = "{\"access_token\":\"" + access_token + "\"," +
                    "\"name\":" + JSONObject.quote(etName.getText().toString()) + "," +
                    "\"phone\":" + JSONObject.quote(etMobile.getText().toString()) + ",\"shiqu\":" +
                    JSONObject.quote(tvCity.getText().toString()) + ",\"address\":" + JSONObject.quote(etAddr.getText().toString()) + "}";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
            HttpMethods.getInstance().addAddress(new ProgressSubscriber(onNextListener, this, true), requestBody);
        }
    }
}
