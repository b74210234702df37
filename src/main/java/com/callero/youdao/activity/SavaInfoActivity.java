/*
 * Edits one value passed in by the caller and saves it as the user's nickname. The title and
 * starting text come from the "title" and "value" intent extras, and save sends the text as JSON
 * through HttpMethods.updateMyName. updateNickName first compares the inherited token_time with
 * the current time; if the token has expired, getAccessToken fetches and stores a new one and then
 * calls updateNickName again to send. On error 0 the new name goes back to the caller with result
 * code 2 and the screen closes.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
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

public class SavaInfoActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_save)
    TextView toolbarSave;
    @BindView(R.id.et_value)
    EditText etValue;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_info_layout);
        // Binding has to happen before initViews, which writes to toolbarTitle and etValue.
        ButterKnife.bind(this);
        getToken();
        initViews();
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        // If either extra is missing, getStringExtra yields null and the view shows empty text.
        toolbarTitle.setText(intent.getStringExtra("title"));
        etValue.setText(intent.getStringExtra("value"));
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.iv_back, R.id.toolbar_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.toolbar_save:
                // Only an empty field blocks saving; whitespace-only text is sent as it is.
                if (etValue.getText().toString().isEmpty()) {
                    showToast("请输入昵称");
                } else {
                    updateNickName();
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
                    // Expires is in seconds; multiplying by 1000 gives an absolute millisecond
                    // deadline, for example 3600 gives now plus 3,600,000 ms.
                    token_time = RxTimeTool.getCurTimeMills() + (baseBean.getExpires() * 1000);
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // The new token is stored before retrying, so updateNickName passes its time
                    // check and sends; a nonzero error stops without sending.
                    updateNickName();
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber(onNextListener, this, false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    private void updateNickName() {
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
                        Intent intent = new Intent();
                        // A caller that started this screen for a result receives the text under
                        // the key "name" with result code 2.
                        intent.putExtra("name", etValue.getText().toString());
                        setResult(2, intent);
                        finish();
                    }
                }
            };
            // JSONObject.quote escapes the nickname, so characters such as quotes or backslashes
            // cannot break the JSON body.
            String string = "{\"name\":" + JSONObject.quote(etValue.getText().toString()) + ",\"access_token\":\""
                    + access_token + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), string);
            HttpMethods.getInstance().updateMyName(new ProgressSubscriber(onNextListener, this, true), body);
        }
    }


}
