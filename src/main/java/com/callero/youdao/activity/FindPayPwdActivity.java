/*
 * Lets the user reset the payment password after phone verification. One button requests an SMS
 * code for the entered number and starts a 60-second countdown that locks that button. The submit
 * button checks that all four fields are filled and then calls find. find posts the phone, code
 * and both passwords together with the access token inherited from BaseActivity. If token_time has
 * already passed, find first calls getAccessToken, whose success handler stores the new token and
 * then calls find again.
 */
package com.callero.youdao.activity;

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
import com.callero.youdao.net.entity.RegBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.vondear.rxtools.RxTimeTool;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FindPayPwdActivity extends BaseActivity
{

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
    /**
     * Built once in onCreate, so the code button must not be pressed before onCreate has run.
     */
    TimeCount time;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_layout);
        // Must follow setContentView so the annotated fields resolve against the inflated layout;
        // toolbarTitle on the next lines would otherwise still be null.
        ButterKnife.bind(this);
        getToken();
        toolbarTitle.setText("修改支付密码");
        // 60000 ms in total with 1000 ms ticks; the tick handler divides by 1000, so 45300 ms left
        // shows as 45.
        time = new TimeCount(60000, 1000);
    }

    @Override
    public void initViews()
    {

    }

    @Override
    public void initData()
    {

    }

    @OnClick({R.id.btn_find_code, R.id.btn_find_submit})
    public void onViewClicked(View view)
    {
        // All four fields are read on every click, although the code button uses only the phone
        // number.
        String mobile = etFindMobile.getText().toString();
        String code = etFindCode.getText().toString();
        String pwd = etFindPwd.getText().toString();
        String check_pwd = etConfirmPwd.getText().toString();

        switch (view.getId())
        {
            case R.id.btn_find_code:
                // The countdown starts at once and runs whatever the outcome of the request.
                time.start();
                sendCode(mobile);
                break;
            case R.id.btn_find_submit:
                // Checks run in field order and only the first empty field is reported; with phone
                // and code both empty, only the phone message appears.
                if (mobile.isEmpty())
                {
                    showToast("手机号为空");
                }
                else if (code.isEmpty())
                {
                    showToast("验证码为空");
                }
                else if (pwd.isEmpty())
                {
                    showToast("密码为空");
                }
                else if (check_pwd.isEmpty())
                {
                    showToast("确认密码为空");
                }
                else
                {
                    find(mobile, pwd,check_pwd, code);
                }
                break;
            default:
                break;
        }
    }

    private void sendCode(String mobile)
    {
        SubscriberOnNextListener<BaseBean<RegBean>> onNextListener = new SubscriberOnNextListener<BaseBean<RegBean>>()
        {
            @Override
            public void onNext(BaseBean<RegBean> baseBean)
            {
                // This endpoint signals success with 200, and any other value shows nothing.
                if (200 == baseBean.getError())
                {
                    Log.i("------------", baseBean.toString());
                    showToast("验证码发送成功");
                }
            }
        };
        // JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes, so
        // input such as 1"2 still yields valid JSON.
        String s = "{\"phone\":" + JSONObject.quote(mobile) + "}";
        Log.i("============code", s.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);
        HttpMethods.getInstance().pasendCode(new ProgressSubscriber<>(onNextListener, this, true), requestBody);
    }

    public void getAccessToken(String mobile, String pwd,String check_pwd, String code)
    {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>()
        {
            @Override
            public void onNext(BaseBean baseBean)
            {
                // The token endpoint reports success with 0, unlike the 200 checked by the other
                // handlers.
                if (baseBean.getError() == 0)
                {
                    // expires is in seconds and is turned into an absolute deadline in ms; for
                    // example, expires 7200 gives now plus 7,200,000 ms.
                    token_time = (RxTimeTool.getCurTimeMills() + (baseBean.getExpires() * 1000));
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // token_time now lies in the future, so this second call to find takes the
                    // request branch instead of refreshing again.
                    find(mobile, pwd,check_pwd, code);
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, this, false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    private void find(String mobile, String pwd,String check_pwd, String code)
    {
        // The token is refreshed when token_time is earlier than the current time; the form values
        // are carried through so the request can resume afterwards.
        if (token_time < RxTimeTool.getCurTimeMills())
        {
            getAccessToken(mobile, pwd,check_pwd, code);
        }
        else
        {
            SubscriberOnNextListener<BaseBean<RegBean>> onNextListener = new SubscriberOnNextListener<BaseBean<RegBean>>()
            {
                @Override
                public void onNext(BaseBean<RegBean> baseBean)
                {
                    if (200 == baseBean.getError())
                    {
                        Log.i("------------", baseBean.toString());
                        showToast("密码修改成功");
                        // The screen closes only after a 200 reply; on any other reply the form
                        // stays filled in.
                        finish();
                    }
                }
            };
            String s = "{\"access_token\":\"" + access_token + "\",\"code\":" + JSONObject.quote(code) + ",\"password\":" + JSONObject.quote(pwd) + ",\"phone\":" + JSONObject.quote(mobile) + ",\"re_password\":" + JSONObject.quote(check_pwd) + "}";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);
            HttpMethods.getInstance().wangJiPay(new ProgressSubscriber<>(onNextListener, this, true), requestBody);
        }
    }


    /*定义一个倒计时的内部类*/
    class TimeCount extends CountDownTimer
    {
        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Repeated on every tick, so the button stays unclickable for the whole countdown.
            btnSencode.setClickable(false);
            btnSencode.setText("(" + millisUntilFinished / 1000 + ") 秒后可发送");
        }

        @Override
        public void onFinish()
        {
            // Runs once when the 60 s have elapsed and makes the button usable again for a new
            // code.
            btnSencode.setText("重新获取");
            btnSencode.setClickable(true);
        }
    }

    /**
     * A second binding for the back icon alone; it has no View parameter, unlike the handler for
     * the two form buttons.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked()
    {
        finish();
    }
}
