/*
 * Shows the wallet balance and links to the payment details, cash and recharge screens. initData
 * checks the inherited token_time against the current time. When it has passed, getAccessToken
 * fetches a new token, saves it and calls initData again. That second run requests the balance
 * with the token and writes it into the price view. Only a reply with error 0 changes the view.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.callero.youdao.R;
import com.callero.youdao.bean.PriceBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.vondear.rxtools.RxTimeTool;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MyWalletActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_top)
    TextView tvTop;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.btn_recharge)
    Button btnRecharge;
    @BindView(R.id.rl_cash)
    RelativeLayout rlCash;
    @BindView(R.id.rl_details)
    RelativeLayout rlDetails;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_layout);
        ButterKnife.bind(this);
        // Runs before initData, which depends on token_time and access_token for its expiry check
        // and request.
        getToken();
        initViews();
        initData();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // A token that expires exactly now still passes; only a time already in the past triggers
        // a refresh.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<PriceBean>> onNextListener = new SubscriberOnNextListener<BaseBean<PriceBean>>() {
                @Override
                public void onNext(BaseBean<PriceBean> baseBean) {
                    if (baseBean.getError() == 0) {
                        Log.i("------------", baseBean.toString());
                        // Concatenating with "" turns the price into text whatever its numeric
                        // type, so 12.5 gives "12.5". It also keeps the value from being taken as
                        // a resource id by setText(int).
                        tvPrice.setText("" + baseBean.getData().getPrice());


                    }

                }
            };
            String code = "{\"access_token\":\"" + access_token + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
            HttpMethods.getInstance().getYu(new ProgressSubscriber<>(onNextListener, this, false), body);
        }
    }

    /**
     * expires is read as seconds: 3600 at time T sets token_time to T + 3,600,000 ms. After saving
     * the token, this calls initData again so the balance request follows the refresh. A nonzero
     * error stops here and leaves the balance unset.
     */
    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {

                if (baseBean.getError() == 0) {
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    initData();
                }


            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, this, false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

    }

    /**
     * Each target screen is started plainly, with no result returned to this one.
     */
    @OnClick({R.id.iv_back, R.id.rl_details, R.id.rl_cash, R.id.btn_recharge})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_details:
                intent.setClass(this, PayDetailsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_cash:
                intent.setClass(this, CashActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_recharge:
                intent.setClass(this, RechargeActivity.class);
                startActivity(intent);
                break;
        }

    }

}
