/*
 * Shows the user's shopping cart as a paged list loaded from the server, and lets them tick rows,
 * see the total of the ticked rows, delete them or check them out. Selection lives in map, keyed
 * by row position in shopCarBeanList, so refresh clears the list and the map together while
 * load-more only appends. Every server action first compares token_time with the current time. If
 * the token has expired, getAccessToken fetches a new one and then replays the pending action
 * recorded in click_type.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.callero.youdao.R;
import com.callero.youdao.adapter.BaseRecycleAdapter;
import com.callero.youdao.adapter.ShopCarAdapter;
import com.callero.youdao.bean.ShopCarBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.DividerItemDecoration;
import com.vondear.rxtools.RxTimeTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/*
 * 购物车
 * */

public class ShopCartActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rl_coll)
    RecyclerView rlColl;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    @BindView(R.id.rb_all)
    CheckBox rbAll;
    @BindView(R.id.tv_price_all)
    TextView tvPriceAll;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    @BindView(R.id.ll_1)
    LinearLayout ll1;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.ll_del)
    RelativeLayout llDel;
    @BindView(R.id.img_gone)
    ImageView imgGone;
    /**
     * Page number sent to the server: starts at 1, load-more increments it, and pull-to-refresh
     * resets it to 1.
     */
    private int start = 1;
    /**
     * Passed to ProgressSubscriber to show or hide the progress dialog. It is true for the first
     * load only, since refresh and load-more set it to false.
     */
    private boolean isShowDialog = true;
    private List<ShopCarBean> shopCarBeanList;
    private ShopCarAdapter shopCarAdapter;
    /**
     * Sum of price times goods_count over the ticked rows, rebuilt from zero by getAllPrice on
     * each change.
     */
    private float allPrice = 0;
    /**
     * Row position to ticked flag; a missing key counts as unticked. It is public static, so it is
     * shared beyond this instance, and initViews replaces it with a new map.
     */
    public static Map<Integer, Boolean> map;
    /**
     * Which request getAccessToken replays after a refresh: 0 loads the list, 1 deletes, 2
     * re-clicks the pay button, and 3 also deletes.
     */
    private int click_type = 0;
    // The pay button tapped with an expired token (click_type 2), clicked again after the refresh.
    private View click_view;
    /**
     * Comma-separated cart ids of the ticked rows, built by getIds; ticked rows with ids 5 and 9
     * give "5,9".
     */
    private String ids = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_cart_layout);
        ButterKnife.bind(this);
        // getToken must run before the null check below, which decides between loading the cart
        // and showing the empty image.
        getToken();
        initViews();
        if (access_token != null) {
            initData();
        } else {
            imgGone.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initViews() {
        toolbarTitle.setText("购物车");
        map = new HashMap<>();
        shopCarBeanList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(this);
        rlColl.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        rlColl.setLayoutManager(linear);
        // The adapter is given both footer text views, so the total and the pay count can also
        // change from inside it.
        shopCarAdapter = new ShopCarAdapter(this, shopCarBeanList, tvPriceAll, tvPay);
        shopCarAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
            }
        });
        rlColl.setAdapter(shopCarAdapter);
        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Closes the footer after 2 seconds whatever the response, and the page that
                // arrives later is appended to the list.
                refreshlayout.finishLoadmore(2000);
                start++;
                isShowDialog = false;
                initData();
            }
        });
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh empties the list and the map together, so no ticked key can point at a
                // row from the old list, then reloads page 1 without a dialog.
                refreshlayout.finishRefresh(2000);
                shopCarBeanList.clear();
                shopCarAdapter.notifyDataSetChanged();
                start = 1;
                allPrice = 0;
                map.clear();
                tvPay.setText("去结算 (0)");
                tvPriceAll.setText("合计：" + allPrice + "元");
                isShowDialog = false;
                initData();
            }
        });
        //全选
        rbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Writes one entry per row now loaded, so rows appended later by load-more stay
                // unticked until tapped.
                if (isChecked) {
                    for (int i = 0; i < shopCarBeanList.size(); i++) {
                        map.put(i, true);
                    }
                } else {
                    for (int i = 0; i < shopCarBeanList.size(); i++) {
                        map.put(i, false);
                    }
                }
                shopCarAdapter.notifyDataSetChanged();
                getAllPrice();
            }
        });
    }

    //获取全部的價錢
    private void getAllPrice() {
        //重置一下變量
        allPrice = 0;
        //遍历集合
        for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
            //如果勾选就继续
            if (entry.getValue()) {
                // Each ticked key must be a valid index into shopCarBeanList; for example, price
                // 12.5 with goods_count 2 adds 25 to the total.
                allPrice = allPrice + shopCarBeanList.get(entry.getKey()).getPrice() * shopCarBeanList.get(entry.getKey()).getGoods_count();
            }
        }
        //数据更新
        tvPriceAll.setText("合计：" + allPrice + "元");
        Log.i("========allPrice", "====" + allPrice + "====");
    }

    @Override
    public void initData() {
        // Marks the list load as the action to replay if the token has to be refreshed first.
        click_type = 0;
        // token_time holds the expiry time in milliseconds, so a value in the past sends the call
        // through getAccessToken instead.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean<List<ShopCarBean>>>() {
                @Override
                public void onNext(BaseBean<List<ShopCarBean>> baseBean) {
                    try {
                        // On success the page is appended. On an error or null data, the first
                        // page shows the empty image and a later page shows a "no more data"
                        // toast. Any exception thrown here is caught and ignored.
                        if (baseBean.getError() == 0 && baseBean.getData() != null) {
                            Log.i("------------", baseBean.toString());
                            imgGone.setVisibility(View.GONE);
                            shopCarBeanList.addAll(baseBean.getData());
                            shopCarAdapter.notifyDataSetChanged();
                        } else {
                            if (start == 1) {
                                imgGone.setVisibility(View.VISIBLE);
                                shopCarAdapter.notifyDataSetChanged();
                            } else
                                Toast.makeText(ShopCartActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {

                    }

                }
            };
            // The JSON body is built by string concatenation and sends start as a string value.
            String code = "{\"access_token\":\"" + access_token + "\",\"start\":\"" + start + "\"}";
            Log.i("============code", "start=" + start);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
            HttpMethods.getInstance().shoppingTrolleyList(new ProgressSubscriber(onNextListener, this, isShowDialog), requestBody);
        }
    }

    /*
     * 删除购物车
     * */
    private void deleteCart() {
        // Marks delete as the action to replay after a token refresh, so that ids built by getIds
        // is reused.
        click_type = 1;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean<List<ShopCarBean>>>() {
                @Override
                public void onNext(BaseBean<List<ShopCarBean>> baseBean) {
                    if (baseBean.getError() == 0) {
                        showToast("删除成功");
                        // autoRefresh fires the refresh listener above, which clears the selection
                        // and the total and reloads page 1.
                        srl.autoRefresh();
                    }
                }
            };
            // shopping_id carries the comma list from getIds unchanged.
            String code = "{\"access_token\":\"" + access_token + "\",\"shopping_id\":\"" + ids + "\"}";
            Log.i("============code", "shopping_id=" + ids);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
            HttpMethods.getInstance().delShoppingTrolley(new ProgressSubscriber(onNextListener, this, isShowDialog), requestBody);
        }
    }

    //刷新access_token，成功后重新执行之前的请求
    public void getAccessToken() {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    // expires is in seconds, so with expires 7200 the new expiry is now plus
                    // 7,200,000 ms.
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    // Saves the token with the phone number and expiry, so a later getToken call
                    // can read them back.
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // Re-runs whichever request found the token expired, based on click_type: 0
                    // (load list), 1 (delete) and 2 (pay, by clicking the pay button again) are set
                    // in this class.
                    if (click_type == 0) {
                        initData();
                    } else if (click_type == 1) {
                        deleteCart();
                    } else if (click_type == 2) {
                        // Re-enters onViewClicked with the saved pay view, which rebuilds ids and
                        // checks the token again before opening the page.
                        click_view.performClick();
                    } else if (click_type == 3) {
                        deleteCart();
                    }
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber(onNextListener, this, false), phone, "YOUR_APP_SECRET");
    }

    /*
     * 获取购物车id
     * */
    private void getIds() {
        // Starts from an empty string so ids from an earlier click don't carry over. The order of
        // ids follows the map's iteration order, not the row order.
        ids = "";
        for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            if (entry.getValue()) {
                if (ids.isEmpty()) {
                    ids = ids + shopCarBeanList.get(entry.getKey()).getId();
                } else
                    ids = ids + "," + shopCarBeanList.get(entry.getKey()).getId();

            }
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_delete, R.id.tv_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_delete:
                // Delete goes ahead only when at least one row is ticked; otherwise it shows a
                // "select goods" toast.
                getIds();
                if (!ids.isEmpty()) {
                    deleteCart();
                } else showToast("请选择商品！");
                break;
            case R.id.tv_pay:
                getIds();
                if (!ids.isEmpty()) {
                    // click_type is set before the token check, so an expired token saves the view
                    // and returns early, and the page opens only on the replayed click.
                    click_type = 2;
                    Intent intent = new Intent(this, ShopWebActivity.class);
                    if (token_time < RxTimeTool.getCurTimeMills()) {
                        click_view = view;
                        getAccessToken();
                        return;
                    } else {
                        // The checkout page receives the current token and the id list in its URL,
                        // and the same ids are also passed as the shop_id extra.
                        intent.putExtra("url", "https://shop.example/v1/queOrderUrl?access_token=" + access_token + "&shop_tro=" + ids);
                        intent.putExtra("shop_id", ids);
                    }
                    startActivity(intent);
                } else showToast("请选择商品！");
                Log.i("============ids", ids);
                break;
        }
    }

}
