/*
 * Shows the logged-in user's profile (avatar, nickname, phone, balance and virtual currency) and
 * routes taps on its rows to the matching screens. The token, its expiry and the phone number come
 * from SharedHelper, both in onCreateView and on every onStart, so a login made on another screen
 * is picked up when the user returns. initData fetches the profile only while the token is
 * unexpired; otherwise getAccessToken gets a new token, saves it and calls initData again. Taps
 * open their screens only when a token is present, and otherwise show the login dialog from
 * MainActivity.
 */
package com.callero.youdao.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.callero.youdao.MainActivity;
import com.callero.youdao.R;
import com.callero.youdao.activity.AddrActivity;
import com.callero.youdao.activity.MyCollActivity;
import com.callero.youdao.activity.MyCurrencyActivity;
import com.callero.youdao.activity.MyForumActivity;
import com.callero.youdao.activity.MyFriendsActivity;
import com.callero.youdao.activity.MyInfoActivity;
import com.callero.youdao.activity.MyMailboxActivity;
import com.callero.youdao.activity.MyOrderActivity;
import com.callero.youdao.activity.MyPersonInfoActivity;
import com.callero.youdao.activity.MyWalletActivity;
import com.callero.youdao.bean.MeBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.SharedHelper;
import com.callero.youdao.view.ImageViewPlus;
import com.vondear.rxtools.RxTimeTool;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 个人中心页面
 */
