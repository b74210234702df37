/*
 * Checks that phone and password are filled in, then posts them as a JSON body through
 * HttpMethods.userlogin with a progress subscriber. When the reply's error code is 0, it saves the
 * token, the phone and an absolute expiry time through sharedHelper, opens the grade-choice screen
 * and finishes. Any other code shows the server's message. The register and forgot-password links
 * open their own screens, the latter with a title extra.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.callero.youdao.R;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.entity.LoginBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.vondear.rxtools.RxTimeTool;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Log in with phone and password; the token is saved and the user picks a grade next.
 */
public class LoginActivity extends BaseActivity {
    @BindView(R.id.et_login_mobile)
    EditText etLoginMobile;
    @BindView(R.id.et_login_pwd)
    EditText etLoginPwd;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_reg)
    TextView tvReg;
    @BindView(R.id.tv_forget_pwd)
    TextView tvForgetPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        ButterKnife.bind(this);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    /**
     * phone is final because the listener saves it alongside the token.
     */
    private void login(final String phone, String pwd) {
        SubscriberOnNextListener<BaseBean<LoginBean>> onNextListener = new SubscriberOnNextListener<BaseBean<LoginBean>>() {
            @Override
            public void onNext(BaseBean<LoginBean> baseBean) {
                if (baseBean.getError() == 0) {
                    LoginBean data = baseBean.getData();
                    // expires is in seconds and is turned into an absolute time in milliseconds.
                    // For example, now = 1,000,000 ms and expires = 7200 gives 1,000,000 +
                    // 7,200,000 = 8,200,000. The 1000L makes the multiplication long, so large
                    // expiry values do not overflow int.
                    sharedHelper.saveToken(data.getToken(), phone, RxTimeTool.getCurTimeMills() + data.getExpires() * 1000L);
                    startActivity(new Intent(LoginActivity.this, ChoiceGradleActivity.class));
                    // Finishing means Back from the grade screen does not return here.
                    finish();
                } else {
                    showToast(baseBean.getMessage());
                }
            }
        };
        // JSONObject.quote escapes quotes and backslashes and wraps each value in quotes, so a
        // password containing a quote still gives valid JSON.
        String value = "{\"account\":" + JSONObject.quote(phone) + ",\"password\":" + JSONObject.quote(pwd) + "}";
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), value);
        HttpMethods.getInstance().userlogin(new ProgressSubscriber<>(onNextListener, this, true), requestBody, phone,
                "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    @OnClick({R.id.btn_login, R.id.tv_reg, R.id.tv_forget_pwd})
    public void onViewClicked(View view) {
        // Both fields are read for every click, though only the login branch uses them.
        String phone = etLoginMobile.getText().toString();
        String pwd = etLoginPwd.getText().toString();
        switch (view.getId()) {
            case R.id.btn_login:
                // Only emptiness is checked, so whitespace-only input is sent as typed.
                if (phone.isEmpty()) {
                    showToast("手机号为空");
                    return;
                }
                if (pwd.isEmpty()) {
                    showToast("密码为空");
                    return;
                }
                login(phone, pwd);
                break;
            case R.id.tv_reg:
                startActivity(new Intent(this, RegActivity.class));
                break;
            case R.id.tv_forget_pwd:
                Intent intent = new Intent(this, FindPassWordActivity.class);
                intent.putExtra("title", "忘记密码");
                startActivity(intent);
                break;
        }
    }
}
