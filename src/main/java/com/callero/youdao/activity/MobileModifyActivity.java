/*
 * Lets the user replace the account's phone number. They enter a new number, request a
 * verification code, then confirm with that code. The code button starts a 60-second TimeCount,
 * which locks the button, and then posts the number to the code endpoint. The confirm button
 * passes the number and code to updatePhone, which posts them with the inherited access token. If
 * that token has expired, getAccessToken renews it and calls updatePhone again. On success the
 * activity returns result code 3 with the new number under the "mobile" extra, then finishes.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.callero.youdao.R;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.vondear.rxtools.RxTimeTool;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MobileModifyActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.btn_comfirm)
    Button btnComfirm;
    @BindView(R.id.btn_code)
    Button btnCode;
    /**
     * Created once in initViews and started again on each code request, so the countdown restarts
     * from 60 seconds each time.
     */
    TimeCount time;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_layout);
        ButterKnife.bind(this);
        getToken();
        initViews();
    }

    @Override
    public void initViews() {
        toolbarTitle.setText("修改手机号");
        // 60000 ms in total with a tick every 1000 ms, so the button label counts down about once
        // a second for a minute.
        time = new TimeCount(60000, 1000);
    }

    @Override
    public void initData() {

    }

    /**
     * Posts {"phone":"<mobile>"} to the code endpoint. Only a response whose error field is 200
     * gives feedback; any other value leaves the screen unchanged.
     */
    private void sendCode(String mobile) {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                // This endpoint and updatePhone treat 200 as success, while the token callbacks in
                // these files check for 0.
                if (200 == baseBean.getError()) {
                    Log.i("------------", baseBean.toString());
                    showToast("验证码发送成功");
                }
            }
        };
        // The JSON is built by concatenation, so the number is inserted exactly as typed, e.g.
        // 13800000000 gives {"phone":"13800000000"}.
        String data = "{\"phone\":\"" + mobile +
                "\"}";
        Log.i("============code", data.toString());
        RequestBody body = RequestBody.create(MediaType.parse(
                "application/json;charset=utf-8"), data);
        HttpMethods.getInstance().pasendCode(new ProgressSubscriber<>(onNextListener, this, true),
                body);
    }

    /**
     * Sends account, code and access_token as one JSON object. It needs a current token_time and
     * access_token, which getAccessToken supplies when they have expired.
     */
    private void updatePhone(String mobile, String code) {
        // token_time is an expiry in epoch millis. Once it has passed, a new token is fetched
        // first, and its callback calls updatePhone again.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    if (200 == baseBean.getError()) {
                        Log.i("------------", baseBean.toString());
                        showToast("修改成功");
                        Intent intent = new Intent();
                        // The number returned to the caller is read from the field when the
                        // response arrives, not taken from the mobile argument.
                        intent.putExtra("mobile", etMobile.getText().toString());
                        // The caller receives result code 3 and the "mobile" extra. A non-200
                        // response sets no result and keeps the screen open.
                        setResult(3, intent);
                        finish();
                    }
                }
            };
            String data = "{\"account\":\"" + mobile +
                    "\",\"code\":\"" + code +
                    "\",\"access_token\":\"" + access_token
                    + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse(
                    "application/json;charset=utf-8"), data);
            HttpMethods.getInstance().updatePhone(new ProgressSubscriber<>(onNextListener, this, true),
                    body);
        }
    }

    /**
     * 获取凭证
     */
    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    // expires is treated as seconds and turned into an absolute expiry in epoch
                    // millis. For example, expires 7200 gives now + 7,200,000 ms.
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    // The new token and expiry are saved with the inherited phone, as well as kept
                    // in the fields that updatePhone reads.
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // The retry reads both fields again, so it sends whatever they hold now rather
                    // than the values from the original click.
                    updatePhone(etMobile.getText().toString(), etCode.getText().toString());
                }
            }
        };
        // Passes false as the progress flag, unlike the update and code requests, which pass true.
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, this,
                false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    @OnClick({R.id.iv_back, R.id.btn_comfirm, R.id.btn_code})
    public void onViewClicked(View view) {
        // Both fields are read on every click, even for the back button, where they go unused.
        String mobile = etMobile.getText().toString();
        String code = etCode.getText().toString();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_comfirm:
                // Only emptiness is checked here. The number's format and the code's length go to
                // the server as entered.
                if (mobile.isEmpty()) {
                    showToast("手机号为空");
                } else if (code.isEmpty()) {
                    showToast("验证码为空");
                } else {
                    updatePhone(mobile, code);
                }
                break;
            case R.id.btn_code:
                if (mobile.isEmpty()) {
                    showToast("手机号为空");
                } else {
                    // The countdown starts before the request is sent, so the button stays locked
                    // for the full minute even if sending fails.
                    time.start();
                    sendCode(mobile);
                }
                break;
        }
    }


    /**
     * Drives the code button's label and clickability. It never cancels itself, so each start()
     * begins a fresh minute.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick, which keeps the button unclickable until onFinish re-enables it.
            btnCode.setClickable(false);
            // Integer division drops the remainder, e.g. 59400 ms left shows "(59)".
            btnCode.setText("(" + millisUntilFinished / 1000 + ") 秒后可发送");
        }

        @Override
        public void onFinish() {
            btnCode.setText("重新获取");
            btnCode.setClickable(true);
        }
    }

}
