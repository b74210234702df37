/*
 * Collects a suggestion or problem report from etOption and posts it through callBack. The commit
 * button rejects only an empty string, so text made of spaces is still sent. commitMessage checks
 * token_time. If the token has expired, getAccessToken fetches and saves a new one and then calls
 * commitMessage again. On a zero error the server's message is shown and the screen closes.
 */
package com.callero.youdao.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class MyMailboxActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.btn_commit)
    Button btnCommit;
    @BindView(R.id.et_option)
    EditText etOption;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_box_layout);
        ButterKnife.bind(this);
        // Loads the token state that commitMessage checks. initData is empty here and is never
        // called.
        getToken();
        initViews();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.tv_back, R.id.btn_commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:

                finish();
                break;
            case R.id.btn_commit:
                // Only an empty field is rejected; for example, "   " passes this check and is
                // submitted.
                if (etOption.getText().toString().isEmpty()) {
                    showToast("请输入您的建议或问题");
                } else {
                    commitMessage();
                }

                break;
        }
    }


    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean result) {
                if (result.getError() == 0) {
                    token_time = RxTimeTool.getCurTimeMills() + (result.getExpires() * 1000);
                    access_token = result.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(result.getAccess_token(), phone, token_time);
                    // Retries the submission with the new token. The text is read again from
                    // etOption at that moment.
                    commitMessage();
                }
            }
        };

        HttpMethods.getInstance().accessToken(new ProgressSubscriber<BaseBean>(onNextListener, MyMailboxActivity.this, false), phone, "YOUR_APP_SECRET");

    }

    private void commitMessage() {
        // An expired token sends control through getAccessToken, whose callback re-enters this
        // method once the new token is saved.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean result) {
                    if (result.getError() == 0) {
                        //处理自己的业务逻辑
                        Log.i("------------", result.toString());
                        showToast(result.getMessage());
                        // The screen closes only on success. With a non-zero error it stays open
                        // with the text kept, so the user can press commit again.
                        finish();
                    }
                }
            };

            // user text is quoted and escaped as a JSON string
            String json = "{" +
                    "\"content\":" + JSONObject.quote(etOption.getText().toString()) +
                    ",\"access_token\":\"" + access_token +
                    "\"}";

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);

            HttpMethods.getInstance().callBack(new ProgressSubscriber<BaseBean>(onNextListener, this, true), requestBody);
        }
    }

}
