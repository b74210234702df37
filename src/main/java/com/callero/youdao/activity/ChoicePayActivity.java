/*
 * Takes a recharge amount from the launching intent and pays it through Alipay or WeChat Pay,
 * depending on which radio button is checked. Both paths post the amount and pay_type to the
 * server. The Alipay reply carries an order string that pay() hands to the Alipay PayTask on a
 * worker thread, and the result comes back to the main thread through mHandler. The WeChat reply's
 * fields are copied into a PayReq and sent through the WeChat API. Only the Alipay result is
 * handled here: a success status opens MyWalletActivity with clear-top and closes this screen.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.callero.youdao.R;
import com.callero.youdao.bean.RechargeBean;
import com.callero.youdao.bean.WeiBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.view.XRadioGroup;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vondear.rxtools.RxTimeTool;
import com.vondear.rxtools.module.alipay.PayResult;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/*
 * 选择充值方式
 * */
public class ChoicePayActivity extends BaseActivity implements XRadioGroup.OnCheckedChangeListener {

    // 支付宝支付结果消息
    private static final int SDK_PAY_FLAG = 16;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.rl_forum)
    RelativeLayout rlForum;
    @BindView(R.id.rb_weixin)
    RadioButton rbWeixin;
    @BindView(R.id.rl_weixin)
    RelativeLayout rlWeixin;
    @BindView(R.id.rb_ali)
    RadioButton rbAli;
    @BindView(R.id.rl_ali)
    RelativeLayout rlAli;
    @BindView(R.id.rg_pay)
    XRadioGroup rgPay;
    @BindView(R.id.btn_recharge)
    Button btnRecharge;

    /**
     * Read from the "price" extra and sent unchanged in both recharge bodies. It is null when the
     * extra is missing.
     */
    private String price;
    /**
     * Created during construction on the main thread, so handleMessage runs there. That lets the
     * toast and startActivity follow the blocking payV2 call, which runs on a background thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The unchecked cast holds because pay() is the only sender of SDK_PAY_FLAG,
                    // and it always attaches the Map returned by payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ChoicePayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ChoicePayActivity.this, MyWalletActivity.class);
                        // If a MyWalletActivity is already in the back stack, the activities above
                        // it are cleared, so going back from the wallet does not return to this
                        // screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(ChoicePayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    // 0：支付宝 1：微信 2：未选择
    private int pay_type = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_pay_layout);
        ButterKnife.bind(this);
        getToken();
        initViews();
    }

    @Override
    public void initViews() {
        toolbarTitle.setText("选择充值方式");
        rgPay.setOnCheckedChangeListener(this);
        // A missing extra shows an empty price and sends null in the request body.
        price = getIntent().getStringExtra("price");
        tvPrice.setText(price);
    }

    @Override
    public void initData() {

    }


    @OnClick({R.id.iv_back, R.id.btn_recharge})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_recharge:
                // 2 is the initial unselected value. onCheckedChanged only ever sets 0 or 1, so
                // once a choice is made this guard no longer fires.
                if (pay_type == 2) {
                    showToast("请选择支付方式");
                    return;
                }
                if (pay_type == 0) {
                    alipay();
                } else if (pay_type == 1) {
                    weixinPay();
                }
                break;
        }
    }


    private void alipay() {
        SubscriberOnNextListener<BaseBean<RechargeBean>> onNextListener = new SubscriberOnNextListener<BaseBean<RechargeBean>>() {
            @Override
            public void onNext(BaseBean<RechargeBean> baseBean) {
                if (baseBean.getError() == 0) {
                    Log.i("------------", baseBean.toString());
                    pay(baseBean.getData().getPay());
                }
            }
        };
        // pay_type is 0 on this path. For a price of "30" the body is
        // {"access_token":"<token>","price":"30","pay_type":"0"}.
        String code = "{\"access_token\":\"" + access_token + "\",\"price\":\"" + price + "\",\"pay_type\":\"" + pay_type + "\"}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
        HttpMethods.getInstance().Recharge(new ProgressSubscriber<BaseBean<RechargeBean>>(onNextListener, this, true), body);
    }

    private void weixinPay() {
        SubscriberOnNextListener<BaseBean<WeiBean>> onNextListener = new SubscriberOnNextListener<BaseBean<WeiBean>>() {
            @Override
            public void onNext(BaseBean<WeiBean> baseBean) {
                if (baseBean.getError() == 0) {
                    Log.i("------------", baseBean.toString());
                    // The appid from the reply creates and registers the API object and fills
                    // PayReq.appId. packageValue is the fixed "Sign=WXPay"; all other fields,
                    // including the signature, are copied from the server reply.
                    IWXAPI api = WXAPIFactory.createWXAPI(ChoicePayActivity.this, baseBean.getData().getWx_pay().getAppid());
                    api.registerApp(baseBean.getData().getWx_pay().getAppid());
                    PayReq payReq = new PayReq();
                    payReq.appId = baseBean.getData().getWx_pay().getAppid();
                    payReq.partnerId = baseBean.getData().getWx_pay().getPartnerid();
                    payReq.packageValue = "Sign=WXPay";
                    payReq.prepayId = baseBean.getData().getWx_pay().getPrepayid();
                    payReq.nonceStr = baseBean.getData().getWx_pay().getNoncestr();
                    payReq.timeStamp = baseBean.getData().getWx_pay().getTimestamp();
                    payReq.sign = baseBean.getData().getWx_pay().getSign();
                    api.sendReq(payReq);
                }
            }
        };
        // pay_type is 1 on this path, matching the rb_weixin selection, and the body otherwise has
        // the same shape as the Alipay request.
        String code = "{\"access_token\":\"" + access_token + "\",\"price\":\"" + price + "\",\"pay_type\":\"" + pay_type + "\"}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
        HttpMethods.getInstance().WeiBean(new ProgressSubscriber<BaseBean<WeiBean>>(onNextListener, this, true), body);
    }


    /**
     * payV2 blocks until the user finishes paying, so it runs on a new thread each time; the true
     * argument asks the SDK to show its loading UI. The result map only reaches the UI as a
     * message handled by mHandler.
     */
    private void pay(final String info) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ChoicePayActivity.this);
                Map<String, String> result = alipay.payV2(info, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    // expires is treated as seconds and turned into an absolute deadline in
                    // milliseconds. For example, expires = 3600 gives token_time = now +
                    // 3,600,000, which is saved with the phone number.
                    token_time = RxTimeTool.getCurTimeMills() + (baseBean.getExpires() * 1000);
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    if (pay_type == 1) {
                        alipay();
                    } else if (pay_type == 2) {
                    }
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<BaseBean>(onNextListener, this, false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

    }

    @Override
    public void onCheckedChanged(XRadioGroup group, int checkedId) {
        // Any other checked id leaves pay_type unchanged.
        switch (checkedId) {
            case R.id.rb_ali:
                pay_type = 0;
                break;
            case R.id.rb_weixin:
                pay_type = 1;
                break;
        }
    }

}
