/*
 * Runs the account registration screen. The code button checks that a phone number was entered,
 * starts a 60-second countdown that locks the button, and posts the number to the send-code
 * endpoint. The register button validates the phone, code, password and confirmation, then fetches
 * a token; the token callback calls reg, which posts the full form and closes the screen when the
 * server reports error 0. The login link opens LoginActivity instead. TimeCount is an inner
 * countdown that writes the remaining seconds onto the code button, so it works on the bound view
 * fields.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.callero.youdao.R;
import com.callero.youdao.bean.TokenBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.entity.RegBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.vondear.rxtools.RxTextTool;

import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RegActivity extends BaseActivity {
    @BindView(R.id.et_reg_mobile)
    EditText etRegMobile;
    @BindView(R.id.btn_reg_code)
    Button btnRegCode;
    @BindView(R.id.et_reg_code)
    EditText etRegCode;
    @BindView(R.id.et_reg_pwd)
    EditText etRegPwd;
    @BindView(R.id.et_reg_confirm)
    EditText etRegConfirm;
    @BindView(R.id.tv_xieyi)
    TextView tvXieyi;
    @BindView(R.id.btn_agree_reg)
    Button btnAgreeReg;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.et_yaoqing)
    EditText etYaoqing;
    private int type = 1;
    /**
     * Created once in initViews and shared by the code button and TimeCount, so it must exist
     * before any click arrives.
     */
    TimeCount time;
    Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_layout);
        // Binding has to follow setContentView so the @BindView fields find their views; initViews
        // relies on them being bound.
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    public void initViews() {

        // Without a movement method, clickable spans in the login text would not react to touches.
        tvLogin.setMovementMethod(LinkMovementMethod.getInstance());
        RxTextTool.getBuilder("").append("已有账号，").append("马上登陆").setForegroundColor(getResources().getColor(R.color.colorLogin)).into(tvLogin);

        intent = new Intent();
        // 60000 ms total with 1000 ms ticks, so the button counts down from about 59 seconds to 0
        // before re-enabling.
        time = new TimeCount(60000, 1000);//60秒，间隔1秒
    }

    @Override
    public void initData() {

    }

    private void sendCode(String phone) {
        //注册时获取验证码
        SubscriberOnNextListener<BaseBean<RegBean>> onNextListener = new SubscriberOnNextListener<BaseBean<RegBean>>() {
            @Override
            public void onNext(BaseBean<RegBean> baseBean) {
                // Success here means error code 200, while the token and register callbacks test
                // for 0; any other value does nothing and shows no message.
                if (200 == baseBean.getError()) {
                    Log.i("------------", baseBean.toString());
                    showToast("验证码发送成功");

                }

            }
        };
        // JSONObject.quote adds the surrounding quotes and escapes quotes or backslashes, so a
        // number such as 13800000000 becomes {"phone":"13800000000"}.
        String value = "{\"phone\":" + JSONObject.quote(phone) + "}";
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), value);
        Log.i("============code", value.toString());
        HttpMethods.getInstance().pasendCode(new ProgressSubscriber(onNextListener, this, true), requestBody);
    }

    private void getToken(String phone, String pas, String code) {
        // 获取token
        SubscriberOnNextListener<BaseBean<TokenBean>> onNextListener = new SubscriberOnNextListener<BaseBean<TokenBean>>() {
            @Override
            public void onNext(BaseBean<TokenBean> baseBean) {
                if (baseBean.getError() == 0) {
                    Log.i("------------", baseBean.toString());
                    // A fresh token is fetched for every register attempt and handed straight to
                    // reg; if getError() is not 0 the chain stops silently.
                    reg(phone, pas, code, baseBean.getData().get_token_());
                }
            }
        };

        HttpMethods.getInstance().token(new ProgressSubscriber(onNextListener, this, false));
    }

    private void reg(String phone, String pas, String code, String token) {
        //注册
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    Log.i("------------", baseBean.toString());
                    showToast(baseBean.getMessage());
                    // Closing the screen after success returns to whatever activity started
                    // registration.
                    finish();
                }
            }
        };
        // The invitation code and the confirmation are read from their fields at send time; the
        // invitation code may be empty.
        String value = "{\"account\":" + JSONObject.quote(phone) + ",\"code\":" + JSONObject.quote(code) + ",\"bei_invitationCode\":" + JSONObject.quote(etYaoqing.getText().toString()) + ",\"password\":" + JSONObject.quote(pas) + ",\"token\":\"" + token + "\",\"re_password\":" + JSONObject.quote(etRegConfirm.getText().toString()) + "}";
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), value);
        HttpMethods.getInstance().register(new ProgressSubscriber(onNextListener, this, true), requestBody);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to file_path, replacing any existing file. On
     * IOException it only prints the stack trace and still returns the File, which may then be
     * missing or partly written.
     */
    public static File saveBitmapFile(Bitmap bitmap, String file_path) {
        //保存图片方法
        File file = new File(file_path);

        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    @OnClick({R.id.tv_login, R.id.btn_reg_code, R.id.btn_agree_reg, R.id.tv_xieyi})
    public void onViewClicked(View view) {

        // All four fields are read on every click, including the login link, so each case works
        // from the same snapshot.
        String phone = etRegMobile.getText().toString();
        String code = etRegCode.getText().toString();
        String pwd = etRegPwd.getText().toString();
        String confirm = etRegConfirm.getText().toString();

        switch (view.getId()) {
            case R.id.tv_login:
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_reg_code:

                if (phone.isEmpty()) {
                    showToast("手机号为空");
                    return;
                }
                // The countdown starts before the request and whatever its outcome, so the button
                // stays locked for the full minute even when sending fails.
                time.start();
                sendCode(phone);

                break;
            case R.id.btn_agree_reg:
                if (phone.isEmpty()) {
                    showToast("手机号为空");
                    return;
                }
                if (code.isEmpty()) {
                    showToast("验证码为空");
                    return;
                }
                if (pwd.isEmpty()) {
                    showToast("密码");
                    return;
                }
                // pwd is already known to be non-empty, so an empty confirmation fails this check
                // rather than passing.
                if (!pwd.equals(confirm)) {
                    showToast("两次密码不一致");
                    return;
                }
                getToken(phone, pwd, code);

                break;
        }
    }

    // 倒计时
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            btnRegCode.setClickable(false);
            // Integer division drops the fraction, e.g. 42800 ms shows "(42) 秒后可发送"; clickability
            // is turned off again on every tick.
            btnRegCode.setText("(" + millisUntilFinished / 1000 + ") 秒后可发送");

        }

        @Override
        public void onFinish() {

            // The button only becomes usable again here, once the whole 60 seconds have elapsed.
            btnRegCode.setText("重新获取");

            btnRegCode.setClickable(true);

        }
    }
}
