/*
 * Shows a paged list of orders, requested with status "0", and lets the user pay for, cancel or
 * delete each one. Before every request the cached token expiry is compared with the current time.
 * If the token has expired, the method records in post_type which request to resume and calls
 * getAccessToken, whose success handler saves the new token and runs that request again.
 * Pull-to-refresh resets the page and clears the list, while load-more moves to the next page.
 * Both go through initData, which appends results to the list that OrderAdapter shares.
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
import com.callero.youdao.activity.ShopWebActivity;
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

public class UnPayFragment extends FragmentLazy {
    Unbinder unbinder;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    @BindView(R.id.rl_coll)
    RecyclerView rlColl;
    @BindView(R.id.img_gone)
    ImageView imgGone;

    /**
     * The same list instance is handed to OrderAdapter, so it is cleared and filled in place and
     * each change is followed by notifyDataSetChanged.
     */
    private List<OrderBean> orderBeanList;
    private OrderAdapter orderAdapter;

    /**
     * Read from SharedHelper in initViews and replaced by getAccessToken; sent in every request
     * body or pay URL.
     */
    private String access_token = "";
    /**
     * Absolute expiry in epoch milliseconds; a request proceeds only while it is not less than the
     * current time.
     */
    private long token_time;
    /**
     * Passed to ProgressSubscriber for loading and cancelling; starts true and is set false by
     * refresh and load-more, never back to true.
     */
    private boolean isShowDialog = true;
    private SharedHelper sharedHelper;
    private String phone;
    /**
     * Page number sent as "start": begins at 1, incremented by load-more, reset by refresh, and
     * used to choose between the empty image and the no-more toast.
     */
    private int start = 1;
    /**
     * Row positions kept in fields because deleteOrder and cancelOrder take no arguments and may
     * run again after a token refresh.
     */
    private int delete_pos;
    private int pos;

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_oz_layout, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        IntentFilter filter = new IntentFilter("order_type");
        // Must stay paired with unregisterReceiver in onDestroyView.
        getActivity().registerReceiver(broadcastReceiver, filter);

        sharedHelper = new SharedHelper(getActivity());
        Map<String, Object> data = sharedHelper.readId();

        access_token = (String) data.get("token");
        token_time = (long) data.get("tokenTime");
        // Phone is also the identifier sent when requesting a new token.
        phone = (String) data.get("phone");

        init();
        return rootView;
    }

    private void init() {
        orderBeanList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(getActivity());

        rlColl.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        rlColl.setNestedScrollingEnabled(false);

        rlColl.setLayoutManager(linear);
        orderAdapter = new OrderAdapter(getActivity(), orderBeanList, 1);
        orderAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Set before the expiry check so that, after a refresh, getAccessToken calls
                // performClick on v, re-entering this listener with the new token.
                post_type = 2;
                Intent intent = new Intent(getActivity(), ShopWebActivity.class);
                // E.g. token_time 1000 and now 1500 means the token has expired, so the return
                // skips startActivity until the replayed click.
                if (token_time < RxTimeTool.getCurTimeMills()) {
                    click_view = v;
                    getAccessToken();
                    return;
                } else {
                    intent.putExtra("url", "https://shop.example/v1/payOrder?access_token=" + access_token + "&order_id=" + orderBeanList.get(position).getId());
                }
                startActivity(intent);
            }
        });
        orderAdapter.setOnLongItemClickListener(new OrderAdapter.OnLongItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                showDeleteDialog(position);
            }
        });
        // The cancel button stores the row in pos before calling cancelOrder, which reads it
        // there.
        orderAdapter.setOntv1ClickListener(new OrderAdapter.Ontv1ClickListener() {
            @Override
            public void onClick(View v, int position) {
                pos = position;
                cancelOrder();
            }
        });
        // Same pay flow as a plain item click, triggered from the second button.
        orderAdapter.setOntv2ClickListener(new OrderAdapter.Ontv2ClickListener() {
            @Override
            public void onClick(View v, int position) {
                post_type = 2;
                Intent intent = new Intent(getActivity(), ShopWebActivity.class);
                if (token_time < RxTimeTool.getCurTimeMills()) {
                    click_view = v;
                    getAccessToken();
                    return;
                } else {
                    intent.putExtra("url", "https://shop.example/v1/payOrder?access_token=" + access_token + "&order_id=" + orderBeanList.get(position).getId());
                }
                startActivity(intent);
            }
        });
        rlColl.setAdapter(orderAdapter);

        //Loadmore

        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Ends the load indicator after at most 2000 ms, whether or not the response has
                // arrived.
                refreshlayout.finishLoadmore(2000);
                // Incremented before initData so the request asks for the next page, and its rows
                // are appended after the existing ones.
                start++;
                isShowDialog = false;
                initData();
            }
        });

        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshlayout.finishRefresh(2000);
                // Cleared before requesting page 1, so the response replaces the list instead of
                // being appended to it.
                orderBeanList.clear();
                orderAdapter.notifyDataSetChanged();
                start = 1;
                isShowDialog = false;
                initData();
            }
        });
    }

    private void showDeleteDialog(int pos) {
        // Stored so deleteOrder can still find the row after the dialog is confirmed and after any
        // token refresh.
        delete_pos = pos;
        final RxDialogSureCancel dialogSureCancel = new RxDialogSureCancel(getActivity());
        dialogSureCancel.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSureCancel.dismiss();
            }
        });
        dialogSureCancel.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSureCancel.dismiss();
                deleteOrder();
            }
        });

        dialogSureCancel.show();
    }

    private void deleteOrder() {
        // Set before the expiry check so getAccessToken resumes the deletion.
        post_type = 3;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        // Triggers the refresh listener, which clears the list and reloads page 1
                        // so the deleted row disappears.
                        srl.autoRefresh();
                    }
                }
            };

            // Body built by string concatenation; this call names the field "id", while cancelling
            // uses "order_id".
            String s = "{\"access_token\":\"" + access_token + "\"," +
                    "\"id\":\"" + orderBeanList.get(delete_pos).getId() +
                    "\"}";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);

            // Always shows the progress dialog (true), unlike loading and cancelling, which follow
            // isShowDialog.
            HttpMethods.getInstance().delStudyOrder(new ProgressSubscriber<>(onNextListener, getActivity(), true), requestBody);
        }
    }

    private void cancelOrder() {
        // Set before the expiry check so getAccessToken resumes the cancellation with the same
        // pos.
        post_type = 1;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0) {
                        Toast.makeText(mContext, "取消订单成功", Toast.LENGTH_SHORT).show();
                        // Reloads from page 1 through the refresh listener to show the updated
                        // order state.
                        srl.autoRefresh();
                    }
                }
            };

            String s = "{\"access_token\":\"" + access_token + "\"," +
                    "\"order_id\":\"" + orderBeanList.get(pos).getId() +
                    "\"}";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);

            HttpMethods.getInstance().quOrder(new ProgressSubscriber<>(onNextListener, getActivity(), isShowDialog), requestBody);
        }
    }

    // Request to resume after a token refresh: 0 load, 1 cancel, 2 pay, 3 delete
    private int post_type = 0;
    // The view tapped to pay with an expired token, clicked again after the refresh
    private View click_view;

    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    // Expiry in seconds becomes milliseconds added to now: expires 7200 at time T
                    // gives T + 7,200,000.
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    // Persisted together with phone so initViews can read it back the next time.
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // Resumes the request recorded in post_type; if the response has a non-zero
                    // error, nothing is resumed and no token is stored.
                    if (post_type == 0) {
                        initData();
                    } else if (post_type == 1) {
                        cancelOrder();
                    } else if (post_type == 2) {
                        // Replays the tap on the saved view, which runs the pay listener again
                        // with the new token.
                        click_view.performClick();
                    } else if (post_type == 3) {
                        deleteOrder();
                    }
                }
            }
        };
        // Uses no progress dialog, so a blocking token refresh stays silent before the resumed
        // request.
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, getActivity(), false), phone, "YOUR_APP_SECRET");
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra gives 0. Types 1 and 2 both clear the list without reloading it, and
            // any other value is ignored.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration and binding made in initViews.
        getActivity().unregisterReceiver(broadcastReceiver);
        unbinder.unbind();
    }

    @Override
    protected void initData() {
        // Marks loading as the request to resume if the token must be refreshed first.
        post_type = 0;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<List<OrderBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<OrderBean>>>() {
                @Override
                public void onNext(BaseBean<List<OrderBean>> baseBean) {
                    try {
                        // A non-null list, even an empty one, hides the placeholder and is
                        // appended to the current rows.
                        if (baseBean.getError() == 0 && baseBean.getData() != null) {
                            Log.i("------------", baseBean.toString());

                            imgGone.setVisibility(View.GONE);
                            orderBeanList.addAll(baseBean.getData());
                            orderAdapter.notifyDataSetChanged();

                        } else {
                            // No data on page 1 shows the empty placeholder, while a later page
                            // only shows a toast and keeps the rows already loaded.
                            if (start == 1) {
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

            // Page and status are sent as JSON strings; status stays fixed at "0" for this list.
            String s = "{\"access_token\":\"" + access_token + "\"," +
                    "\"start\":\"" + start + "\",\"status\":\"0\"" +
                    "}";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);

            HttpMethods.getInstance().xueOrder(new ProgressSubscriber<>(onNextListener, getActivity(), isShowDialog), requestBody);
        }
    }
}
