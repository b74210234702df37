/*
 * Shows the invitation screen: a two-tab pager of fragments plus four summary amounts filled from
 * a server call. onCreate binds the views, calls getToken, builds the pager in initViews and then
 * calls initData. initData compares the inherited token_time with the current time. If it has
 * passed, getAccessToken requests a new token, saves it with its expiry through sharedHelper and
 * calls initData again. On the second pass initData posts the access token as JSON and writes the
 * returned amounts into the TextViews. The pager adapter reads fragmentList and titles by the same
 * position index.
 */
package com.callero.youdao.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.callero.youdao.R;
import com.callero.youdao.bean.YaoBean;
import com.callero.youdao.fragment.CashDetialsFragment;
import com.callero.youdao.fragment.InvitationRecoardFragment;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.TabUtil;
import com.vondear.rxtools.RxTimeTool;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MyYaoActivity extends BaseActivity {

    private String uid;
    /**
     * Tab labels, looked up by the same position as fragmentList in the adapter; getPageTitle
     * would throw if fragmentList held more than two entries.
     */
    private String[] titles = {"邀请记录", "提成明细"};
    private List<Fragment> fragmentList;
    private MyAdapter adapter;
    public static int num = 0;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.vp)
    ViewPager vp;
    @BindView(R.id.tv_ticheng_price)
    TextView tvTichengPrice;
    @BindView(R.id.tv_dai)
    TextView tvDai;
    @BindView(R.id.tv_yi)
    TextView tvYi;
    @BindView(R.id.tv_person)
    TextView tvPerson;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_yao_layout);
        // Binding has to come before initViews, because the @BindView fields stay null until it
        // runs.
        ButterKnife.bind(this);
        // Called before initData, which compares the inherited token_time with the current time.
        getToken();
        initViews();
        initData();

    }

    @Override
    public void initViews() {
        toolbarTitle.setText("我的邀请");
        fragmentList = new ArrayList<>();
        fragmentList.add(new CashDetialsFragment());
        fragmentList.add(new InvitationRecoardFragment());
        adapter = new MyYaoActivity.MyAdapter(getSupportFragmentManager());
        vp.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's page count and titles, so the
        // adapter is set first.
        tabLayout.setupWithViewPager(vp);
        TabUtil.getInstance().reflex(tabLayout);
    }

    @Override
    public void initData() {
        // A passed expiry defers the request: getAccessToken's success callback re-enters
        // initData, and only then is the list request sent with the new token.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<YaoBean>> onNextListener = new SubscriberOnNextListener<BaseBean<YaoBean>>() {
                @Override
                public void onNext(BaseBean<YaoBean> baseBean) {
                    // Each amount is written only when its value is non-null, so a missing value
                    // leaves that view's current text in place.
                    if (baseBean.getError() == 0 && baseBean.getData() != null) {
                        Log.i("------------1", baseBean.toString());
                        if (baseBean.getData().getDai_price() != null) {
                            tvDai.setText(baseBean.getData().getDai_price());//待提成金额
                        }
                        if (baseBean.getData().getRecommend_ge() != null) {
                            tvPerson.setText(baseBean.getData().getRecommend_ge());//总邀请人数
                        }
                        if (baseBean.getData().getYi_price() != null) {
                            tvYi.setText(baseBean.getData().getYi_price());//已提成金额
                        }
                        if (baseBean.getData().getLeiji_price() != null) {
                            tvTichengPrice.setText(baseBean.getData().getLeiji_price());//累计提成金额
                        }

                    }
                }

            };
            // Body is built by string concatenation, e.g. token abc gives {"access_token":"abc"}.
            String code = "{" + "\"access_token\":" + "\"" + access_token + "\"" + "}";
            final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
            HttpMethods.getInstance().yaoList(new ProgressSubscriber<>(onNextListener, this, true), requestBody);
        }
    }

    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    // Expiry is stored as an absolute time in milliseconds, with expires treated
                    // as seconds: 7200 gives the current time plus 7,200,000 ms.
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // Only a response with error 0 retries initData; any other error ends the
                    // chain here, and no list request is sent.
                    initData();
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, this, false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    /**
     * Serves the pager's pages and tab titles by position from fragmentList and titles.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }

}
