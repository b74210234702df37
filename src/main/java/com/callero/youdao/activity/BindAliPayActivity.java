/*
 * Binds a payment account by sending the entered account number and real name together with the
 * saved token. The bind button checks both fields. bindAli then either sends the request or, when
 * the token has expired, fetches a new one whose callback calls bindAli again. A successful bind
 * closes the screen with result code 1.
 */
package com.callero.youdao.activity;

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

public class BindAliPayActivity extends BaseActivity{

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_account_num)
    EditText etAccountNum;
    @BindView(R.id.btn_bind)
    Button btnBind;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_layout);
        ButterKnife.bind(this);
        // getToken must run before any bind so that the token and expiry hold saved values.
        getToken();
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        toolbarTitle.setText("绑定支付宝");
    }

    @Override
    public void initData() {

    }

    private void bindAli(){
        // When no token was saved, token_time stays at 0, so the first bind fetches a token first.
        if (token_time< RxTimeTool.getCurTimeMills()){
            getAccessToken();
        }else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0){
                        Log.i("------------",baseBean.toString());
                        showToast(baseBean.getMessage());
                        // Result code 1 tells the caller the bind succeeded. A nonzero error keeps
                        // the screen open with no message.
                        setResult(1);
                        finish();
                    }
                }
            };

            // JSONObject.quote wraps each text in quotes and escapes it; for example, a name a"b
            // becomes "a\"b", so quotes typed by the user stay inside the string. The token is
            // inserted as it is.
            String s = "{\"access_token\":\"" + access_token +"\",\"account\":"+
                    JSONObject.quote(etAccountNum.getText().toString())+",\"name\":" +JSONObject.quote(etName.getText().toString())+
                    ",\"pay_type\":\"1\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);
            HttpMethods.getInstance().boundAli(new ProgressSubscriber<>(onNextListener,this,false),body);
        }

    }

    /**
     * 获取token
     */
    public void getAccessToken(){
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0){
                    // expires is multiplied by 1000 to match the millisecond clock. On error 0 the
                    // token is saved with the phone and bindAli is retried; otherwise nothing
                    // further happens.
                    token_time =  RxTimeTool.getCurTimeMills() + baseBean.getExpires()*1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token","=========="+token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(),phone,token_time);
                    bindAli();
                }
            }
        };

        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener,this,false),phone,"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    @OnClick({R.id.iv_back, R.id.btn_bind})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_bind:
                // The account is checked before the name, so with both empty only the account
                // prompt shows. A value of only spaces counts as filled.
                if (etAccountNum.getText().toString().isEmpty()){
                    showToast("请输入支付宝账号");
                }else if (etName.getText().toString().isEmpty()){
                    showToast("请输入真实姓名");
                }else {
                    bindAli();
                }
                break;
        }
    }
}