public class PersonCenterFragment extends Fragment {
    Unbinder unbinder;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.iv_person)
    ImageView ivPerson;
    @BindView(R.id.iv_tou)
    ImageViewPlus ivTou;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_sign_in)
    TextView tvSignIn;
    @BindView(R.id.tv_my_price)
    TextView tvMyPrice;
    @BindView(R.id.ll_show)
    LinearLayout llShow;
    @BindView(R.id.ll_order)
    LinearLayout llOrder;
    @BindView(R.id.ll_wallet)
    LinearLayout llWallet;
    @BindView(R.id.ll_currency)
    LinearLayout llCurrency;
    @BindView(R.id.rl_coll)
    RelativeLayout rlColl;
    @BindView(R.id.rl_address)
    RelativeLayout rlAddress;
    @BindView(R.id.rl_info)
    RelativeLayout rlInfo;
    @BindView(R.id.rl_forum)
    RelativeLayout rlForum;
    @BindView(R.id.tv_currency_num)
    TextView tvCurrencyNum;
    @BindView(R.id.tv_info_num)
    TextView tvInfoNum;
    @BindView(R.id.rl_my_customer)
    RelativeLayout rlMyCustomer;
    @BindView(R.id.rl_my_friends)
    RelativeLayout rlMyFriends;
    @BindView(R.id.rl_my_mailbox)
    RelativeLayout rlMyMailbox;
    /**
     * An empty token means the user is logged out; it gates both the profile request and every
     * click.
     */
    private String access_token = "";
    private SharedHelper sharedHelper;
    /**
     * Expiry time in milliseconds; initData refreshes the token when this is earlier than the
     * current time.
     */
    private long token_time;
    private String phone;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_center_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        sharedHelper = new SharedHelper(getActivity());
        Map<String, Object> stringObjectMap = sharedHelper.readId();
        access_token= (String) stringObjectMap.get("token");
        token_time = (long) stringObjectMap.get("tokenTime");
        phone = (String) stringObjectMap.get("phone");
        init();
        // The profile is requested only when a token is stored; the logged-out view is filled in
        // by onStart instead.
        if(!access_token.isEmpty()){
            initData();

        }
        return view;
    }

    private void initData() {

        // After a successful refresh, getAccessToken calls initData again. If the refresh fails,
        // its callback does nothing, so the profile views keep their current content.
        if(token_time<RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        }else {
            SubscriberOnNextListener<BaseBean<MeBean>> onNextListener = new SubscriberOnNextListener<BaseBean<MeBean>>() {

                @Override
                public void onNext(BaseBean<MeBean> baseBean) {
                    if (baseBean.getError() == 0) {

                        // A null logo falls back to the bundled default image.
                        if(baseBean.getData().getLogo()==null){
                            Glide.with(getActivity()).load(R.mipmap.img_default).into(ivTou);
                        }else{
                            Glide.with(getActivity()).load(baseBean.getData().getLogo()).into(ivTou);
                        }
                        tvNickname.setText(baseBean.getData().getName());
                        tvSignIn.setText(baseBean.getData().getPhone());
                        // The price is shown after a ¥ prefix, for example 12.5 becomes ¥12.5.
                        tvMyPrice.setText("¥" + baseBean.getData().getPrice());
                        tvCurrencyNum.setText(baseBean.getData().getVirtual());
                    }
                }


            };
            // The real token goes into the request body, while the log line below prints a masked
            // copy so the token is not written to the log.
            String json = "{\"access_token\":\"" + access_token+"\"}";
            Log.i("============code", "{\"access_token\":\"***\"}");
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
            HttpMethods.getInstance().myDa(new ProgressSubscriber<BaseBean<MeBean>>(onNextListener, getActivity(), false), body);
        }
    }

    private void init() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reread on every start, so changes saved by other screens, such as a login or logout,
        // take effect here.
        Map<String, Object> stringObjectMap = sharedHelper.readId();
        access_token= (String) stringObjectMap.get("token");
        token_time = (long) stringObjectMap.get("tokenTime");
        phone = (String) stringObjectMap.get("phone");
        Log.i("fragment_uid","uid=" + (access_token == null ? "null" : "***"));
        // Logging out resets only the avatar and nickname; the phone, price and currency views
        // keep what they last showed.
        if(access_token.isEmpty()){
            Glide.with(this).load(R.mipmap.img_default).into(ivTou);
            tvNickname.setText("");
        }else{
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * One handler serves twelve views. ll_show has no case below, so tapping it while logged in
     * does nothing.
     */
    @OnClick({R.id.ll_show, R.id.iv_person, R.id.ll_wallet, R.id.ll_currency, R.id.ll_order, R.id.rl_coll, R.id.rl_address, R.id.rl_info, R.id.rl_forum,R.id.rl_my_mailbox,R.id.rl_my_friends,R.id.rl_my_customer})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        // Uses the token read by the most recent onStart, onCreateView or token refresh.
        if(!access_token.isEmpty()){
            switch (view.getId()) {
                case R.id.iv_person:
                    intent.setClass(getActivity(), MyPersonInfoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_wallet:
                    intent.setClass(getActivity(), MyWalletActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_currency:
                    intent.setClass(getActivity(), MyCurrencyActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_order:
                    intent.setClass(getActivity(), MyOrderActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_coll:
                    intent.setClass(getActivity(), MyCollActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_address:
                    intent.setClass(getActivity(), AddrActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_info:
                    intent.setClass(getActivity(), MyInfoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_forum:
                    intent.setClass(getActivity(), MyForumActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_my_mailbox:
                    intent.setClass(getActivity(), MyMailboxActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_my_friends:
                    intent.setClass(getActivity(), MyFriendsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_my_customer:
                    // The customer-service row opens the dialer with a fixed number instead of a
                    // new screen.
                    call("010-55550100");
                    break;
            }
        }else {
            MainActivity.showLoginDialog(getActivity());
        }
    }

    //跳转到拨号界面，同时传递电话号码
    private void call(String str) {
        // ACTION_DIAL only fills in the number in the dialer and does not place the call, so no
        // call permission is needed.
        Intent dialIntent =  new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +str ));
        // NEW_TASK starts the dialer as a separate task.
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialIntent);
    }
    //获取access_token
    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if(baseBean.getError()==0){
                    // Example: an expires of 3600 seconds sets the expiry to now plus 3,600,000
                    // ms; the same value is saved through SharedHelper.
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token=baseBean.getAccess_token();
                    Log.e("token","=========="+token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(),phone,token_time);
                    // Retries the profile request with the new token, which now passes the expiry
                    // check.
                    initData();
                }
            }
        };
        // Sends the stored phone number with a fixed second argument; only a response with error 0
        // updates the token.
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, getActivity(), false), phone,"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

    }
}
