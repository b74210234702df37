/*
 * Resets a password through two server calls. One asks for a verification code for the typed phone
 * number, and the other submits the phone, the code and the new password twice. Tapping the code
 * button starts a 60-second TimeCount that locks the button and shows the seconds left, then
 * re-enables it. Submit needs all four fields non-empty before calling find, which closes the
 * screen on success. The toolbar title comes from a "title" extra when one is given.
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

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FindPassWordActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.et_find_mobile)
    EditText etFindMobile;
    @BindView(R.id.et_find_code)
    EditText etFindCode;
    @BindView(R.id.btn_find_code)
    Button btnSencode;
    @BindView(R.id.et_find_pwd)
    EditText etFindPwd;
    @BindView(R.id.et_confirm_pwd)
    EditText etConfirmPwd;
    @BindView(R.id.btn_find_submit)
    Button btnFindSubmit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_layout);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent.getStringExtra("title") != null) {
            toolbarTitle.setText(intent.getStringExtra("title"));
        } else {
            toolbarTitle.setText("忘记密码");
        }
        // 60,000 ms in total with a tick every 1,000 ms; created once here and restarted by each
        // code request.
        time = new TimeCount(60000, 1000);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }


    @OnClick({R.id.btn_find_code, R.id.btn_find_submit})
    public void onViewClicked(View view) {
        // All four fields are read on every click, though only the submit branch uses more than
        // mobile.
        String mobile = etFindMobile.getText().toString();
        String code = etFindCode.getText().toString();
        String pwd = etFindPwd.getText().toString();
        String check_pwd = etConfirmPwd.getText().toString();
        switch (view.getId()) {
            case R.id.btn_find_code:
                // The countdown starts before the request, whatever the mobile field holds, even
                // when it is empty; the button becomes clickable again only from onFinish.
                time.start();
                sendCode(mobile);
                break;
            case R.id.btn_find_submit:
                // Only emptiness is checked, and the first failure wins. The two passwords are not
                // compared here; both are sent as password and re_password.
                if (mobile.isEmpty()) {
                    showToast("手机号为空");
                } else if (code.isEmpty()) {
                    showToast("验证码为空");
                } else if (pwd.isEmpty()) {
                    showToast("密码为空");
                } else if (check_pwd.isEmpty()) {
                    showToast("确认密码为空");
                } else {
                    find(mobile, pwd, check_pwd, code);
                }
                break;
        }
    }

    private void sendCode(String mobile) {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean>() {

            @Override
            public void onNext(BaseBean baseBean) {
                // The code request counts as sent only when error is 200, while find expects 0;
                // other values show nothing.
                if (200 == baseBean.getError()) {
                    Log.i("------------", baseBean.toString());
                    showToast("验证码发送成功");
                }

            }
        };
        // quote escapes and wraps the phone text, e.g. 138 gives {"phone":"138"}.
        String code = "{\"phone\":" + JSONObject.quote(mobile) + "}";
        Log.i("============code", code.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
        HttpMethods.getInstance().pasendCode(new ProgressSubscriber(onNextListener, this, true), requestBody);
    }

    private void find(String mobile, String pwd, String check_pwd, String code) {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean>() {

            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    Log.i("------------", baseBean.toString());
                    showToast("密码修改成功");
                    finish();
                }

            }
        };
        // The phone goes into the body as account and the confirmation as re_password.
        String json = "{\"account\":" + JSONObject.quote(mobile) + ",\"code\":" + JSONObject.quote(code) + "," +
                "\"password\":" + JSONObject.quote(pwd) +
                ",\"re_password\":" + JSONObject.quote(check_pwd) + "}";
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        HttpMethods.getInstance().forgetPassword(new ProgressSubscriber(onNextListener, this, true), requestBody);
    }

    TimeCount time;

    /**
     * A second onViewClicked overload with no view argument, bound to the back arrow only.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    /**
     * An inner class, so its callbacks can reach this activity's btnSencode.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // After the full 60 seconds the button reads 重新获取 and accepts taps again.
            btnSencode.setText("重新获取");
            btnSencode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Setting clickable to false on every tick keeps the button locked for the whole run.
            btnSencode.setClickable(false);
            // Integer division rounds down, e.g. 45,600 ms left shows (45) 秒后可发送.
            btnSencode.setText("(" + millisUntilFinished / 1000 + ") 秒后可发送");
        }
    }
}
