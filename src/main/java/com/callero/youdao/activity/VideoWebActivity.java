/*
 * Hosts a web page in a WebView next to a native video player, and lets scripts on that page drive
 * native features through a bridge object exposed to the page as "myObj". Each callAndroid(action,
 * params) call is ignored unless the page now loading has the same scheme and host as the URL the
 * activity was opened with. Accepted actions start payments, dial a number, close the screen,
 * prepare or start video playback, open the share dialog, or record whether the video is a
 * favourite. Bridge calls run off the main thread, so video work is posted to mHandler and the
 * share dialog goes through runOnUiThread, while the Alipay result comes back from a worker thread
 * as message 16. A toolbar menu offers favouriting, which first renews the access token when it
 * has expired, plus sharing and a complaint screen.
 */
package com.callero.youdao.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.callero.youdao.R;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.entity.WeiXinBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.vondear.rxtools.RxTimeTool;
import com.vondear.rxtools.module.alipay.PayResult;
import com.vondear.rxtools.view.dialog.RxDialogLoading;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class VideoWebActivity extends BaseActivity {
    @BindView(R.id.web)
    WebView web;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_more)
    ImageView ivMore;
    PopupWindow pop;
    RxDialogLoading rxDialogLoading;
    @BindView(R.id.videoplayer)
    JZVideoPlayerStandard videoplayer;
    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity. Message
     * 16 carries the Alipay result map, 17 a video URL to play at once, and 18 a "thumb,video"
     * pair to prepare without starting.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(VideoWebActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(VideoWebActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 17:
                    // Stops whatever is playing before setUp, so a second videoSrc call replaces
                    // the current video instead of running beside it.
                    if (videoplayer.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                        JZVideoPlayer.releaseAllVideos();

                    }

                    videoplayer.setUp((String) msg.obj, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");

                    videoplayer.startVideo();

                    break;
                case 18:
                    // "thumbUrl,videoUrl"
                    String s = (String) msg.obj;
                    // The local arr hides the field of the same name. params must hold at least
                    // one comma, and only the first two parts are used: "a.jpg,b.mp4" gives
                    // thumbnail "a.jpg" and video "b.mp4".
                    String[] arr = s.split(",");
                    Glide.with(VideoWebActivity.this).load(arr[0]).into(videoplayer.thumbImageView);
                    videoplayer.setUp(arr[1], JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");

                    break;
                default:
                    break;
            }
        }
    };
    private int type = 0;
    /**
     * Link handed to the share SDK. It starts as the "url1" extra, or "url" when that is absent,
     * and the page can replace it through the "fUrl" action.
     */
    private String share_url = "";
    /**
     * Registered for the "PaySuccess" action in onCreate and removed in onDestroy; any such
     * broadcast closes this screen.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("====home====", "收到home");
            intent.putExtra("type", 2);
            finish();
        }
    };
    private String video_id = "";
    private String[] arr = new String[3];
    /**
     * Set only by the page's "is_sc" action. It picks the menu label and decides whether tapping
     * it sends a favourite request or only shows a toast.
     */
    private boolean is_sc = false;
    /**
     * Parsed from the launch URL; isPageOrigin compares only its scheme and host.
     */
    private Uri pageOrigin;
    /**
     * Written on the UI thread in onPageStarted and read on the bridge's background thread, hence
     * volatile.
     */
    private volatile boolean bridgeEnabled = false;
    /**
     * Reports the outcome of ShareWeb with a toast; a start event does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(VideoWebActivity.this, "分享成功", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(VideoWebActivity.this, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(VideoWebActivity.this, "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_web_layout);
        ButterKnife.bind(this);
        getToken();

        videoplayer.mRetryLayout.setVisibility(View.INVISIBLE);
        IntentFilter filter = new IntentFilter("PaySuccess");
        registerReceiver(broadcastReceiver, filter);
        rxDialogLoading = new RxDialogLoading(this);
        rxDialogLoading.show();
        Intent intent = getIntent();
        // The page is always loaded from "url", but sharing prefers "url1" when the caller
        // provides it.
        if (intent.getStringExtra("url1") != null) {
            share_url = intent.getStringExtra("url1");
        } else {
            share_url = intent.getStringExtra("url");

        }
        video_id = intent.getStringExtra("video_id");
        // Must run before the chrome client is set, because initWeb installs the settings, the
        // WebViewClient and the bridge.
        initWeb(intent.getStringExtra("url"));
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading dialog opened above is closed once loading passes 10%, and the
                // WebView is made visible then; later progress events repeat both calls.
                if (newProgress > 10) {
                    rxDialogLoading.dismiss();
                    web.setVisibility(View.VISIBLE);
                }

            }
        });
        initViews();
        initData();

    }

    /**
     * When the stored expiry is earlier than now, fetches a token first. getAccessToken calls back
     * into this method on success, so the request is then sent with the fresh token. A failed
     * token request, or one returning a nonzero error, sends no favourite request.
     */
    private void videoCollect() {
        if (token_time < com.vondear.rxtools.RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    {
                        if (baseBean.getError() == 0) {
                            Log.i("------------", baseBean.toString());
                            showToast("收藏成功");
                        }
                    }
                }
            };
            // Body is built by concatenation: video_id "42" with token "abc" gives
            // {"video_id":"42","access_token":"abc"}.
            String str = "{\"video_id\":\"" + video_id + "\",\"access_token\":\"" + access_token + "\"}";
            Log.i("============code", "video_id=" + video_id);

            RequestBody code = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), str);
            HttpMethods.getInstance().videoCollect(new ProgressSubscriber<>(onNextListener, this, false), code);
        }
    }

    public void getAccessToken() {

        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                {
                    if (baseBean.getError() == 0) {
                        // Expiry is now plus the lifetime in seconds turned into milliseconds:
                        // 7200 seconds at time T gives T + 7,200,000.
                        token_time = com.vondear.rxtools.RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                        access_token = baseBean.getAccess_token();
                        Log.e("token", "==========" + token_time);
                        // Persists the token, phone and expiry before retrying, so videoCollect's
                        // expiry check passes on this second call.
                        sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                        videoCollect();

                    }
                }
            }

        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, VideoWebActivity.this, false), phone,
                "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(broadcastReceiver);

    }

    @Override
    public void initViews() {

        videoplayer.backButton.setVisibility(View.GONE);

        videoplayer.batteryLevel.setVisibility(View.GONE);
        // Stretches the cover image to fill the player, whatever its aspect ratio.
        videoplayer.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every player when the activity leaves the foreground, so audio does
        // not keep playing.
        JZVideoPlayer.releaseAllVideos();

    }

    @Override
    public void initData() {

    }

    /**
     * Sets up JavaScript, DOM storage, in-app navigation and the bridge for the page at url.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    void initWeb(String url) {
        web.getSettings().setDefaultTextEncodingName("utf-8");
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        // A null url leaves pageOrigin null, so isPageOrigin returns false and the bridge stays
        // disabled.
        pageOrigin = url != null ? Uri.parse(url) : null;
        web.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                bridgeEnabled = isPageOrigin(url);
                super.onPageStarted(view, url, favicon);
            }

        });
        web.loadUrl(url);
        web.addJavascriptInterface(new Contact() {

            @JavascriptInterface
            @Override
            public void callAndroid(String action, String params) {
                // Calls from a page on another origin are dropped silently.
                if (!bridgeEnabled) {
                    return;
                }
                Log.i("-----------", action + "==========" + params);
                Intent intent = new Intent();
                // Sent to the handler only by the video actions.
                Message ms = Message.obtain();
                switch (action) {
                    case "pay":
                        // params is the Alipay order string; pay() runs it on a worker thread.
                        pay(params);
                        break;

                    case "phone":
                        call(params);


                        break;
                    case "back":
                        finish();
                        break;
                    // params is JSON mapped onto WeiXinBean. Its fields are copied into a PayReq
                    // with the fixed package value "Sign=WXPay" and sent through the WeChat open
                    // SDK; this method does not handle the payment result.
                    case "wx_pay":
                        Gson gson = new Gson();
                        WeiXinBean weiXinBean = gson.fromJson(params, WeiXinBean.class);
                        IWXAPI iwxapi = WXAPIFactory.createWXAPI(VideoWebActivity.this, weiXinBean.getAppid()); //初始化一个WXAPI实例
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
                    case "pay1":
                        arr = action.split(",");

                        break;
                    case "videoSrc":
                        // The player must be touched on the UI thread, so the URL is handed to
                        // mHandler as message 17.
                        ms.what = 17;
                        ms.obj = params;

                        mHandler.sendMessage(ms);

                        break;
                    case "videoImg":
                        // Same hand-off as videoSrc, but as message 18, which sets the thumbnail
                        // and prepares the video without starting it.
                        ms.what = 18;
                        ms.obj = params;

                        mHandler.sendMessage(ms);

                        break;
                    case "fUrl":
                        // Replaces the share link before the dialog opens, so every button in that
                        // dialog shares this URL.
                        share_url = params;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showShareDialog();
                            }
                        });

                        break;

                    case "is_sc":
                        // Only the exact string "1" marks the video as a favourite; any other
                        // value clears it.
                        if (params.equals("1")) {
                            is_sc = true;
                        } else {
                            is_sc = false;
                        }

                        break;
                    // Recognised but has no effect; unknown actions are also ignored.
                    case "addr":
                        break;

                }


            }

        }, "myObj");
    }

    /**
     * Compares scheme and host without regard to case, and treats two missing hosts as a match;
     * port, path and query are not compared.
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

    /**
     * Builds a new bottom-anchored, full-width dialog on each call. Each of its three buttons
     * calls ShareWeb with the current share_url and its own platform.
     */
    private void showShareDialog() {
        dialog = new Dialog(this, R.style.Theme_Light_Dialog_1);
        View inflate = LayoutInflater.from(this).inflate(R.layout.share_dialog, null);
        tv_weixin_share = inflate.findViewById(R.id.tv_share_weixin);
        tv_weixin_share = inflate.findViewById(R.id.tv_share_weixin);
        tv_qq_share = inflate.findViewById(R.id.tv_share_qq);
        tv_wxcircle_share = inflate.findViewById(R.id.tv_share_wxcircle);
        tv_1 = inflate.findViewById(R.id.tv_1);
        tv_1.setText("分享到");

        Window dialogWindow = dialog.getWindow();
        WindowManager m = getWindowManager();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogStyle);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        // 将属性设置给窗体
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
        dialog.setContentView(inflate);
        tv_weixin_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks for the package "com.tencent.mm" before sharing and shows a toast instead
                // when it is missing.
                if (isPackageInstalled(VideoWebActivity.this, "com.tencent.mm")) {
                    ShareWeb(R.mipmap.logo, SHARE_MEDIA.WEIXIN);
                } else {
                    showToast("没有安装微信客户端");
                }


            }
        });

        tv_qq_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ
                if (isQQClientAvailable(VideoWebActivity.this)) {
                    ShareWeb(R.mipmap.logo, SHARE_MEDIA.QQ);
                } else {
                    showToast("没有安装QQ客户端");
                }
            }
        });

        tv_wxcircle_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares straight away, with no installation check.
                ShareWeb(R.mipmap.logo, SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        dialog.show();
    }

    /**
     * Scans all installed packages and returns true on the first whose name matches either of the
     * two listed names, ignoring case; it returns false on a null list or no match.
     */
    public boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends a link card with share_url, a fixed title and a thumbnail from the given resource;
     * umShareListener reports the result.
     */
    private void ShareWeb(int thumb_img, SHARE_MEDIA share_media) {
        UMImage thumb = new UMImage(this, thumb_img);  //资源文件

        UMWeb umWeb = new UMWeb(share_url);
        umWeb.setThumb(thumb);
        umWeb.setTitle("闻师有道");
        new ShareAction(this).withMedia(umWeb).setPlatform(share_media).setCallback(umShareListener).share();
    }

    private void call(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in, such as "tel:123" for
        // "123", and places no call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The return sits in finally, so the result is true when package info is found and false after
     * NameNotFoundException.
     */
    public static boolean isPackageInstalled(Context mContext, String packagename) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        } finally {
            return packageInfo != null;
        }
    }

    /**
     * payV2 blocks until the payment flow ends, so it runs on a new thread. Its result map is then
     * posted as message 16 for the toast on the handler's thread.
     */
    private void pay(String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(VideoWebActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = 16;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Back closes the screen; the more icon opens the action popup under itself.
     */
    @OnClick({R.id.iv_back, R.id.iv_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                initPopWindow(ivMore);
                break;
        }
    }

    private TextView tv_coll, tv_share, tv_complaint;
    private Dialog dialog;
    private TextView tv_qq_share;
    private TextView tv_wxcircle_share;
    private TextView tv_weixin_share;
    private TextView tv_1;

    /**
     * Builds a new popup on each tap. The favourite label reflects is_sc when the popup opens and
     * does not change while it stays open.
     */
    private void initPopWindow(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.share_popwindow, null, false);
        tv_coll = view.findViewById(R.id.tv_coll);
        tv_share = view.findViewById(R.id.tv_share);
        tv_complaint = view.findViewById(R.id.tv_complaint);
        // Label and click behaviour both follow is_sc, so the page's "is_sc" report decides
        // whether favouriting is offered.
        if (is_sc) tv_coll.setText("已收藏");
        else tv_coll.setText("收藏");
        tv_coll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_sc) {
                    showToast("已收藏");
                } else {
                    videoCollect();
                }
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        tv_complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(VideoWebActivity.this, ComplaintaActivity.class);
                intent.putExtra("video_id", video_id);
                startActivity(intent);
            }
        });
        pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setAnimationStyle(R.anim.anim_pop);
        //设置点击弹窗外部时消失
        pop.setFocusable(false);
        pop.setOutsideTouchable(true);
        //设置回调监听
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pop.dismiss();
            }
        });
        pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        int[] location = new int[2];
        // 获取控件在屏幕的位置
        v.getLocationOnScreen(location);
        // 得到x, y轴的位置
        int x = location[0];
        int y = location[1];
        // Places the popup left of and below the anchor. An icon at (1000, 50) that is 60 by 60
        // gives (1000-60-70, 50+60+20) = (870, 130).
        pop.showAtLocation(v, Gravity.NO_GRAVITY, x - v.getWidth() - 70, y + v.getHeight() + 20);


    }

    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        // Walks back through the WebView's history first and leaves the screen only when no
        // earlier page is left.
        if (web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();

        }

    }

    interface Contact {

        @JavascriptInterface
        public void callAndroid(String action, String params);
    }
}
