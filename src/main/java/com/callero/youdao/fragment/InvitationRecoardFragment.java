/*
 * Shows a paged, pull-to-refresh list of TichengBean records fetched through
 * HttpMethods.yaoTiList, first renewing the access token whenever its stored expiry has passed.
 * initViews reads the saved token, expiry and phone, then init wires the RecyclerView, the adapter
 * and the refresh and load-more listeners. initData, an override of FragmentLazy, requests one
 * page. The fields start, isShowDialog, access_token and token_time carry paging and auth state
 * between the listeners, initData and getAccessToken. Each page is appended to recoardBeanList,
 * which the adapter renders.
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
import com.callero.youdao.adapter.TichengAdapter;
import com.callero.youdao.bean.TichengBean;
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

public class InvitationRecoardFragment extends FragmentLazy {

    @BindView(R.id.rl_coll)
    RecyclerView rlColl;
    @BindView(R.id.img_gone)
    ImageView imgGone;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    Unbinder unbinder;

    private List<TichengBean> recoardBeanList;
    private TichengAdapter recoardAdapter;


    /**
     * Token expiry as epoch milliseconds, compared with RxTimeTool.getCurTimeMills in initData.
     */
    private long token_time;
    private String access_token = "";
    /**
     * One-based page number sent to the server: set to 1 on refresh and incremented on each
     * load-more.
     */
    private int start = 1;
    /**
     * Stays true only until the first refresh or load-more gesture, so only the first load shows
     * the progress dialog.
     */
    private boolean isShowDialog = true;
    private SharedHelper sharedHelper;
    private String phone;

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_oz_layout, container, false);
        unbinder = ButterKnife.bind(this, v);
        sharedHelper = new SharedHelper(getActivity());
        Map<String, Object> userInfo = sharedHelper.readId();

        // readId must supply these keys, because the (long) cast unboxes and would throw on a null
        // tokenTime.
        access_token = (String) userInfo.get("token");
        token_time = (long) userInfo.get("tokenTime");
        phone = (String) userInfo.get("phone");

        init();
        return v;
    }

    private void init() {
        recoardBeanList = new ArrayList<>();

        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        rlColl.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        rlColl.setNestedScrollingEnabled(false); // 禁用嵌套滑动
        rlColl.setLayoutManager(lm);
        // The adapter holds recoardBeanList itself, so later addAll or clear calls followed by
        // notifyDataSetChanged change what is displayed.
        recoardAdapter = new TichengAdapter(getActivity(), recoardBeanList);
        recoardAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {

            }
        });
        rlColl.setAdapter(recoardAdapter);

        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Hides the load-more footer after 2000 ms, whether or not the request has
                // returned by then.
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
                // Clearing before resetting start to 1 makes the reload fill an empty list;
                // without it page 1 would be appended after the old rows.
                recoardBeanList.clear();
                recoardAdapter.notifyDataSetChanged();
                start = 1;
                isShowDialog = false;
                initData();
            }
        });
    }

    @Override
    protected void initData() {
        // With an expired token, getAccessToken fetches a new one and calls initData again on
        // success, so the page request goes out with the fresh token. If the token call reports an
        // error, no page is loaded.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<List<TichengBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<TichengBean>>>() {
                @Override
                public void onNext(BaseBean<List<TichengBean>> baseBean) {

                    try {
                        if (baseBean.getError() == 0 && baseBean.getData() != null) {
                            Log.i("------------", baseBean.toString());
                            imgGone.setVisibility(View.GONE);
                            recoardBeanList.addAll(baseBean.getData());
                            recoardAdapter.notifyDataSetChanged();
                        } else {
                            // An error or null data on page 1 means there are no records, so the
                            // placeholder image is shown. On later pages the toast reports that
                            // there is no more data.
                            if (start == 1) {
                                imgGone.setVisibility(View.VISIBLE);
                                recoardAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            };
            // The body is built by string concatenation and sends start as a quoted string, for
            // example start 3 gives "start":"3".
            String json = "{\"access_token\":\"" + access_token + "\",\"start\":\"" + start + "\"}";
            Log.i("============code", "start=" + start);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),json);
            HttpMethods.getInstance().yaoTiList(new ProgressSubscriber<BaseBean<List<TichengBean>>>(onNextListener, getActivity(), isShowDialog),requestBody);
        }
    }


    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {

                if (baseBean.getError() == 0) {

                    // The server returns expires in seconds. For example, 7200 gives now plus
                    // 7,200,000 ms.
                    token_time = RxTimeTool.getCurTimeMills() + (baseBean.getExpires() * 1000);

                    access_token = baseBean.getAccess_token();

                    Log.e("token", "==========" + token_time);

                    // Persisting the token lets the next initViews read the renewed token and
                    // expiry instead of the stale ones.
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    initData();
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<BaseBean>(onNextListener, getActivity(), false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in initViews once the view hierarchy is gone.
        unbinder.unbind();
    }
}
