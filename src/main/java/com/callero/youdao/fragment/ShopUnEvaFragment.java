/*
 * Lists shop orders requested with status 3 in a pull-to-refresh RecyclerView, opens an order's
 * detail page, starts EvaActivity for an order and deletes orders after a confirm dialog. Before
 * each request the cached token expiry is compared with the clock. If it has passed, the pending
 * action is recorded in post_type and getAccessToken repeats it once a new token arrives. start
 * and orderBeanList hold the paging state: refresh clears and reloads page 1, and load-more
 * appends the next page. When EvaActivity returns result code 1, the list is refreshed.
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
import com.callero.youdao.activity.EvaActivity;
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

public class ShopUnEvaFragment extends FragmentLazy {


    @BindView(R.id.rl_coll)
    RecyclerView rlColl;
    @BindView(R.id.img_gone)
    ImageView imgGone;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    /**
     * Bound in initViews and released in onDestroyView; unbinding clears the view fields, so views
     * must not be used afterwards.
     */
    Unbinder unbinder;

    private SharedHelper sharedHelper;
    private String access_token = "";
    /**
     * Expiry in epoch milliseconds; every request path checks token_time <
     * RxTimeTool.getCurTimeMills() and refreshes the token before sending.
     */
    private long token_time;
    private OrderAllAdapter orderAdapter;
    private List<AllBean> orderBeanList;
    /**
     * Only the first load passes true to its ProgressSubscriber; refresh and load-more set this to
     * false.
     */
    private boolean isShowDialog = true;
    private String phone;
    /**
     * Page sent as start: 1 after a refresh, incremented by each load-more, and tested in initData
     * to choose between the placeholder and a toast.
     */
    private int start = 1;

    // Action to resume after a token refresh: 0 load list, 2 open order page, 3 delete order
    private int post_type = 0;
    // The order view tapped with an expired token, clicked again once the token is refreshed
    private View click_view;

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oz_layout, container, false);
        // Binding must precede init, which configures the bound rlColl and srl.
        unbinder = ButterKnife.bind(this, view);


        sharedHelper = new SharedHelper(getActivity());
        // The map supplies token, tokenTime and phone; tokenTime is unboxed from a Long by the
        // cast below.
        Map<String, Object> data = sharedHelper.readId();
        access_token = (String) data.get("token");
        token_time = (long) data.get("tokenTime");
        phone = (String) data.get("phone");

        init();

        return view;
    }

    private void init() {
        // The adapter gets this one instance; the fragment then only mutates it with addAll and
        // clear, each followed by notifyDataSetChanged.
        orderBeanList = new ArrayList<>();

        LinearLayoutManager linear = new LinearLayoutManager(getActivity());
        rlColl.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        rlColl.setNestedScrollingEnabled(false);
        rlColl.setLayoutManager(linear);

        orderAdapter = new OrderAllAdapter(getActivity(), orderBeanList, 4);
        orderAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {

                // getAccessToken clicks the tapped view again for post_type 2 after a refresh.
                post_type = 2;

                Intent shopIntent = new Intent(getActivity(), ShopWebActivity.class);
                // With an expired token, only the view is stored and a refresh starts; the detail
                // page opens on the repeated click.
                if (token_time < RxTimeTool.getCurTimeMills()) {
                    click_view = v;
                    getAccessToken();
                    return;
                } else {
                    // The detail url is built from the current access_token and the row's order
                    // id, so it must be built after any refresh.
                    shopIntent.putExtra("url", "https://shop.example/v1/orderDetail?access_token=" + access_token
                            + "&order_id=" + orderBeanList.get(position).getOrder_id());
                }
                startActivity(shopIntent);
            }
        });

        // A long press opens the confirm dialog; nothing is deleted until the user confirms.
        orderAdapter.setOnLongItemClickListener(new OrderAllAdapter.OnLongItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                showDeleteDialog(position);
            }
        });

        // Same expiry check and detail url as a tap on the row.
        orderAdapter.setOntv3ClickListener(new OrderAllAdapter.Ontv3ClickListener() {
            @Override
            public void onClick(View v, int position) {

                post_type = 2;

                Intent shopIntent = new Intent(getActivity(), ShopWebActivity.class);
                if (token_time < RxTimeTool.getCurTimeMills()) {
                    click_view = v;
                    getAccessToken();
                    return;
                } else {
                    shopIntent.putExtra("url", "https://shop.example/v1/orderDetail?access_token=" + access_token
                            + "&order_id=" + orderBeanList.get(position).getOrder_id());
                }
                startActivity(shopIntent);
            }
        });


        orderAdapter.setOntv2ClickListener(new OrderAllAdapter.Ontv2ClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Starts EvaActivity without a token check, passing type 2, the order id and the
                // order's goods ids; request code 1 is matched in onActivityResult.
                Intent intent = new Intent(getActivity(), EvaActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("id", orderBeanList.get(position).getOrder_id());
                intent.putExtra("goods_id", getGood_id(position));
                startActivityForResult(intent, 1);
            }
        });
        rlColl.setAdapter(orderAdapter);

        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The footer animation ends after 2000 ms whatever the request is doing; the next
                // page is then appended without a progress dialog.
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
                // The list and page are reset first so that the page-1 answer replaces the old
                // rows.
                orderBeanList.clear();
                orderAdapter.notifyDataSetChanged();
                start = 1;
                isShowDialog = false;

                initData();
            }
        });
    }


    /**
     * Kept in a field because deleteOrder may run again later, after an asynchronous token refresh,
     * and still needs the chosen row.
     */
    private int delete_pos;

    /**
     * delete_pos keeps the row for deleteOrder, which may run later from getAccessToken; Cancel
     * only dismisses the dialog.
     */
    private void showDeleteDialog(int position) {
        delete_pos = position;
        final RxDialogSureCancel dialogSureCancel = new RxDialogSureCancel
                (getActivity());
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

    /**
     * post_type 3 lets an expired token resume this delete. On success it shows a toast and calls
     * autoRefresh, which runs the refresh listener and reloads page 1.
     */
    private void deleteOrder() {
        post_type = 3;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener
                    = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean bean) {
                    if (bean.getError() == 0) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        srl.autoRefresh();

                    }
                }
            };

            // Example: token abc and order id 12 give {"access_token":"abc","id":"12"}.
            String content = "{\"access_token\":\"" + access_token + "\",\"id\":\"" + orderBeanList.get(delete_pos).getOrder_id() + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), content);

            HttpMethods.getInstance().delOrder(new ProgressSubscriber(onNextListener, getActivity(), true), body);
        }
    }


    /**
     * Joins the goods ids of one order's items with commas, newest first: items a, b, c give a,
     * then b,a, then c,b,a. An order with no items gives an empty string.
     */
    private String getGood_id(int pos) {
        String good_id = "";
        for (int i = 0; i < orderBeanList.get(pos).getList().size(); i++) {
            if (i == 0) {
                good_id = orderBeanList.get(pos).getList().get(i).getGoods_id();
            } else {
                good_id = orderBeanList.get(pos).getList().get(i).getGoods_id() + "," + good_id;
            }
        }

        return good_id;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes only for request code 1, the EvaActivity launch, and only when that activity
        // set result code 1.
        if (requestCode == 1 && resultCode == 1) {
            srl.autoRefresh();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Fetches a new token for the stored phone and, on error 0, saves it and resumes by post_type:
     * 0 reloads the list, 2 repeats the stored click, 3 repeats the delete. A nonzero error
     * resumes nothing.
     */
    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener
                = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    // expires counts seconds, so expires 3600 puts the expiry 3,600,000 ms after
                    // now.
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    // Written through SharedHelper, the store initViews reads, so later fragments
                    // start with this token.
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    if (post_type == 0) {
                        initData();
                    } else if (post_type == 2) {
                        click_view.performClick();
                    } else if (post_type == 3) {
                        deleteOrder();
                    }
                }
            }
        };
        // The token call passes false as its ProgressSubscriber flag.
        HttpMethods.getInstance().accessToken(new ProgressSubscriber(onNextListener, getActivity(), false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }


    /**
     * Serves the lazy first load and every refresh and load-more. It resets post_type to 0 so that
     * a token refresh triggered here reloads the list.
     */
    @Override
    protected void initData() {
        post_type = 0;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<List<AllBean>>> onNextListener
                    = new SubscriberOnNextListener<BaseBean<List<AllBean>>>() {
                @Override
                public void onNext(BaseBean<List<AllBean>> baseBean) {
                    try {
                        // Error 0 with non-null data hides the placeholder and appends the rows.
                        // Otherwise page 1 shows the placeholder and later pages show only a
                        // toast.
                        if (baseBean.getError() == 0 && baseBean.getData() != null) {
                            Log.i("------------", baseBean.toString());
                            imgGone.setVisibility(View.GONE);
                            orderBeanList.addAll(baseBean.getData());
                            orderAdapter.notifyDataSetChanged();
                        } else {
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

            // Example: token abc on page 1 gives {"access_token":"abc","start":"1","status":"3"},
            // with start sent as a string.
            String content = "{\"access_token\":\"" + access_token + "\",\"start\":\"" + start + "\",\"status\":\"3\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), content);

            HttpMethods.getInstance().goodsOrder(new ProgressSubscriber(onNextListener, getActivity(), isShowDialog), body);
        }
    }

}
