/*
 * Shows a paged list of shop orders from the server and lets the user open an order's detail page,
 * send a ship reminder for it, or delete it. Each order action first compares the cached token
 * expiry with the current time. If the token has expired, the action records itself in post_type,
 * calls getAccessToken, and the token callback runs that action again. The token, expiry and phone
 * are read from SharedHelper when the view is built and saved back after each token refresh.
 * Pull-to-refresh clears the list and reloads page 1, while load-more increments start and appends
 * the next page.
 */
package com.callero.youdao.fragment;

import android.content.Intent;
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
import com.callero.youdao.activity.ShopWebActivity;
import com.callero.youdao.adapter.BaseRecycleAdapter;
import com.callero.youdao.adapter.OrderAllAdapter;
import com.callero.youdao.bean.AllBean;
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

/**
 * initViews and initData override FragmentLazy hooks; initViews builds the list and initData
 * issues the list request.
 */
public class ShopUnSendFragment extends FragmentLazy {
    @BindView(R.id.img_gone)
    ImageView imgGone;
    @BindView(R.id.rl_coll)
    RecyclerView rlColl;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    Unbinder unbinder;
    private String access_token = "";
    /**
     * Absolute expiry time in milliseconds, compared with RxTimeTool.getCurTimeMills() before
     * every request.
     */
    private long token_time;
    private SharedHelper sharedHelper;
    private String phone;
    /**
     * Passed as the third ProgressSubscriber argument for list and reminder requests; it starts
     * true and is set false by the first refresh or load-more, and nothing sets it back.
     */
    private boolean isShowDialog = true;


    private OrderAllAdapter orderAdapter;
    private List<AllBean> orderBeanList;
    /**
     * One-based page number sent as the "start" field; refresh resets it to 1 and load-more
     * increments it.
     */
    private int start = 1;

