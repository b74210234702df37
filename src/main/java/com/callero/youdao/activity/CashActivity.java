/*
 * Runs the withdrawal screen. On open it asks the server whether a payout account is bound and
 * updates the label and radio button to match; the cash button posts the entered amount as a
 * withdrawal. Both requests first compare the inherited token_time with the current time. When the
 * token has expired they call getAccessToken instead, and post_type records which request to
 * resume once the refresh succeeds. The bind screen is started with request code 1, and when it
 * returns result code 1 the status check runs again.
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.callero.youdao.R;
import com.callero.youdao.bean.BindBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.vondear.rxtools.RxTimeTool;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/*
 * 提现
 * */
public class CashActivity extends BaseActivity {

    @BindView(R.id.btn_cash)
    Button btnCash;
    @BindView(R.id.tv_ali)
    TextView tvAli;
    @BindView(R.id.et_price)
    EditText etPrice;
    @BindView(R.id.rb_bind)
    RadioButton rbBind;
    @BindView(R.id.rl_forum)
    RelativeLayout rlForum;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Starts true, so taps on the account row do nothing until a status reply reports the account
     * as unbound.
     */
    private boolean isBind = true;
    //请求方式 0:绑定状态    1：提现
    private int post_type = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_layout);
        ButterKnife.bind(this);
        // Runs before initData, which reads the inherited token_time and access_token.
        getToken();
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        toolbarTitle.setText("提现");
    }

    @Override
    public void initData() {
        // Set before the expiry check so that a refresh triggered here resumes with initData
        // rather than getMoney.
        post_type = 0;
        // token_time is an absolute deadline in epoch milliseconds (see getAccessToken). Once the
        // current time passes it, nothing is sent here, and the flow continues only when the
        // refresh reply arrives.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<BindBean>> onNextListener = new SubscriberOnNextListener<BaseBean<BindBean>>() {
                @Override
                public void onNext(BaseBean<BindBean> baseBean) {
                    if (baseBean.getError() == 0) {
                        Log.i("------------", baseBean.toString());
                        // The server marks an unbound account with the string "0". Any other value
                        // counts as bound and shows the radio button.
                        if (baseBean.getData().getAli().equals("0")) {
                            isBind = false;
                            tvAli.setText("点击绑定支付宝");
                            rbBind.setVisibility(View.GONE);
                        } else {
                            isBind = true;
                            tvAli.setText("支付宝");
                            rbBind.setVisibility(View.VISIBLE);
                        }

                    }
                }
            };
            // Produces a body of the form {"access_token":"<token>"}.
            String code = "{\"access_token\":\"" + access_token + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
            HttpMethods.getInstance().isBangAlindWei(new ProgressSubscriber<BaseBean<BindBean>>(onNextListener, this, false), body);
        }
    }

    private void getMoney(){
        // Marks the withdrawal as the request to resume if the token has to be refreshed first.
        post_type = 1;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    // Only a zero error code closes the screen. Any other reply leaves it open
                    // with the typed amount still in place.
                    if (baseBean.getError() == 0) {
                        Log.i("------------", baseBean.toString());
                        showToast(baseBean.getMessage());
                        finish();
                    }
                }
            };
            // The amount is sent as typed, with pay_type fixed to "1". For input 25.5 the body is
            // {"access_token":"<token>","price":"25.5","pay_type":"1"}.
            String code = "{\"access_token\":\"" + access_token + "\",\"price\":\"" + etPrice.getText().toString() + "\",\"pay_type\":\"1"  + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
            HttpMethods.getInstance().tiXianJiLu(new ProgressSubscriber<BaseBean>(onNextListener, this, false), body);
        }
    }

    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    // getExpires is multiplied by 1000 and added to the current time in
                    // milliseconds. For example, now = 1,000,000 and expires = 7200 gives
                    // token_time = 8,200,000.
                    token_time = RxTimeTool.getCurTimeMills() + (baseBean.getExpires() * 1000);
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(),phone,token_time);
                    // On success this continues with the request that asked for the refresh.
                    if (post_type == 0) {
                        initData();
                    } else {
                        getMoney();
                    }
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<BaseBean>(onNextListener, this, false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the bind launch below. Only result code 1 triggers a re-check, so
        // leaving the bind screen any other way leaves the display unchanged.
        if (requestCode == 1 && resultCode == 1) {
            initData();
        }
    }

    @OnClick({R.id.iv_back, R.id.rl_forum, R.id.btn_cash})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_forum:
                // When the account is already bound, taps on this row are ignored.
                if (!isBind) {
                    Intent intent = new Intent();
                    intent.setClass(CashActivity.this, BindAliPayActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.btn_cash:
                // Only an empty field is rejected here; any other text goes to getMoney unchanged.
                if(etPrice.getText().toString().isEmpty()){
                    showToast("请输入提现金额");
                    return;
                }
                getMoney();
                break;
        }
    }
}
