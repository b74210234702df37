/*
 * Shows a paged, pull-to-refresh list of shop orders requested with status 2. From the list the
 * user can open an order's detail page, confirm receipt, or delete an order after a long press.
 * Each server action first compares the cached token expiry with the current time. When the token
 * has expired, getAccessToken fetches and saves a new one, then reads post_type to resume the
 * action that asked for it. Refresh and load-more share start and orderBeanList: refresh clears
 * the list and resets start to 1, load-more increments start, and initData appends each returned
 * page.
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
 * Builds its view in initViews and loads rows in the initData override of FragmentLazy.
 */
public class ShopUnTakeFragment extends FragmentLazy {

    Unbinder unbinder;
    @BindView(R.id.rl_coll)
    RecyclerView rlColl;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    @BindView(R.id.img_gone)
    ImageView imgGone;
    private OrderAllAdapter orderAdapter;
    private List<AllBean> orderBeanList;
    private String access_token = "";
    private long token_time;
    private SharedHelper sharedHelper;
    private String phone;
    /**
     * Row index for a receipt confirmation, kept in a field so confirm can read it again when it
     * is resumed after a token refresh.
     */
    int pos;
    /**
     * Passed to ProgressSubscriber for list and confirm requests. It starts true, and refresh and
     * load-more set it to false before requesting.
     */
    private boolean isShowDialog = true;
    /**
     * Page number sent as "start". The value 1 marks the first page, which is also the only page
     * that shows the empty image.
     */
    private int start = 1;
    // 0: load list, 1: confirm receipt, 2: open detail, 3: delete order
    private int post_type = 0;
    /**
     * Row index set by showDeleteDialog, read by deleteOrder, which may run only later from the
     * token callback.
     */
    private int delete_pos;
    // The order view tapped with an expired token, clicked again once the token is refreshed
    private View click_view;

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oz_layout, container, false);
        // Binding has to come before init, which uses rlColl and srl.
        unbinder = ButterKnife.bind(this, view);


        sharedHelper = new SharedHelper(getActivity());
        Map<String, Object> data = sharedHelper.readId();
        access_token = (String) data.get("token");
        // The cast unboxes a Long, so the stored map must hold a value under tokenTime. The value
        // is epoch milliseconds compared with RxTimeTool.getCurTimeMills.
        token_time = (long) data.get("tokenTime");
        phone = (String) data.get("phone");
        init();
        return view;
    }
    /**
     * Stores the position at once so it is still known when the user confirms. Cancel only
     * dismisses the dialog.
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
        // post_type is set before the expiry check so a refresh started here resumes deletion.
        post_type = 3;
        // Expired means the expiry is earlier than now: with token_time 1000 and a current time of
        // 1500, a new token is fetched and deleteOrder runs again from the callback.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        // autoRefresh triggers the OnRefreshListener below, which clears the list
                        // and reloads page 1, so the deleted row disappears.
                        srl.autoRefresh();
                    }
                }
            };
            // The JSON is built by concatenation, and the id field carries the row's order_id.
            String jsonStr = "{\"access_token\":\"" + access_token +
                    "\",\"id\":\"" + orderBeanList.get(delete_pos).getOrder_id() + "\"" + "}";
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/json;charset=utf-8"), jsonStr);

            HttpMethods.getInstance().delOrder(new ProgressSubscriber(onNextListener, getActivity(), true), requestBody);
        }
    }

    private void init() {
        orderBeanList = new ArrayList<>();
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        rlColl.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        rlColl.setNestedScrollingEnabled(false);
        rlColl.setLayoutManager(mLinearLayoutManager);
        orderAdapter = new OrderAllAdapter(getActivity(), orderBeanList,3);
        orderAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Setting 2 makes a token refresh from here click the tapped view again, so the
                // activity starts only with a valid token and its "url" extra.
                post_type = 2;    Intent intent = new Intent(getActivity(), ShopWebActivity.class);
                // An expired token stores the tapped view and returns without starting the
                // activity; the refresh callback clicks it again.
                if (token_time < RxTimeTool.getCurTimeMills()) {
                    click_view = view;
                    getAccessToken();
                    return;
                } else {
                    intent.putExtra("url", "https://shop.example/v1/orderDetail?access_token=" + access_token + "&order_id=" + orderBeanList.get(position).getOrder_id());
                }
                startActivity(intent);
            }
        });

        // Does the same as the item click: opens the detail page, or defers to a token refresh and
        // a repeated click of this view.
        orderAdapter.setOntv3ClickListener(new OrderAllAdapter.Ontv3ClickListener() {
            @Override
            public void onClick(View view, int position) {
                post_type = 2;
                Intent intent = new Intent(getActivity(), ShopWebActivity.class);
                if (token_time < RxTimeTool.getCurTimeMills()) {
                    click_view = view;
                    getAccessToken();
                    return;
                } else {
                    intent.putExtra("url", "https://shop.example/v1/orderDetail?access_token=" + access_token + "&order_id=" + orderBeanList.get(position).getOrder_id());
                }
                startActivity(intent);
            }
        });
        // A long press only opens the confirmation dialog; deletion waits for its sure button.
        orderAdapter.setOnLongItemClickListener(new OrderAllAdapter.OnLongItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                showDeleteDialog(position);
            }
        });

        orderAdapter.setOntv1ClickListener(new OrderAllAdapter.Ontv1ClickListener() {
            @Override
            public void onClick(View view, int position) {

            }
        });
        orderAdapter.setOntv2ClickListener(new OrderAllAdapter.Ontv2ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position is stored before confirm because confirm may be re-entered from
                // getAccessToken without arguments.
                pos = position;
                confirm();

            }
        });
        rlColl.setAdapter(orderAdapter);
        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

                // Ends the load-more animation after 2000 ms, independent of when the request
                // returns.
                refreshlayout.finishLoadmore(2000);
                // Moves to the next page; initData appends its rows to the existing ones.
                start++;
                isShowDialog = false;
                initData();
            }
        });
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                refreshlayout.finishRefresh(2000);
                // Clears and redraws before the reload so rows from earlier pages do not stay on
                // screen.
                orderBeanList.clear();
                orderAdapter.notifyDataSetChanged();
                start = 1;
                isShowDialog = false;
                initData();
            }
        });
    }

    private void confirm() {
        // Set before the expiry check so a token refresh resumes the receipt confirmation for pos.
        post_type = 1;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0) {
                        Toast.makeText(mContext, "确认收货成功", Toast.LENGTH_SHORT).show();
                        // Reloads from page 1 through the refresh listener so the confirmed
                        // order's row is refreshed.
                        srl.autoRefresh();
                    }
                }
            };
            String jsonStr = "{\"access_token\":\"" + access_token +
                    "\",\"order_id\":\"" + orderBeanList.get(pos).getOrder_id() + "\"" + "}";
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/json;charset=utf-8"), jsonStr);

            // Uses isShowDialog, so a confirmation made after any refresh or load-more shows no
            // progress dialog.
            HttpMethods.getInstance().takeDelivery(new ProgressSubscriber(onNextListener, getActivity(), isShowDialog), requestBody);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Requests a token for phone without a progress dialog. Only a response with error 0 updates
     * state and resumes; any other response leaves the token as it was and the pending action is
     * not run.
     */
    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNext = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseModel) {
                if (baseModel.getError() == 0) {
                    // The expiry is now plus the returned seconds times 1000: with expires 7200 at
                    // time T, token_time becomes T + 7,200,000 ms.
                    token_time = RxTimeTool.getCurTimeMills() + baseModel.getExpires() * 1000;
                    access_token = baseModel.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    // Saving keeps the new token and expiry for the next initViews, which reads
                    // them back through readId.
                    sharedHelper.saveToken(baseModel.getAccess_token(), phone, token_time);
                    if (post_type == 0) {
                        initData();
                    } else if (post_type == 1) {
                        confirm();
                    } else if (post_type == 2) {
                        // Re-fires the click handler on the stored view, which now finds a valid
                        // token and starts the detail activity.
                        click_view.performClick();
                    } else if (post_type == 3)
                        deleteOrder();
                }

            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber(onNext, getActivity(), false), phone, "YOUR_APP_SECRET");
    }

    @Override
    protected void initData() {
        // Loading resets post_type to 0, so a refresh triggered during a load resumes the list
        // request.
        post_type = 0;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<List<AllBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<AllBean>>>() {
                @Override
                public void onNext(BaseBean<List<AllBean>> baseBean) {
                    try {
                        if (baseBean.getError() == 0) {
                            // Non-null data is appended to the current page list. Null data on
                            // page 1 shows the empty image; on a later page a toast is shown
                            // instead.
                            if (baseBean.getData() != null) {
                                Log.i("------------", baseBean.toString());
                                imgGone.setVisibility(View.GONE);
                                orderBeanList.addAll(baseBean.getData());
                                orderAdapter.notifyDataSetChanged();

                            } else {

                                if (start == 1){
                                    imgGone.setVisibility(View.VISIBLE);
                                    orderAdapter.notifyDataSetChanged();
                                }else
                                Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            // A non-zero error is handled the same way as empty data.
                            if (start == 1){
                                imgGone.setVisibility(View.VISIBLE);
                                orderAdapter.notifyDataSetChanged();
                            }else
                            Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                }
            };
            // The body sends the token, the page number as a string and a fixed status value of 2.
            String jsonStr = "{\"access_token\":\"" + access_token +
                    "\",\"start\":\"" + start + "\",\"status\":\"2\"}";
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/json;charset=utf-8"), jsonStr);
            HttpMethods.getInstance().goodsOrder(new ProgressSubscriber(onNextListener, getActivity(), isShowDialog), requestBody);
        }
    }
}