    /**
     * Set at the start of each action, so the token callback replays only the most recent pending
     * action.
     */
    private int post_type = 0; //0 列表  1 提醒发货 2.查看订单 3.删除
    private View click_view; // 过期时点击的订单，刷新后再点击
    /**
     * Row chosen in the delete dialog, kept in a field so the confirm path and a token-retry path
     * use the same row.
     */
    private int delete_pos;


    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oz_layout, container, false);
        unbinder = ButterKnife.bind(this, view);

        sharedHelper = new SharedHelper(getActivity());
        // The casts below expect "token" and "phone" to be Strings and "tokenTime" to be a Long in
        // this map.
        Map<String, Object> data = sharedHelper.readId();

        access_token = (String) data.get("token");
        token_time = (long) data.get("tokenTime");
        phone = (String) data.get("phone");
        // Must run after ButterKnife.bind, because init uses rlColl and srl.
        init();

        return view;
    }

    private void init() {
        orderBeanList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(getActivity());
        rlColl.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        rlColl.setNestedScrollingEnabled(false);
        rlColl.setLayoutManager(linear);
        orderAdapter = new OrderAllAdapter(getActivity(), orderBeanList, 2);
        orderAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                post_type = 2;
                Intent intent = new Intent(getActivity(), ShopWebActivity.class);
                // If the token has expired, the clicked view is kept so that getAccessToken can
                // call performClick on it, which re-enters this listener with the fresh token.
                if (token_time < RxTimeTool.getCurTimeMills()) {
                    click_view = view;
                    getAccessToken();
                    return;
                } else {
                    // The detail page URL carries the current token and the order_id of the row at
                    // pos.
                    intent.putExtra("url", "https://shop.example/v1/orderDetail?access_token=" + access_token
                            + "&order_id=" + orderBeanList.get(pos).getOrder_id());
                }
                startActivity(intent);
            }
        });

        // A long press opens the confirm dialog, and deletion happens only after the user
        // confirms.
        orderAdapter.setOnLongItemClickListener(new OrderAllAdapter.OnLongItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                showDeleteDialog(pos);

            }
        });

        // Uses the same expiry check and detail URL as the item click above.
        orderAdapter.setOntv3ClickListener(new OrderAllAdapter.Ontv3ClickListener() {
            @Override
            public void onClick(View view, int pos) {
                post_type = 2;
                Intent intent = new Intent(getActivity(), ShopWebActivity.class);
                if (token_time < RxTimeTool.getCurTimeMills()) {
                    click_view = view;
                    getAccessToken();
                    return;
                } else {
                    intent.putExtra("url", "https://shop.example/v1/orderDetail?access_token=" + access_token
                            + "&order_id=" + orderBeanList.get(pos).getOrder_id());
                }
                startActivity(intent);
            }
        });
        orderAdapter.setOntv1ClickListener(new OrderAllAdapter.Ontv1ClickListener() {
            @Override
            public void onClick(View view, int pos) {

            }
        });
        orderAdapter.setOntv2ClickListener(new OrderAllAdapter.Ontv2ClickListener() {
            @Override
            public void onClick(View view, int pos) {
                // Stored in a field because alertSend takes no argument and reads pos, including
                // when it is replayed after a token refresh.
                ShopUnSendFragment.this.pos = pos;
                alertSend();
            }
        });
        rlColl.setAdapter(orderAdapter);
        //加载更多
        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

                // Closes the footer after a 2000 ms delay, whether or not the request below has
                // finished.
                refreshlayout.finishLoadmore(2000);
                start++;
                isShowDialog = false;
                initData();
            }
        });
        //刷新
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                refreshlayout.finishRefresh(2000);
                // The list is emptied first so page 1 replaces the rows instead of being appended
                // to them.
                orderBeanList.clear();
                orderAdapter.notifyDataSetChanged();
                start = 1;
                isShowDialog = false;
                initData();
            }
        });
    }

    private void showDeleteDialog(int pos) {
        // Saved before the dialog opens, because deleteOrder reads the row from delete_pos.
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
                //删除
                deleteOrder();
            }
        });
        dialogSureCancel.show();
    }

    private void deleteOrder() {
        // Set before the expiry check so that, on expiry, the token callback calls deleteOrder
        // again.
        post_type = 3;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean orderBean) {
                    if (orderBean.getError() == 0) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        // autoRefresh triggers the refresh listener, which clears the list and
                        // reloads from page 1, so the deleted row disappears.
                        srl.autoRefresh();
                    }
                }
            };
            // The JSON body is built by string concatenation, with the order id sent under the key
            // "id".
            String s = "{\"access_token\":\"" + access_token + "\"" + ",\"id\":\"" + orderBeanList.get(delete_pos).getOrder_id() + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);
            HttpMethods.getInstance().delOrder(new ProgressSubscriber<>(onNextListener, getActivity(), true), body);
        }
    }

    /**
     * Row targeted by alertSend, set by the tv2 listener.
     */
    int pos;

    private void alertSend() {
        // Set before the expiry check so that the token callback replays the reminder for the same
        // pos.
        post_type = 1;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean orderBean) {
                    if (orderBean.getError() == 0) {
                        Toast.makeText(mContext, "提醒发货成功", Toast.LENGTH_SHORT).show();
                        srl.autoRefresh();
                    }
                }
            };
            // Unlike deletion, this request sends the order id under the key "order_id".
            String s = "{\"access_token\":\"" + access_token + "\"" + ",\"order_id\":\"" + orderBeanList.get(pos).getOrder_id() + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);
            HttpMethods.getInstance().tiDeliver(new ProgressSubscriber<>(onNextListener, getActivity(), isShowDialog), body);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in initViews.
        unbinder.unbind();
    }

    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    // Expires is given in seconds and converted to an absolute time in
                    // milliseconds; for example, expires 7200 at now = T gives T + 7,200,000.
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    // Persisted with the phone so that the next initViews reads the fresh token
                    // and expiry.
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // Replays the pending action; if the error field is not 0, nothing is stored
                    // and nothing is replayed.
                    if (post_type == 0) {
                        initData();
                    } else if (post_type == 1) {
                        alertSend();
                    } else if (post_type == 2) {
                        // Re-runs whichever click listener (item or tv3) stored click_view, this
                        // time with a valid token.
                        click_view.performClick();
                    } else if (post_type == 3) {
                        deleteOrder();
                    }
                }
            }
        };
        // The token request itself does no expiry check, so it cannot loop back into
        // getAccessToken.
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, getActivity(), false), phone, "YOUR_SAFE_CODE");
    }

    @Override
    protected void initData() {
        // Marks the list load as pending so that an expired token leads back here.
        post_type = 0;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<List<AllBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<AllBean>>>() {

                @Override
                public void onNext(BaseBean<List<AllBean>> orderBean) {
                    try {
                        // A page is appended only when error is 0 and data is present; otherwise
                        // the branch below decides between the empty image and a toast.
                        if (orderBean.getError() == 0 && orderBean.getData()!=null) {
                            Log.i("------------", orderBean.toString());
                            imgGone.setVisibility(View.GONE);
                            orderBeanList.addAll(orderBean.getData());
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            // On page 1, a failed or empty result shows the empty-state image; on
                            // later pages, only a "no more data" toast appears and the rows stay.
                            if (start == 1){
                                imgGone.setVisibility(View.VISIBLE);
                                orderAdapter.notifyDataSetChanged();
                            }else Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {

                    }

                }
            };
            // Requests page start with status "1", the value this list always sends.
            String s = "{\"access_token\":\"" + access_token + "\",\"start\":\"" + start + "\",\"status\":\"1\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);
            HttpMethods.getInstance().goodsOrder(new ProgressSubscriber<>(onNextListener, getActivity(), isShowDialog), body);
        }

    }


}
