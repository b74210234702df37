/*
 * Shows a paged, pull-to-refresh list of DetailBean records fetched with yaoQingList, using the
 * same token check as the other list screens. initData requests the page in start when the cached
 * token is still valid; otherwise getAccessToken fetches a new token, saves it and calls initData
 * again. Refresh clears the list and resets start to 1, and load-more increments start. Both
 * append results to detailList, which the adapter displays.
 */
package com.callero.youdao.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.callero.youdao.R;
import com.callero.youdao.adapter.BaseRecycleAdapter;
import com.callero.youdao.adapter.DetailsAdapter;
import com.callero.youdao.bean.DetailBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.DividerItemDecoration;
import com.callero.youdao.utils.SharedHelper;
import com.vondear.rxtools.RxTimeTool;
import com.vondear.rxtools.fragment.FragmentLazy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CashDetialsFragment extends FragmentLazy {
    private List<DetailBean> detailList;
    private DetailsAdapter detailsAdapter;
    private SharedHelper sharedHelper;
    private String access_token = "";
    private long token_time;
    private String phone;
    Unbinder unbinder;
    @BindView(R.id.rl_coll)
    RecyclerView rlColl;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    /**
     * One-based page number sent as "start". It also decides whether an empty response shows the
     * empty image (page 1) or a toast.
     */
    private int start = 1;
    /**
     * True only for the first load; both listeners set it to false before requesting.
     */
    private boolean isShowDialog=true;
    @BindView(R.id.img_gone)
    ImageView imgGone;
    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oz_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        sharedHelper = new SharedHelper(getActivity());
        Map<String, Object> data = sharedHelper.readId();
        access_token = (String) data.get("token");
        // Unboxes the stored object, so "tokenTime" must be present as a Long.
        token_time = (long) data.get("tokenTime");
        phone = (String) data.get("phone");
        init();
        return view;
    }
    private void init() {
        detailList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(getActivity());
        rlColl.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        rlColl.setNestedScrollingEnabled(false);
        rlColl.setLayoutManager(linear);
        // Shares detailList with the adapter; every change is followed by notifyDataSetChanged.
        detailsAdapter = new DetailsAdapter(getActivity(), detailList);
        detailsAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {

            }
        });
        rlColl.setAdapter(detailsAdapter);
        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The footer closes after 2000 ms, independent of the network response.
                refreshlayout.finishLoadmore(2000);
                start++;
                isShowDialog=false;
                initData();
            }
        });
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshlayout.finishRefresh(2000);
                // Clearing before resetting start keeps page 1 from being appended to the old
                // rows.
                detailList.clear();
                detailsAdapter.notifyDataSetChanged();
                start = 1;
                isShowDialog=false;
                initData();
            }
        });
    }
    @Override
    protected void initData() {
        // An expiry time earlier than now means the token has expired, so this call only fetches a
        // token and the list is requested from its callback.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<List<DetailBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<DetailBean>>>() {
                @Override
                public void onNext(BaseBean<List<DetailBean>> bean) {
                    try {
                        // Appends on success. An empty result on page 1 shows imgGone; on later
                        // pages it shows "no more data" and keeps the rows already shown.
                        if (bean.getError() == 0 && bean.getData() != null) {
                            Log.i("------------", bean.toString());
                            imgGone.setVisibility(View.GONE);
                            detailList.addAll(bean.getData());
                            detailsAdapter.notifyDataSetChanged();
                        } else if (start == 1) {
                            imgGone.setVisibility(View.VISIBLE);
                            detailsAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                }
            };
            // The body carries only the token and the page number, with the page number sent as a
            // quoted string.
            String data = "{\"access_token\":\"" + access_token + "\",\"start\":\"" + start + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), data);
            HttpMethods.getInstance().yaoQingList(new ProgressSubscriber(onNextListener, getActivity(), isShowDialog), body);
        }
    }
    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean bean) {
                if (bean.getError() == 0) {
                    // Converts expires from seconds to an absolute time in milliseconds; with
                    // expires 3600 the token stays valid for 3,600,000 ms from now.
                    token_time = RxTimeTool.getCurTimeMills() + bean.getExpires() * 1000;
                    access_token = bean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(bean.getAccess_token(), phone, token_time);
                    // Always resumes the list request, since this screen has no other action that
                    // needs a token.
                    initData();
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber(onNextListener, getActivity(), false), phone,
                "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings created in initViews.
        unbinder.unbind();
    }
}
