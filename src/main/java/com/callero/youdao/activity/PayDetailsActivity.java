/*
 * Shows a paged list of wallet transactions with pull-to-refresh and load-more. The page number
 * start and the list detailList are shared by the two listeners and initData. Refresh empties the
 * list and resets to page 1, load-more advances the page, and each page's rows are appended.
 * initData first checks the inherited token_time, and when it has passed, getAccessToken saves a
 * new token and calls initData again. An empty or failed response shows the imgGone view on page 1
 * and a no-more-data toast on later pages.
 */
package com.callero.youdao.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.callero.youdao.R;
import com.callero.youdao.adapter.BaseRecycleAdapter;
import com.callero.youdao.adapter.WalletDetailAdapter;
import com.callero.youdao.bean.WalletDetailBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.DividerItemDecoration;
import com.vondear.rxtools.RxTimeTool;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PayDetailsActivity extends BaseActivity {


    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.img_gone)
    ImageView imgGone;
    @BindView(R.id.rl_coll)
    RecyclerView rlColl;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    private List<WalletDetailBean> detailList;
    private WalletDetailAdapter detailsAdapter;
    /**
     * Page number sent to the server; it starts at 1, only load-more raises it, and refresh sets
     * it back to 1.
     */
    private int start = 1;
    private boolean isShowDialog = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_layout);
        ButterKnife.bind(this);
        getToken();
        initViews();
        initData();

    }

    @Override
    public void initViews() {
        detailList = new ArrayList<>();
        toolbarTitle.setText("交易明细");
        LinearLayoutManager linear = new LinearLayoutManager(this);
        rlColl.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        rlColl.setNestedScrollingEnabled(false);
        rlColl.setLayoutManager(linear);
        detailsAdapter = new WalletDetailAdapter(this, detailList);
        detailsAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
            }
        });
        rlColl.setAdapter(detailsAdapter);
        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // finishLoadmore(2000) closes the loading indicator after 2000 ms whether or not
                // the response has arrived; start is raised before initData so the request asks
                // for the next page.
                refreshlayout.finishLoadmore(2000);
                start++;
                isShowDialog = false;
                initData();
            }
        });
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshlayout.finishRefresh(2000);
                // The list is emptied and the adapter notified before the reload, so page 1
                // replaces the old rows instead of being appended after them.
                detailList.clear();
                detailsAdapter.notifyDataSetChanged();
                start = 1;
                isShowDialog = false;
                initData();
            }
        });

    }

    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    // expires times 1000 gives an absolute expiry in milliseconds; a successful
                    // response calls initData again so the pending page request goes out with the
                    // new token.
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    initData();
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, this, false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    @Override
    public void initData() {
        // When the stored expiry is earlier than now, the page request waits until
        // getAccessToken's callback re-enters initData.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<List<WalletDetailBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<WalletDetailBean>>>() {
                @Override
                public void onNext(BaseBean<List<WalletDetailBean>> baseBean) {
                    try {
                        if (baseBean.getError() == 0 && baseBean.getData() != null) {
                            Log.i("------------", baseBean.toString());
                            imgGone.setVisibility(View.GONE);
                            // Appends this page after earlier ones; only the refresh listener
                            // empties the list.
                            detailList.addAll(baseBean.getData());
                            detailsAdapter.notifyDataSetChanged();
                        } else {
                            // start separates the cases: nothing returned for page 1 means there
                            // are no transactions, so the placeholder image shows, while nothing
                            // for page 3 means paging has run out.
                            if (start == 1) {
                                imgGone.setVisibility(View.VISIBLE);
                                detailsAdapter.notifyDataSetChanged();
                            } else {
                                showToast("没有更多数据了");
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            };
            // start is sent as a quoted string, e.g. token abc on page 2 gives
            // {"access_token":"abc","start":"2"}.
            String code = "{" + "\"access_token\":" + "\"" + access_token + "\"" + "," + "\"start\":" + "\"" + start + "\"" + "}";
            final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
            HttpMethods.getInstance().paymentDetails(new ProgressSubscriber<>(onNextListener, this, false), requestBody);
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
