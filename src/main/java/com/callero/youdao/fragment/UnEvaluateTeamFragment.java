/*
 * Shows a paged, pull-to-refresh list of study orders requested with status 2. A button on a row
 * opens EvaActivity for that order, and a long press offers deletion. A broadcast with action
 * "order_type" and extra 1 or 2 empties the list. As in the other order lists, each request first
 * checks the cached token expiry, and getAccessToken resumes either the list load or the deletion
 * according to post_type.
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
import com.callero.youdao.activity.EvaActivity;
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

public class UnEvaluateTeamFragment extends FragmentLazy {

    Unbinder unbinder;
    @BindView(R.id.rl_coll)
    RecyclerView rlColl;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    @BindView(R.id.img_gone)
    ImageView imgGone;
    private OrderAdapter orderAdapter;
    private List<OrderBean> orderBeanList;
    private boolean isShowDialog = true;
    private int start = 1;
    private String access_token = "";
    private long token_time;
    private SharedHelper sharedHelper;
    private String phone;
    /**
     * For order_type 1 or 2 it empties the list and redraws without reloading. Other values, and a
     * missing extra that defaults to 0, are ignored.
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
    // 0: load list, otherwise: delete order
    private int post_type = 0;
    /**
     * Row index kept from showDeleteDialog so deleteOrder can still find it when re-entered after
     * a token refresh.
     */
    private int delete_pos;

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oz_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The receiver is registered on the hosting activity each time the view is created, and
        // unregistered in onDestroyView.
        IntentFilter intentFilter = new IntentFilter("order_type");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        sharedHelper = new SharedHelper(getActivity());
        Map<String, Object> data = sharedHelper.readId();
        access_token = (String) data.get("token");
        // The cast unboxes a Long, so SharedHelper must have stored a value under tokenTime. The
        // value is epoch milliseconds.
        token_time = (long) data.get("tokenTime");
        phone = (String) data.get("phone");
        init();
        return view;
    }

    /**
     * Stores the position before showing the dialog; only the sure button leads to deleteOrder.
     */
    private void showDeleteDialog(final int pos) {
        delete_pos = pos;
        final RxDialogSureCancel dialogSureCancel = new RxDialogSureCancel(getActivity());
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
        // Any value other than 0 makes getAccessToken resume deletion, so 1 is enough here.
        post_type = 1;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        // autoRefresh runs the OnRefreshListener, which clears the list and
                        // reloads from page 1.
                        srl.autoRefresh();
                    }
                }
            };
            // The id field uses the row's getId, and the request goes to delStudyOrder.
            String jsonStr = "{\"access_token\":\"" + access_token +
                    "\",\"id\":\"" + orderBeanList.get(delete_pos).getId() + "\"" + "}";
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/json;charset=utf-8"), jsonStr);

            HttpMethods.getInstance().delStudyOrder(new ProgressSubscriber(onNextListener, getActivity(), true), requestBody);
        }
    }

    private void init() {
        orderBeanList = new ArrayList<>();
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        rlColl.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        rlColl.setNestedScrollingEnabled(false);
        rlColl.setLayoutManager(mLinearLayoutManager);
        orderAdapter = new OrderAdapter(getActivity(), orderBeanList, 3);
        orderAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {

            }
        });

        orderAdapter.setOntv2ClickListener(new OrderAdapter.Ontv2ClickListener() {
            @Override
            public void onClick(View view, int position) {
                {

                    // Opens the evaluation screen with type 1, the row's type_id and id. The token
                    // is not checked here.
                    Intent intent = new Intent(getActivity(), EvaActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("type_id", orderBeanList.get(position).getType_id());
                    intent.putExtra("id", orderBeanList.get(position).getId());
                    startActivity(intent);
                }
            }
        });
        // A long press leads only to the confirmation dialog.
        orderAdapter.setOnLongItemClickListener(new OrderAdapter.OnLongItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                showDeleteDialog(position);
            }
        });
        rlColl.setAdapter(orderAdapter);
        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

                // Ends the load-more animation after 2000 ms, whether or not the request has
                // returned.
                refreshlayout.finishLoadmore(2000);
                // Moves to the next page, whose rows initData appends.
                start++;
                isShowDialog = false;
                initData();
            }
        });
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                refreshlayout.finishRefresh(2000);
                // Clears and redraws first so rows from earlier pages do not stay visible during
                // the reload.
                orderBeanList.clear();
                orderAdapter.notifyDataSetChanged();
                start = 1;
                isShowDialog = false;
                initData();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initViews, so each view creation registers once and each
        // view destruction unregisters once.
        getActivity().unregisterReceiver(broadcastReceiver);
        unbinder.unbind();
    }


    /**
     * Only a response with error 0 updates the token, saves it and resumes the deferred action. A
     * post_type of 0 reloads the list; any other value reruns deleteOrder for delete_pos.
     */
    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNext = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseModel) {
                if (baseModel.getError() == 0) {
                    // The expiry is now plus the returned seconds times 1000: with expires 3600 at
                    // time T, token_time becomes T + 3,600,000 ms.
                    token_time = RxTimeTool.getCurTimeMills() + baseModel.getExpires() * 1000;
                    access_token = baseModel.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseModel.getAccess_token(), phone, token_time);
                    if (post_type == 0) {
                        initData();
                    } else {
                        deleteOrder();
                    }
                }

            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber(onNext, getActivity(), false), phone, "YOUR_APP_SECRET");
    }

    @Override
    protected void initData() {
        // A load resets post_type to 0, so a token refresh started here resumes the list load.
        post_type = 0;
        // If the expiry is earlier than the current time, the request is deferred; getAccessToken
        // calls initData again after it saves a new token.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<List<OrderBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<OrderBean>>>() {
                @Override
                public void onNext(BaseBean<List<OrderBean>> baseBean) {
                    try {
                        if (baseBean.getError() == 0) {
                            // Non-null data is appended. Null data shows the empty image on page 1
                            // and a toast on any later page.
                            if (baseBean.getData() != null) {
                                Log.i("------------", baseBean.toString());
                                imgGone.setVisibility(View.GONE);
                                orderBeanList.addAll(baseBean.getData());
                                orderAdapter.notifyDataSetChanged();

                            } else {

                                if (start == 1) {
                                    imgGone.setVisibility(View.VISIBLE);
                                    orderAdapter.notifyDataSetChanged();
                                } else
                                    Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            // A non-zero error is handled like empty data.
                            if (start == 1) {
                                imgGone.setVisibility(View.VISIBLE);
                                orderAdapter.notifyDataSetChanged();
                            } else
                                Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                }
            };
            // The body carries the token, the page number as a string and a fixed status value of
            // 2.
            String jsonStr = "{\"access_token\":\"" + access_token +
                    "\",\"start\":\"" + start + "\",\"status\":\"2\"}";
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/json;charset=utf-8"), jsonStr);
            // The progress dialog flag is always true here, so isShowDialog set by refresh and
            // load-more has no effect on this request.
            HttpMethods.getInstance().xueOrder(new ProgressSubscriber(onNextListener, getActivity(), true), requestBody);
        }
    }
}
