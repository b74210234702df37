/*
 * Shows a paged list of OrderBean entries fetched with status 3, using an access token read back
 * through SharedHelper. Each request compares token_time with the current time first; when the
 * token has expired, getAccessToken fetches and saves a new one, then uses post_type to resume
 * either the list load or the pending delete. Pull-to-refresh clears the list and reloads page 1,
 * while load-more raises start and appends. A long press opens a confirm dialog whose sure button
 * deletes the entry at delete_pos and then triggers a refresh.
 */
package com.callero.youdao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.callero.youdao.adapter.OrderAdapter;
import com.callero.youdao.bean.OrderBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.DividerItemDecoration;
import com.callero.youdao.utils.SharedHelper;
import com.vondear.rxtools.RxTimeTool;
import com.vondear.rxtools.fragment.FragmentLazy;
import com.vondear.rxtools.view.dialog.RxDialogSureCancel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AlreadyDoneTeamFragment extends FragmentLazy {
    @BindView(R.id.rl_coll)
    RecyclerView rlColl;

    @BindView(R.id.img_gone)
    ImageView imgGone;

    private List<OrderBean> orderBeanList;
    private OrderAdapter orderAdapter;
    private boolean isShowDialog = true;//  是否显示对话框
    /**
     * Page number sent as start: it begins at 1, refresh resets it to 1, and each load-more adds
     * 1, so a second load-more after a refresh sends 3.
     */
    private int start = 1;
    /**
     * Expiry moment in milliseconds, compared with RxTimeTool.getCurTimeMills; any value earlier
     * than now forces a token fetch before the next request.
     */
    private long token_time;
    private String access_token = "";
    private String phone;
    private SharedHelper sharedHelper;
    /**
     * Saved by showDeleteDialog so that deleteOrder, which may run only after a token fetch, still
     * knows which entry to delete.
     */
    private int delete_pos;
    /**
     * Tells getAccessToken what to resume after a new token arrives: 0 reruns initData and any
     * other value reruns deleteOrder; each of those two methods sets it on entry.
     */
    private int post_type=0;

    /**
     * Listens for the order_type action; values 1 and 2 clear the shown list without reloading it,
     * and any other value, including the default 0 when the extra is absent, is ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int orderType = intent.getIntExtra("order_type", 0);
            switch (orderType) {
                case 1:
                    orderBeanList.clear();
                    orderAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    orderBeanList.clear();
                    orderAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    Unbinder unbinder;

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_oz_layout, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Registered on each view creation and removed in onDestroyView, so every registration is
        // paired with one removal.
        IntentFilter filter = new IntentFilter("order_type");
        getActivity().registerReceiver(broadcastReceiver, filter);
        sharedHelper = new SharedHelper(getActivity());
        Map<String, Object> data = sharedHelper.readId();
        access_token = (String) data.get("token");
        // The cast unboxes the stored value, so readId must supply a Long under tokenTime or this
        // line throws.
        token_time = (long) data.get("tokenTime");
        phone = (String) data.get("phone");
        // init must run before initData, because the response handler appends to orderBeanList and
        // notifies orderAdapter, both created there.
        init();
        return view;
    }

    private void init() {
        orderBeanList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(getActivity());
        rlColl.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        rlColl.setNestedScrollingEnabled(false);
        rlColl.setLayoutManager(linear);
        orderAdapter = new OrderAdapter(getActivity(), orderBeanList, 4);

        orderAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
            }
        });
        orderAdapter.setOnLongItemClickListener(new OrderAdapter.OnLongItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                //   删除对话框
                showDeleteDialog(position);
            }
        });
        rlColl.setAdapter(orderAdapter);

        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The footer is closed after 2000 ms whether or not the request has finished.
                refreshlayout.finishLoadmore(2000);
                start += 1;
                isShowDialog = false;
                initData();
            }
        });

        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshlayout.finishRefresh(2000);
                // Clearing before start is reset keeps page-1 results from being appended below
                // old rows.
                orderBeanList.clear();
                orderAdapter.notifyDataSetChanged();
                start = 1;
                isShowDialog = false;
                initData();
            }
        });
    }

    private void showDeleteDialog(int pos) {
        // Stored in a field rather than passed on, because the sure button may lead to a token
        // fetch whose callback calls deleteOrder with no arguments.
        delete_pos = pos;
        RxDialogSureCancel dialogSureCancel = new RxDialogSureCancel(getActivity());
        dialogSureCancel.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogSureCancel.dismiss();
            }
        });
        dialogSureCancel.setSureListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogSureCancel.dismiss();
                deleteOrder();
            }
        });
        dialogSureCancel.show();
    }

    private void deleteOrder() {
        // Set first so that, when the token has expired, getAccessToken calls back into
        // deleteOrder instead of initData.
        post_type=1;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        // autoRefresh fires the refresh listener, which clears the list and
                        // reloads page 1, so the deleted row drops out of view.
                        srl.autoRefresh();
                    }
                }
            };
            String s = "{" +
                    "\"access_token\":" + "\"" + access_token + "\"" +
                    "," +
                    "\"id\":" + "\"" + orderBeanList.get(delete_pos).getId() + "\"" +
                    "}";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);
            HttpMethods.getInstance().delStudyOrder(new ProgressSubscriber<>(onNextListener, getActivity(), true), requestBody);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in initViews.
        getActivity().unregisterReceiver(broadcastReceiver);
        unbinder.unbind();
    }

    public void getAccessToken() {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                // On a nonzero error nothing below runs, so the pending load or delete is not
                // resumed.
                if (baseBean.getError() == 0) {
                    // expires is added as seconds turned into milliseconds: with expires 7200 and
                    // a current time of 1,000,000 ms, token_time becomes 8,200,000.
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    // Saves the new token, phone and expiry through SharedHelper, the same store
                    // initViews reads with readId.
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    if (post_type==0) {
                        initData();
                    } else {
                        deleteOrder();
                    }
                }
            }
        };
        // Passes the phone and a fixed string literal as arguments; the outcome arrives in onNext
        // above.
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, getActivity(), false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    @Override
    protected void initData() {
        post_type=0;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean<List<OrderBean>>>() {
                @Override
                public void onNext(BaseBean<List<OrderBean>> baseBean) {
                    // An exception thrown while handling the response is caught and ignored,
                    // leaving the list as it was.
                    try {
                        // Only a success code with non-null data appends a page; every other
                        // response is treated as empty.
                        if (baseBean.getError() == 0&&baseBean.getData()!=null) {
                            Log.i("------------", baseBean.toString());
                            imgGone.setVisibility(View.GONE);
                            orderBeanList.addAll(baseBean.getData());
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            // On page 1 an empty answer shows the placeholder image; on later
                            // pages it only shows a toast and keeps the rows already loaded.
                            if (start==1) {
                                imgGone.setVisibility(View.VISIBLE);
                                orderAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {

                    }

                }

            };
            // start is sent as a quoted string, and status is fixed at 3 for every page.
            String s = "{" +
                    "\"access_token\":" + "\"" + access_token + "\"" +
                    "," +
                    "\"start\":" +  "\"" + start + "\"" +
                    "," +
                    "\"status\":" + "\"3\"" +

                    "}";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);
            HttpMethods.getInstance().xueOrder(new ProgressSubscriber<>(onNextListener, getActivity(), true), requestBody);
        }

    }
}
