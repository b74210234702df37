/*
 * Shows the unpaid orders, those requested with status "0", in a paged RecyclerView with
 * pull-to-refresh and load-more. It also lets the user open a pay page, cancel an order or delete
 * one. Loading the list, cancelling and deleting each set post_type, then compare token_time with
 * the current time. If the token has expired they call getAccessToken, which stores a new token
 * and replays the matching action. A successful cancel or delete calls srl.autoRefresh(), which
 * clears orderBeanList and reloads page 1. The adapter, the list and the row indexes are shared
 * fields used by all these callbacks.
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

public class ShopUnPayFragment extends FragmentLazy {

    /**
     * Set when the views are bound in initViews and released in onDestroyView.
     */
    Unbinder unbinder;
    @BindView(R.id.rl_coll)
    RecyclerView rlColl;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    private SharedHelper sharedHelper;
    /**
     * Replaced in initViews by the stored token, and again by each token refresh.
     */
    private String access_token = "";
    /**
     * Passed to ProgressSubscriber for list loads and cancels. Pull-to-refresh and load-more set
     * it to false and nothing sets it back, so only the loads before the first gesture use true.
     */
    private boolean isShowDialog = true;
    /**
     * One-based page number sent as "start". Load-more increments it and refresh resets it to 1.
     * The empty-list image is shown only when page 1 returns no data.
     */
    private int start = 1;
    private OrderAllAdapter orderAdapter;

    /**
     * The same list instance the adapter was built with, so pages are appended here and then
     * notifyDataSetChanged is called.
     */
    private List<AllBean> orderBeanList;
    @BindView(R.id.img_gone)
    ImageView imgGone;
    /**
     * Row indexes are kept in fields rather than passed along. This lets cancelOrder() and
     * deleteOrder() re-read the same row when they are re-entered from getAccessToken() without
     * arguments.
     */
    private int pos, delete_pos;

    /**
     * Absolute expiry in milliseconds. The token counts as expired once this is less than
     * RxTimeTool.getCurTimeMills().
     */
    private long token_time;
    private String phone;
    /**
     * Each action sets this before its expiry check, so a token refresh started by that action
     * knows which one to replay.
     */
    private int post_type = 0;
    // The view tapped with an expired token (post_type 2), clicked again after the refresh.
    private View click_view;

    @Override
    protected View initViews(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_oz_layout, container,
                                           false);

        unbinder = ButterKnife.bind(this, view);
        sharedHelper = new SharedHelper(getActivity());
        // The (long) cast unboxes the stored value, so "tokenTime" must be present; unboxing null
        // throws NullPointerException.
        Map<String, Object> data = sharedHelper.readId();
        access_token = (String) data.get("token");
        token_time = (long) data.get("tokenTime");
        phone = (String) data.get("phone");
        init();
        return view;
    }


    private void init() {

        orderBeanList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(getActivity());
        rlColl.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        rlColl.setNestedScrollingEnabled(false);
        rlColl.setLayoutManager(linear); // 设置管理器

        // Built over orderBeanList itself, so adding to or clearing that list followed by
        // notifyDataSetChanged updates the rows.
        orderAdapter = new OrderAllAdapter(getActivity(), orderBeanList, 1);
        orderAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Set before the check because performClick on click_view re-enters this listener
                // after the refresh. By then token_time is in the future, so the else branch opens
                // the page.
                post_type = 2;
                Intent intent = new Intent(getActivity(), ShopWebActivity.class);
                if (token_time < RxTimeTool.getCurTimeMills()) {
                    click_view = v;
                    getAccessToken();
                    return;
                } else {
                    // The pay page URL carries the current token and the order id of the tapped
                    // row.
                    intent.putExtra("url", "https://cs.shop.example/v1/goodsPayOrder?access_token=" + access_token + "&order_id=" + orderBeanList.get(position).getOrder_id());
                }
                startActivity(intent);
            }
        });
        orderAdapter.setOnLongItemClickListener(new OrderAllAdapter.OnLongItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // A long press only asks for confirmation; deletion happens in the dialog's
                // confirm handler.
                showDeleteDialog(position);
            }
        });
        orderAdapter.setOntv3ClickListener(new OrderAllAdapter.Ontv3ClickListener() {
            @Override
            public void onClick(View v, int position) {
                post_type = 2;
                Intent intent = new Intent(getActivity(), ShopWebActivity.class);
                if (token_time < RxTimeTool.getCurTimeMills()) {
                    click_view = v;
                    getAccessToken();
                    return;
                } else {
                    intent.putExtra("url", "https://cs.shop.example/v1/goodsPayOrder?access_token=" + access_token + "&order_id=" + orderBeanList.get(position).getOrder_id());
                }
                startActivity(intent);
            }
        });
        orderAdapter.setOntv1ClickListener(new OrderAllAdapter.Ontv1ClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Stored in a field rather than passed, so a replayed cancelOrder() targets the
                // same row.
                pos = position;
                cancelOrder();
            }
        });

        orderAdapter.setOntv2ClickListener(new OrderAllAdapter.Ontv2ClickListener() {
            @Override
            public void onClick(View v, int position) {
                post_type = 2;
                Intent intent = new Intent(getActivity(), ShopWebActivity.class);
                if (token_time < RxTimeTool.getCurTimeMills()) {
                    click_view = v;
                    getAccessToken();
                    return;
                } else {
                    intent.putExtra("url", "https://cs.shop.example/v1/goodsPayOrder?access_token=" + access_token + "&order_id=" + orderBeanList.get(position).getOrder_id());
                }
                startActivity(intent);
            }
        });
        rlColl.setAdapter(orderAdapter);

        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Tells the layout to close its load-more indicator after 2000 ms. This does not
                // wait for the request to finish.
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
                // Clearing first makes the page-1 reload replace the rows rather than append to
                // them.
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
        unbinder.unbind();
    }

    private void cancelOrder() {

        // Marks a cancel, so a token refresh started below calls cancelOrder() again with the same
        // pos.
        post_type = 1;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new
                    SubscriberOnNextListener<BaseBean>() {
                        @Override
                        public void onNext(BaseBean beans) {
                            if (beans.getError() == 0) {
                                Toast.makeText(mContext, "取消订单成功", Toast.LENGTH_SHORT).show();
                                // autoRefresh runs the OnRefreshListener set in init, which clears
                                // the list and reloads page 1 without the cancelled order.
                                srl.autoRefresh();
                            }
                        }
                    };
            // The body is {"access_token":..., "order_id":...}, with the order id taken from row
            // pos of the current list.
            String params = "{"
                    + "\"access_token\":\"" + access_token + "\""
                    + ",\"order_id\":\"" + orderBeanList.get(pos).getOrder_id() + "\""
                    + "}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), params);
            HttpMethods.getInstance().quGoodsOrder(new ProgressSubscriber<BaseBean>(onNextListener, getActivity(), isShowDialog), body);
        }
    }

    private void showDeleteDialog(int pos) {
        // The parameter pos hides the field pos, so only delete_pos is written here and a pending
        // cancel index is left untouched.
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
                // The dialog is dismissed before the request so it does not stay open during the
                // progress dialog or a token refresh.
                dialogSureCancel.dismiss();
                deleteOrder();
            }
        });
        dialogSureCancel.show();
    }

    private void deleteOrder() {

        // Marks a delete, so a replay after a token refresh calls deleteOrder() again with
        // delete_pos.
        post_type = 3;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new
                    SubscriberOnNextListener<BaseBean>() {
                        @Override
                        public void onNext(BaseBean beans) {
                            if (beans.getError() == 0) {
                                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                srl.autoRefresh();
                            }
                        }
                    };
            String params = "{"
                    + "\"access_token\":\"" + access_token + "\""
                    + ",\"id\":\"" + orderBeanList.get(delete_pos).getOrder_id() + "\""
                    + "}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), params);
            // Always shows the progress dialog, whatever isShowDialog holds.
            HttpMethods.getInstance().delOrder(new ProgressSubscriber<BaseBean>(onNextListener, getActivity(), true), body);
        }

    }

    /**
     * Fetches a new token using the stored phone, then saves it with its expiry. It then re-runs
     * the request that found the token expired, as recorded in post_type: 0 reloads the list, 1
     * cancels, 2 clicks the tapped view again (opening the pay page) and 3 deletes.
     */
    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new
                SubscriberOnNextListener<BaseBean>() {
                    @Override
                    public void onNext(BaseBean beans) {
                        if (beans.getError() == 0) {
                            // The server's expires value is in seconds. For example, expires 7200
                            // gives now plus 7,200,000 ms.
                            token_time = RxTimeTool.getCurTimeMills() + ((long) beans.getExpires()) * 1000;
                            access_token = beans.getAccess_token();
                            Log.e("token", "==========" + token_time);
                            // Saving the token lets the next initViews read the new token and its
                            // expiry instead of the old ones.
                            sharedHelper.saveToken(beans.getAccess_token(), phone, token_time);
                            // retry the request that triggered the token refresh
                            if (post_type == 0) {
                                initData();
                            } else if (post_type == 1) {
                                cancelOrder();
                            } else if (post_type == 2) {
                                click_view.performClick();
                            } else if (post_type == 3) {
                                deleteOrder();
                            }
                        }
                    }
                };
        // Runs without a progress dialog. The replayed action decides its own dialog.
        HttpMethods.getInstance().accessToken(new
                ProgressSubscriber<BaseBean>(onNextListener, getActivity(), false), phone, "APP_SECRET_PLACEHOLDER");

    }

    @Override
    protected void initData() {
        // Marks a list load, so a token refresh started here calls initData() again for the same
        // start page.
        post_type = 0;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<com.callero.youdao.net.entity.BaseBean<List<AllBean>>> onNextListener = new
                    SubscriberOnNextListener<com.callero.youdao.net.entity.BaseBean<List<AllBean>>>() {
                        @Override
                        public void onNext(com.callero.youdao.net.entity.BaseBean<List<AllBean>> beans) {
                            try {
                                if (beans.getError() == 0) {
                                    // Null data on page 1 shows the empty image. On a later page
                                    // it only shows a toast and returns, leaving the rows
                                    // unchanged.
                                    if (beans.getData() == null) {
                                        if (start == 1) {
                                            imgGone.setVisibility(View.VISIBLE);
                                            orderAdapter.notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    } else {
                                        Log.i("------------", beans.toString());
                                        imgGone.setVisibility(View.GONE);
                                        // Pages are appended, so page 2 follows page 1 in the
                                        // list; only a refresh clears it.
                                        orderBeanList.addAll(beans.getData());
                                        orderAdapter.notifyDataSetChanged();
                                    }
                                } else if (start == 1) {
                                    imgGone.setVisibility(View.VISIBLE);
                                    orderAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {

                            }

                        }
                    };
            // The body is {"access_token":..., "start":"<page>", "status":"0"}. For example, the
            // second load-more sends "start":"3".
            String params = "{"
                    + "\"access_token\":\"" + access_token + "\""
                    + ",\"start\":\"" + start + "\""
                    + ",\"status\":\"" + "0" + "\""
                    + "}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), params);
            HttpMethods.getInstance().goodsOrder(new ProgressSubscriber<com.callero.youdao.net.entity.BaseBean<List<AllBean>>>(onNextListener, getActivity(), isShowDialog), body);

        }
    }

}
