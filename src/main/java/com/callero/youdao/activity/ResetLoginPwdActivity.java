/*
 * Handles the change-login-password screen: confirm requires the old, new and confirmation fields
 * to be filled, then calls updatePassword. updatePassword first checks whether the access token
 * has expired; if so, getAccessToken refreshes and saves it, then calls updatePassword again. The
 * request sends all three values with the token and closes the screen on error 0. The
 * forgot-password link opens FindPassWordActivity.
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

public class ResetLoginPwdActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.et_old_pwd)
    EditText etOldPwd;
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
        setContentView(R.layout.activity_reset_login_layout);
        ButterKnife.bind(this);
        getToken();
        initViews();
    }

    @Override
    public void initViews() {
        toolbarTitle.setText("修改登录密码");
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.iv_back, R.id.btn_confirm, R.id.tv_forget_pwd})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_confirm:
                // Only emptiness is checked here; the new password and its confirmation are both
                // sent as entered.
                if (etOldPwd.getText().toString().isEmpty()) {
                    showToast("原密码为空");
                    return;
                } else if (etPwd.getText().toString().isEmpty()) {
                    showToast("新密码为空");
                    return;
                } else if (etComfirmPwd.getText().toString().isEmpty()) {
                    showToast("确认密码为空");
                    return;
                } else {
                    updatePassword();
                }

                break;
            case R.id.tv_forget_pwd:
                intent.setClass(this, FindPassWordActivity.class);
                // The "title" extra lets FindPassWordActivity label itself for this entry point.
                intent.putExtra("title", "忘记密码");

                startActivity(intent);
                break;
        }
    }

    //刷新token
    public void getAccessToken() {

        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {

                if (baseBean.getError() == 0) {

                    // Expiry in seconds is turned into an absolute millisecond time, e.g. 3600
                    // gives now plus 3,600,000 ms.
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();

                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // Retries the password change; token_time is now in the future, so the request
                    // itself is sent.
                    updatePassword();
                }
            }

        };

        HttpMethods.getInstance().accessToken(new ProgressSubscriber(onNextListener, this, false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    //修改登录密码
    private void updatePassword() {
        // An expired token leads to a refresh first; the refresh callback brings control back
        // here.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            //修改密码回调
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0) {
                        Log.i("------------", baseBean.toString());
                        showToast(baseBean.getMessage());
                        finish();

                    }
                }
            };
            // The three password fields are read again at send time, so a retry after a token
            // refresh uses the current field contents.
            String value = "{\"yuanPassword\":" + JSONObject.quote(etOldPwd.getText().toString()) + ",\"password\":" + JSONObject.quote(etPwd.getText().toString()) + ",\"re_password\":" + JSONObject.quote(etComfirmPwd.getText().toString()) + ",\"access_token\":\"" + access_token + "\"}";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), value);
            HttpMethods.getInstance().updatePassword(new ProgressSubscriber(onNextListener, this, true), requestBody);
        }
    }
}
