/*
 * Shows the paid orders, meaning orders requested with status "1", in a pull-to-refresh list and
 * lets the user delete one by long-pressing it. The orders come page by page from a JSON POST sent
 * through HttpMethods. Loading and deleting both check the cached token expiry first; if it has
 * passed, getAccessToken fetches a new token and post_type decides whether the callback resumes
 * initData (0) or deleteOrder (1). The refresh and load-more listeners share start and
 * isShowDialog with the request, and results are always appended to orderBeanList, which the
 * adapter displays. A broadcast with action "order_type" and extra 1 or 2 empties the list.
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

//订单中心已付款
public class AlreadyPayTeamFragment extends FragmentLazy {

    @BindView(R.id.rl_coll)
    RecyclerView rlColl;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    Unbinder unbinder;
    @BindView(R.id.img_gone)
    ImageView imgGone;
    private SharedHelper sharedHelper;
    /**
     * Starts true so only the first load can show the progress dialog; refresh and load-more set
     * it to false, and nothing sets it back to true.
     */
    private boolean isShowDialog = true;
    /**
     * One-based page index sent as "start". Refresh resets it to 1 and load-more increments it. On
     * an empty response it decides between showing the empty image (page 1) and a "no more data"
     * toast.
     */
    private int start = 1;
    private List<OrderBean> orderBeanList;
    private OrderAdapter orderAdapter;
    private String access_token = "";
    /**
     * Absolute expiry time in milliseconds, compared with the current time before every request.
     */
    private long token_time;
    /**
     * Empties the list when order_type is 1 or 2 but does not reload it. Any other value,
     * including the default 0 for a missing extra, is ignored.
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

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oz_layout, container, false);
        // Binding must come before init(), which dereferences rlColl and srl.
        unbinder = ButterKnife.bind(this, view);
        IntentFilter filter = new IntentFilter("order_type");//创建IntentFilter对象
        getActivity().registerReceiver(broadcastReceiver, filter);//注册广播
        sharedHelper = new SharedHelper(getActivity());
        Map<String, Object> data = sharedHelper.readId();
        access_token = (String) data.get("token");
        // The cast unboxes the stored object, so readId must supply "tokenTime" as a Long.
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
        rlColl.setLayoutManager(linear);
        // The adapter holds the same list instance, so clear/addAll followed by
        // notifyDataSetChanged is how the view is updated.
        orderAdapter = new OrderAdapter(getActivity(), orderBeanList, 2);
        orderAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
            }
        });
        orderAdapter.setOnLongItemClickListener(new OrderAdapter.OnLongItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                showDeleteDialog(position);
            }
        });
        orderAdapter.setOntv1ClickListener(new OrderAdapter.Ontv1ClickListener() {
            @Override
            public void onClick(View v, int position) {

            }
        });
        orderAdapter.setOntv2ClickListener(new OrderAdapter.Ontv2ClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Opens EvaActivity for this order with request code 1, which onActivityResult
                // checks so it can refresh after a result of 1.
                Intent intent = new Intent(getActivity(), EvaActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("type_id", orderBeanList.get(position).getType_id());
                intent.putExtra("id", orderBeanList.get(position).getId());
                startActivityForResult(intent, 1);
            }
        });
        rlColl.setAdapter(orderAdapter);
        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Closes the footer animation after 2000 ms, whether or not the request has
                // returned.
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
                // The list is cleared before page 1 is requested; otherwise page 1 would be
                // appended after the old items.
                orderBeanList.clear();
                orderAdapter.notifyDataSetChanged();
                start = 1;
                isShowDialog = false;
                initData();
            }
        });
    }

    private int delete_pos;

    private void showDeleteDialog(final int pos) {
        // The position is kept in a field because deleteOrder may run again from the token
        // callback, which has no argument.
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
        // Marks deletion as the pending action, so a token refresh started below calls deleteOrder
        // again rather than initData.
        post_type = 1;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean bean) {
                    if (bean.getError() == 0) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        // autoRefresh runs the OnRefreshListener, which clears the list and
                        // reloads page 1 without the deleted order.
                        srl.autoRefresh();
                    }
                }
            };
            // The body is built by string concatenation from the token and the id of the order at
            // delete_pos.
            String data = "{\"access_token\":\"" + access_token + "\",\"id\":\"" + orderBeanList.get(delete_pos).getId() + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), data);
            HttpMethods.getInstance().delStudyOrder(new ProgressSubscriber(onNextListener, getActivity(), true), body);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initViews, so each created view registers and unregisters
        // once.
        getActivity().unregisterReceiver(broadcastReceiver);
        unbinder.unbind();
    }

    @Override //接收回调结果
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // examine request code and result code
        if (requestCode == 1) {//examine request code
            // The list is reloaded only when EvaActivity reports result 1.
            if (resultCode == 1) {//examine result code
                srl.autoRefresh();
            }
        }
    }

    private String phone;

    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean bean) {
                if (bean.getError() == 0) {
                    // expires is treated as seconds. For example, a current time of 1,000,000 ms
                    // and expires 7200 give token_time 8,200,000 ms.
                    token_time = RxTimeTool.getCurTimeMills() + bean.getExpires() * 1000;
                    access_token = bean.getAccess_token();
                    Log.e("token", "==========" + token_time);

                    // Persisting the token lets the next readId in any screen reuse it until it
                    // expires.
                    sharedHelper.saveToken(bean.getAccess_token(), phone, token_time);
                    // Resumes whichever request found the token expired, as recorded in post_type.
                    if (post_type == 0) {
                        initData();
                    } else {
                        deleteOrder();
                    }
                }
            }
        };

        // Passes false where the list request passes isShowDialog.
        HttpMethods.getInstance().accessToken(new ProgressSubscriber(onNextListener, getActivity(), false), phone,
                "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    private int post_type = 0;//0代表请求

    @Override
    protected void initData() {
        // Resets the pending action, so a token refresh started here resumes loading rather than
        // deletion.
        post_type = 0;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<List<OrderBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<OrderBean>>>() {
                @Override
                public void onNext(BaseBean<List<OrderBean>> bean) {
                    try {
                        // Data is appended. An empty or failed response on page 1 shows the empty
                        // image; on a later page it only shows a toast, and the page already
                        // displayed stays.
                        if (bean.getError() == 0 && bean.getData() != null) {
                            Log.i("------------", bean.toString());
                            imgGone.setVisibility(View.GONE);
                            orderBeanList.addAll(bean.getData());
                            orderAdapter.notifyDataSetChanged();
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
            // "status":"1" restricts the list to paid orders; start is sent as a quoted string.
            String data = "{\"access_token\":\"" + access_token + "\",\"start\":\"" + start + "\",\"status\":\"1\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), data);
            HttpMethods.getInstance().xueOrder(new ProgressSubscriber(onNextListener, getActivity(), isShowDialog), body);
        }
    }
}
