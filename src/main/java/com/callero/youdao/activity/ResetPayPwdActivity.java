/*
 * Lets the user change a payment password by entering the old, new and confirm values, checking
 * that none is empty, and sending them as JSON through HttpMethods.updatePay. Sending always goes
 * through updatePassword, which first compares the inherited token_time with the current time. If
 * that time has passed, getAccessToken fetches a new token, stores it and calls updatePassword
 * again, so the request is sent only after a successful refresh. On a response with error 0 the
 * server message is shown and the screen closes; back finishes the screen and the forget link
 * opens FindPayPwdActivity.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ResetPayPwdActivity extends BaseActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.et_old_pwd)
    EditText etOldPwd;
    @BindView(R.id.tv_wenzi)
    TextView tvWenzi;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_comfirm_pwd)
    EditText etComfirmPwd;
    @BindView(R.id.tv_forget_pwd)
    TextView tvForgetPwd;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pay_layout);
        // Views must be bound before initViews runs, because it writes to toolbarTitle and
        // tvWenzi, which are null until binding.
        ButterKnife.bind(this);
        // Runs before any click can reach updatePassword, which reads the inherited token_time and
        // access_token.
        getToken();
        initViews();
    }

    @Override
    public void initViews() {
        toolbarTitle.setText("修改支付密码");
        tvWenzi.setText("密码由6位数字组成");
    }

    @Override
    public void initData() {

    }



    @OnClick({R.id.btn_confirm, R.id.iv_back, R.id.tv_forget_pwd})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_forget_pwd:
                intent.setClass(this, FindPayPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_confirm:
                // Fields are checked in the order old, new, confirm, and only the first empty one
                // is reported; only emptiness is checked before sending.
                if (etOldPwd.getText().toString().isEmpty()) {
                    showToast("原密码为空");
                } else if (etPwd.getText().toString().isEmpty()) {
                    showToast("新密码为空");
                } else if (etComfirmPwd.getText().toString().isEmpty()) {
                    showToast("确认密码为空");
                } else {
                    updatePassword();
                }
                break;
        }
    }

    //获取token
    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    // Expiry arrives in seconds and becomes an absolute millisecond time; for
                    // example expires 7200 gives now plus 7,200,000 ms.
                    token_time = RxTimeTool.getCurTimeMills() + (baseBean.getExpires() * 1000);
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    // The token is saved before retrying, so updatePassword now sees a future
                    // token_time and sends the request instead of refreshing again; a nonzero
                    // error ends the chain with no retry.
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    updatePassword();
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber(onNextListener, this, false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    private void updatePassword() {
        //判断token是否过期
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean bean) {
                    if (bean.getError() == 0) {
                        Log.i("------------", bean.toString());
                        showToast(bean.getMessage());
                        // The screen closes only on error 0, so after any other response the
                        // entered values stay on screen.
                        finish();
                    }
                }
            };
            // JSONObject.quote wraps each password in quotes and escapes characters such as quote
            // and backslash, so any input stays a valid JSON string; access_token is placed
            // between literal quotes as it is.
            String string = "{\"yuanPay\":" + JSONObject.quote(etOldPwd.getText().toString()) +
                    ",\"pay\":" + JSONObject.quote(etPwd.getText().toString()) +
                    ",\"re_pay\":" + JSONObject.quote(etComfirmPwd.getText().toString()) +
                    ",\"access_token\":\"" + access_token + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), string);
            HttpMethods.getInstance().updatePay(new ProgressSubscriber(onNextListener, this, true), body);
        }
    }


}
