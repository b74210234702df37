/*
 * Shows the user's invitation QR code and invitation code, and opens MyYaoActivity from the invite
 * button. initData checks token_time. If it is past, getAccessToken fetches and saves a new token
 * and then calls initData again. A failed token request (non-zero error) ends the chain without a
 * retry. onCreate calls getToken before initData, and initViews is never called.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.callero.youdao.R;
import com.callero.youdao.bean.YaoMsgBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.vondear.rxtools.RxTimeTool;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MyFriendsActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_zxing)
    ImageView ivZxing;
    @BindView(R.id.tv_yaoqing)
    TextView tvYaoqing;
    @BindView(R.id.tv_yaoqingma)
    TextView tvYaoqingma;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_layout);
        ButterKnife.bind(this);
        getToken();
        // initData reads access_token and token_time, so getToken runs first.
        initData();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // A token whose expiry time is already past is refreshed first. The refresh callback calls
        // initData again, which then takes the else branch.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<YaoMsgBean>> onNextListener = new SubscriberOnNextListener<BaseBean<YaoMsgBean>>() {
                @Override
                public void onNext(BaseBean<YaoMsgBean> result) {
                    // A non-zero error leaves the QR image and code text unchanged.
                    if (result.getError() == 0) {
                        //处理自己的业务逻辑
                        Log.i("------------", result.toString());

                        // Glide loads the QR code address from the response into ivZxing.
                        Glide.with(MyFriendsActivity.this).load(result.getData().getQrcode()).into(ivZxing);
                        tvYaoqingma.setText("邀请码：" + result.getData().getInvitationCode());
                    }

                }
            };

            // The request body carries only the token, for example {"access_token":"<token>"}.
            String json = "{" +
                    "\"access_token\":\"" + access_token +
                    "\"}";

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);

            HttpMethods.getInstance().yaoqing(new ProgressSubscriber<BaseBean<YaoMsgBean>>(onNextListener, this, false), requestBody);

        }

    }

    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean result) {
                if (result.getError() == 0) {
                    // Expiry is now plus expires seconds converted to milliseconds. For example,
                    // expires 3600 adds 3,600,000 ms.
                    token_time = RxTimeTool.getCurTimeMills() + (result.getExpires() * 1000);
                    access_token = result.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(result.getAccess_token(), phone, token_time);
                    // Retries the invitation request with the token just saved.
                    initData();
                }
            }
        };

        HttpMethods.getInstance().accessToken(new ProgressSubscriber<BaseBean>(onNextListener, MyFriendsActivity.this, false), phone, "YOUR_APP_SECRET");

    }


    @OnClick({R.id.iv_back, R.id.tv_yaoqing})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_yaoqing:
                Intent intent = new Intent();
                intent.setClass(MyFriendsActivity.this, MyYaoActivity.class);
                startActivity(intent);

                break;
        }
    }

}
