/*
 * Shows the user's virtual-coin balance and a paged list of coin records. getVirtual posts the
 * access token and writes the balance into tvPrice. initData posts the token with the page number
 * start and appends that page to recoardBeanList, which the adapter displays. Pulling up advances
 * start and loads the next page; pulling down clears the list, resets start to 1 and reloads. Each
 * request first compares the inherited token_time with the clock. If the token has expired,
 * getAccessToken renews it and runs both loads again. isShowDialog starts true, and the first
 * swipe sets it false for every later request.
 */
package com.callero.youdao.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.callero.youdao.adapter.RecoardAdapter;
import com.callero.youdao.bean.RecoardBean;
import com.callero.youdao.bean.VirtualBean;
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

public class MyCurrencyActivity extends BaseActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_top)
    TextView tvTop;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.img_none)
    ImageView imgNone;
    @BindView(R.id.srl_all)
    SmartRefreshLayout srlAll;
    @BindView(R.id.rec_detail)
    RecyclerView recDetail;
    /**
     * Shared with the adapter, which displays this same list. Pages are added to it in place
     * rather than replacing it.
     */
    private List<RecoardBean> recoardBeanList;
    private RecoardAdapter recoardAdapter;


    /**
     * A 1-based page number. The value 1 also tells initData that an empty result means there are
     * no records at all.
     */
    private int start = 1;//开始条目
    /**
     * Passed to every ProgressSubscriber here. Only the loads before the first swipe send true.
     */
    private boolean isShowDialog = true;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_layout);
        ButterKnife.bind(this);
        getToken();
        initViews();
        // An expired token is renewed once here; the renewal then loads both the balance and
        // page one.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            getVirtual();
            initData();
        }
    }

    @Override
    public void initViews() {
        tvTop.setText("有道币");
        recoardBeanList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(this);
        recDetail.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recDetail.setNestedScrollingEnabled(false);
        recDetail.setLayoutManager(linear);
        recoardAdapter = new RecoardAdapter(this, recoardBeanList);
        recoardAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {

            }
        });
        recDetail.setAdapter(recoardAdapter);

        //上拉加载
        srlAll.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Closes the footer after 2000 ms whether or not the page has arrived by then.
                refreshlayout.finishLoadmore(2000);
                // Advanced before the request is made, and not reverted if that page comes back
                // empty.
                start++;
                isShowDialog = false;
                initData();
            }
        });
        //下拉刷新
        srlAll.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshlayout.finishRefresh(2000);
                // The old rows are cleared and the adapter told before page 1 is fetched, so the
                // list is empty while the reload is pending.
                recoardBeanList.clear();
                recoardAdapter.notifyDataSetChanged();
                start = 1;
                isShowDialog = false;
                initData();
            }
        });

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    // Expiry is now plus expires seconds in millis, e.g. expires 3600 gives now +
                    // 3,600,000 ms.
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // Runs both loads after renewal, because the expired check in onCreate skipped
                    // both of them.
                    getVirtual();
                    initData();
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, this,
                false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    @Override
    public void initData() {
        // Same expiry guard as getVirtual. An expired token sends no list request; the renewal
        // callback calls initData again instead.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<List<RecoardBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<RecoardBean>>>() {
                @Override
                public void onNext(BaseBean<List<RecoardBean>> listBaseBean) {
                    // Any exception while applying the response is caught and ignored, leaving the
                    // list as it was.
                    try {
                        // Three outcomes. A page with data hides the empty image and is appended.
                        // No data on page 1 shows the empty image. No data on a later page, e.g.
                        // start 3, only shows the "no more data" toast.
                        if (listBaseBean.getError() == 0 && listBaseBean.getData() != null) {
                            Log.i("------------", listBaseBean.toString());
                            //有数据
                            imgNone.setVisibility(View.GONE);
                            recoardBeanList.addAll(listBaseBean.getData());
                            recoardAdapter.notifyDataSetChanged();
                        } else if (start == 1) {
                            imgNone.setVisibility(View.VISIBLE);
                            recoardAdapter.notifyDataSetChanged();
                        } else {
                            showToast("没有更多数据了");
                        }
                    } catch (Exception e) {

                    }

                }
            };
            // start is sent as a quoted string, e.g. {"access_token":"<token>","start":"2"}.
            String json = "{\"access_token\":\"" + access_token +
                    "\",\"start\":\"" + start
                    + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse(
                    "application/json;charset=utf-8"), json);
            HttpMethods.getInstance().virtualList(new ProgressSubscriber<>(onNextListener, this,
                    isShowDialog), body);
        }
    }

    /*获取虚拟币*/
    private void getVirtual() {
        // Fetches the balance with the same expiry guard as initData, so an expired token triggers
        // a renewal instead of the request.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<VirtualBean>> onNextListener = new SubscriberOnNextListener<BaseBean<VirtualBean>>() {
                @Override
                public void onNext(BaseBean<VirtualBean> baseBean) {
                    if (baseBean.getError() == 0) {
                        Log.i("------------", baseBean.toString());
                        // The balance text replaces the view's content only when error is 0; other
                        // values leave the old text.
                        tvPrice.setText(baseBean.getData().getVirtual());
                    }
                }
            };
            String json = "{\"access_token\":\"" + access_token +
                    "\"}";
            RequestBody body = RequestBody.create(MediaType.parse(
                    "application/json;charset=utf-8"), json);
            // Uses the same isShowDialog flag as the list request, although no swipe path calls
            // this method.
            HttpMethods.getInstance().getVirtual(new ProgressSubscriber<>(onNextListener, this,
                    isShowDialog), body);
        }
    }
}
