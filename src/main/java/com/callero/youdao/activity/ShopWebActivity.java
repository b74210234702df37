/*
 * Loads the "url" extra into a WebView with JavaScript and DOM storage enabled, keeps link
 * navigation inside the view, and sets the toolbar title from each finished page. The myObj object
 * forwards calls to onBridgeAction only while bridgeEnabled is true. That flag is recomputed at
 * the start of every page load by comparing the page's scheme and host with pageOrigin. The
 * actions start an Alipay payment on a worker thread, with the result returned through mHandler.
 * They can also send a WeChat pay request, open the dialler, or close the screen. Back walks the
 * web history before leaving.
 */
package com.callero.youdao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.callero.youdao.R;
import com.callero.youdao.net.entity.WeiXinBean;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vondear.rxtools.module.alipay.PayResult;

import java.util.Map;

/**
 * Shows a page of the site (article, goods, checkout, order) given in the "url" extra. The page
 * talks to the app through window.myObj.callAndroid(action, params), honoured only while the
 * page is on the opening url's scheme and host.
 */
public class ShopWebActivity extends BaseActivity {
    @BindView(R.id.web)
    WebView web;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    /**
     * Null when there is no url extra. In that case isPageOrigin returns false for every page and
     * the bridge stays off.
     */
    private Uri pageOrigin;
    /**
     * volatile because onPageStarted writes it on the UI thread, while JavaScript interface calls
     * read it on the WebView's own background thread.
     */
    private volatile boolean bridgeEnabled = false;
    /**
     * Created on the main thread with the activity, so the toasts run on the UI thread. msg.obj is
     * the map returned by payV2. The message's what value is never checked.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                Toast.makeText(ShopWebActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ShopWebActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_web_layout);
        ButterKnife.bind(this);
        initWeb(getIntent().getStringExtra("url"));
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    void initWeb(String url) {
        web.getSettings().setDefaultTextEncodingName("utf-8");
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        pageOrigin = url != null ? Uri.parse(url) : null;
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url in the same view and returning true keeps navigation inside the
                // app. onPageStarted then re-evaluates the bridge for the new page.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Evaluated before the page's scripts run. A page on the same host but another
                // scheme, or on another host, turns the bridge off until a matching page starts.
                bridgeEnabled = isPageOrigin(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                toolbarTitle.setText(view.getTitle());
            }
        });
        web.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callAndroid(String action, String params) {
                // Calls made while the bridge is off are dropped without any reply to the page.
                if (bridgeEnabled) {
                    onBridgeAction(action, params);
                }
            }
        }, "myObj");
        // With no url the view stays blank, though the bridge object is still registered.
        if (url != null) {
            web.loadUrl(url);
        }
    }

    /**
     * params is the raw string from the page. Actions other than the four below do nothing.
     */
    void onBridgeAction(String action, final String params) {
        switch (action) {
            case "pay":
                // payV2 blocks until the payment ends, so it runs on its own thread and posts the
                // result map back to mHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> result = new PayTask(ShopWebActivity.this).payV2(params, true);
                        mHandler.sendMessage(mHandler.obtainMessage(16, result));
                    }
                }).start();
                break;
            case "wx_pay":
                // params must be JSON matching WeiXinBean. packageValue is a fixed literal, and
                // every other field is copied from the page's JSON. The payment outcome is not
                // handled here.
                WeiXinBean weiXinBean = new Gson().fromJson(params, WeiXinBean.class);
                IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, weiXinBean.getAppid());
                iwxapi.registerApp(weiXinBean.getAppid());
                PayReq request = new PayReq();
                request.appId = weiXinBean.getAppid();
                request.partnerId = weiXinBean.getPartnerid();
                request.packageValue = "Sign=WXPay";
                request.prepayId = weiXinBean.getPrepayid();
                request.nonceStr = weiXinBean.getNoncestr();
                request.timeStamp = weiXinBean.getTimestamp();
                request.sign = weiXinBean.getSign();
                iwxapi.sendReq(request);
                break;
            case "phone":
                // ACTION_DIAL only opens the dialler with the number filled in, so no call
                // permission is used.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + params));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case "back":
                finish();
                break;
        }
    }

    /**
     * Scheme and host are compared without regard to case, and port and path are ignored. A url
     * with no scheme never matches. A null host matches only when the origin's host is null too.
     */
    private boolean isPageOrigin(String url) {
        if (url == null || pageOrigin == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return scheme != null && scheme.equalsIgnoreCase(pageOrigin.getScheme())
                && (host == null ? pageOrigin.getHost() == null : host.equalsIgnoreCase(pageOrigin.getHost()));
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Steps back through pages visited in the WebView first, and leaves the activity only when
        // there is no history left.
        if (web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
