/*
 * Searches products by keyword and shows the results as a paged list with pull-to-refresh and
 * load-more. Each query sends only the keyword and the page counter `start`; new queries clear the
 * list and reset the page, while load-more appends the next page. Tapping a product opens its page
 * with the access token, and if the token has expired it fetches a new one first and replays the
 * tap through the saved view.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.callero.youdao.adapter.NewShopAdapter;
import com.callero.youdao.bean.ShopAllBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.DividerItemDecoration;
import com.vondear.rxtools.RxTimeTool;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SearchShopActivity extends BaseActivity {

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.img_search)
    ImageView imgSearch;
    @BindView(R.id.rec_all)
    RecyclerView recAll;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.img_gone)
    ImageView imgGone;
    @BindView(R.id.iv_shop_cart)
    ImageView ivShopCart;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    /**
     * Set to false by refresh, load-more and Enter, so the progress dialog appears only on the
     * first load.
     */
    private boolean isShowDialog = true;
    private List<ShopAllBean.NewBean> newShopList;
    private NewShopAdapter newShopAdapter;
    /**
     * One-based page number sent as "start"; reset to 1 whenever the list is cleared.
     */
    private int start = 1;
    private View click_view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_shop_layout);
        ButterKnife.bind(this);
        // The stored token is loaded before any item can be tapped, since taps compare against
        // `token_time`.
        getToken();
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        // The cart button is hidden and the hint changed because this layout is used for product
        // search.
        ivShopCart.setVisibility(View.GONE);
        etSearch.setHint("搜索商品");
        Intent intent = getIntent();
        if (intent.getStringExtra("name") !=null){
            etSearch.setText(intent.getStringExtra("name"));
        }
        newShopList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(this);
        recAll.addItemDecoration(new DividerItemDecoration( this, LinearLayoutManager.VERTICAL));
        recAll.setNestedScrollingEnabled(false);
        recAll.setLayoutManager(linear);
        newShopAdapter = new NewShopAdapter(this, newShopList);
        newShopAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent intent = new Intent(SearchShopActivity.this, ShopWebActivity.class);
                // A tap always needs an unexpired token: an expiry in the past triggers a refresh,
                // and the saved view's tap is replayed afterwards.
                if (token_time < RxTimeTool.getCurTimeMills()) {
                    click_view = v;
                    getAccessToken();
                    return;
                } else {
                    intent.putExtra("url", "https://api.example/v1/goodsDetail?goods_id=" + newShopList.get(position).getId() +
                            "&access_token=" + access_token);
                    // The product id is also passed on its own so the target screen can use it
                    // without parsing the URL.
                    intent.putExtra("shop_id", newShopList.get(position).getId());
                }
                startActivity(intent);
            }
        });
        recAll.setAdapter(newShopAdapter);

        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The indicator closes after 2000 ms whatever the request outcome.
                refreshlayout.finishRefresh(2000);
                newShopList.clear();
                start = 1;
                newShopAdapter.notifyDataSetChanged();
                isShowDialog = false;
                initData();
            }
        });

        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore(2000);
                // Load-more only advances the page; results are appended by `initData`.
                start++;
                isShowDialog = false;
                initData();
            }
        });
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down of Enter starts a new search from page 1; returning false
                // leaves normal key handling in place.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    newShopList.clear();
                    start = 1;
                    newShopAdapter.notifyDataSetChanged();
                    isShowDialog = false;
                    initData();
                }
                return false;
            }
        });
    }

    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    // Expiry arrives in seconds and is stored as an absolute millisecond time, for
                    // example 3600 gives now plus 3,600,000 ms.
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // Re-runs the original tap, which now passes the expiry check and opens the
                    // product page.
                    click_view.performClick();
                }
            }
        };
        // Sends the stored phone number and a fixed string without a progress dialog.
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<BaseBean>(onNextListener, this, false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }


    @Override
    public void initData() {
        SubscriberOnNextListener<BaseBean<List<ShopAllBean.NewBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<ShopAllBean.NewBean>>>() {
            @Override
            public void onNext(BaseBean<List<ShopAllBean.NewBean>> baseBean) {
                try {
                    // Success with data appends the page. An empty or failed page 1 shows the
                    // empty image, and a later page shows a "no more data" toast.
                    if (baseBean.getError() == 0 && baseBean.getData() != null) {
                        Log.i("------------", baseBean.toString());
                        imgGone.setVisibility(View.GONE);
                        newShopList.addAll(baseBean.getData());
                        newShopAdapter.notifyDataSetChanged();
                    } else {
                        if (start==1){
                            imgGone.setVisibility(View.VISIBLE);
                            newShopAdapter.notifyDataSetChanged();
                        }else {
                            Toast.makeText(SearchShopActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {

                }
            }
        };
        // 关键词需转义后再拼入JSON
        String json = "{\"keywords\":" + JSONObject.quote(etSearch.getText().toString()) + ",\"start\":\"" + start + "\"}";
        // Page numbers are sent as strings, so page 3 becomes "start":"3".
        Log.i("============code", json.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        HttpMethods.getInstance().storeSearch(new ProgressSubscriber<BaseBean<List<ShopAllBean.NewBean>>>(onNextListener, this, isShowDialog), body);
    }

    /**
     * The back arrow closes the screen.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
