/*
 * Shows the mall screen: a banner carousel, a two-column grid of hot goods and a vertical list of
 * new goods, all filled from server calls made when the view is created. onCreateView reads the
 * saved token, its expiry time and the phone number from SharedHelper, builds both lists and their
 * adapters, and wires the refresh, load-more and search listeners. It then requests the banner
 * images and the first page of goods. initData shares the page counter start with the refresh and
 * load-more handlers, and its callback appends into the lists the adapters display. Item clicks
 * open a goods detail page; when the saved token has expired, the click is parked in click_view,
 * getAccessToken fetches a new token, and the click is then replayed.
 */
package com.callero.youdao.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.callero.youdao.R;
import com.callero.youdao.activity.SearchShopActivity;
import com.callero.youdao.activity.ShopCartActivity;
import com.callero.youdao.activity.ShopWebActivity;
import com.callero.youdao.adapter.BaseRecycleAdapter;
import com.callero.youdao.adapter.NewShopAdapter;
import com.callero.youdao.adapter.ShopAdapter;
import com.callero.youdao.bean.ShopAllBean;
import com.callero.youdao.bean.ShopBannerBean;
import com.callero.youdao.manager.FullyGridLayoutManager;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.DividerItemDecoration;
import com.callero.youdao.utils.GlideImageLoader;
import com.callero.youdao.utils.SharedHelper;
import com.vondear.rxtools.RxTimeTool;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MallFragment extends Fragment{


    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.img_search)
    ImageView imgSearch;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.rec_shop)
    RecyclerView recShop;
    @BindView(R.id.rec_new)
    RecyclerView recNew;
    private SharedHelper sharedHelper;
    private ShopAdapter hotShopAdapter;
    private NewShopAdapter newShopAdapter;

    private List<ShopAllBean.HotBean> hotShopList;
    private List<ShopAllBean.NewBean> newShopList;
    Unbinder unbinder;
    @BindView(R.id.iv_shop_cart)
    ImageView ivShopCart;
    /**
     * Saved access token; when it is empty, item clicks open the detail page without a token.
     */
    private String access_token = "";
    /**
     * Expiry time of access_token in milliseconds, checked against RxTimeTool.getCurTimeMills() on
     * each item click; getAccessToken sets it to now plus the server's expires value times 1000.
     */
    private long token_time;
    private String phone;
    /**
     * One-based page number sent as start; refresh resets it to 1, load-more adds 1, and initData
     * appends hot goods only while it is 1.
     */
    private int start = 1;
    private boolean isShowDialog = true;
    private List<String> img_list;//轮播图片
    /**
     * Item view whose click was deferred while a new token is fetched; getAccessToken replays it
     * with performClick, so the same listener runs again with the fresh token.
     */
    private View click_view;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mall_layout, container, false);
        // Binds the @BindView fields to this view; the returned unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        etSearch.setHint("快搜索你想要的商品吧");
        sharedHelper = new SharedHelper(getActivity());
        // readId supplies token, tokenTime and phone; tokenTime is cast to long, so the map must
        // hold a Long under that key.
        Map<String, Object> data = sharedHelper.readId();
        access_token = (String) data.get("token");
        token_time = (long) data.get("tokenTime");
        phone = (String) data.get("phone");

        // initHot and initNew must run before init and initData, because they create the lists and
        // adapters that the refresh handler clears and the initData callback fills.
        initHot();
        initNew();
        init();
        initBanner();
        initData();


        return view;
    }

    /**
     * Requests banner data and shows only the image URLs of the first returned entry; the banner
     * is hidden when no entry comes back or the first entry has no images.
     */
    private void initBanner() {
        img_list = new ArrayList<>();
        SubscriberOnNextListener<BaseBean<List<ShopBannerBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<ShopBannerBean>>>() {
            @Override
            public void onNext(BaseBean<List<ShopBannerBean>> baseBean) {
                // The listener acts only on error code 0; any other code leaves the banner as the
                // layout defines it.
                if (baseBean.getError() == 0) {
                    if (!baseBean.getData().isEmpty()) {
                        img_list.addAll(baseBean.getData().get(0).getImage());
                    }
                    if (img_list==null||img_list.isEmpty()){
                        banner.setVisibility(View.GONE);
                    }else {
                        banner.setVisibility(View.VISIBLE);
                        //设置图片集合
                        banner.setImages(img_list)
                                .setOnBannerListener(new OnBannerListener() {
                                    @Override
                                    public void OnBannerClick(int position) {

                                    }
                                })
                                //设置图片加载器
                                .setImageLoader(new GlideImageLoader())
                                .start();
                    }
                }
            }
        };
        HttpMethods.getInstance().storeImage(new ProgressSubscriber<BaseBean<List<ShopBannerBean>>>(onNextListener, getActivity(), false));

    }

    private void init() {
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // finishRefresh(2000) closes the pull indicator after a 2000 ms delay, however
                // long the request itself takes.
                refreshlayout.finishRefresh(2000);

                // Clearing both lists before reloading page 1 stops the response from being
                // appended after the old items.
                hotShopList.clear();
                newShopList.clear();
                hotShopAdapter.notifyDataSetChanged();
                newShopAdapter.notifyDataSetChanged();
                start = 1;
                isShowDialog = false;
                initData();
            }
        });
        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The load-more indicator likewise closes after 2000 ms; start is then advanced so
                // initData asks for the next page.
                refreshlayout.finishLoadmore(2000);

                start = start + 1;
                isShowDialog = false;
                initData();
            }
        });

        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the ACTION_DOWN of Enter is handled, so the matching ACTION_UP does not
                // open the search screen a second time.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    HideKeyboard(etSearch);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SearchShopActivity.class);
                    intent.putExtra("name", etSearch.getText().toString());
                    startActivity(intent);
                }
                // Returning false lets the EditText still handle the key itself.
                return false;
            }
        });
    }

    /*关闭软键盘*/
    private void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }

    }

    /**
     * Posts the search text and page number, then merges the reply into the lists: hot goods only
     * on page 1, new goods on every page, and a no-more-data toast when a page brings no new
     * goods.
     */
    private void initData() {
        SubscriberOnNextListener<BaseBean<ShopAllBean>> onNextListener = new SubscriberOnNextListener<BaseBean<ShopAllBean>>() {
            @Override
            public void onNext(BaseBean<ShopAllBean> baseBean) {
                if (baseBean.getError() == 0) {
                    // Hot goods are not paged; appending them only while start is 1 keeps
                    // load-more from duplicating the grid.
                    if (start == 1) {
                        if (!baseBean.getData().getHot().isEmpty()) {
                            hotShopList.addAll(baseBean.getData().getHot());
                            hotShopAdapter.notifyDataSetChanged();
                        }
                    }
                    if (!baseBean.getData().getNewX().isEmpty()) {
                        newShopList.addAll(baseBean.getData().getNewX());
                        newShopAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // JSONObject.quote escapes the search text, while start is sent as a JSON string; the text
        // tea on page 2 gives {"keywords":"tea","start":"2"}.
        String s = "{\"keywords\":" + JSONObject.quote(etSearch.getText().toString()) + ",\"start\":\""
                + start + "\"}";

        Log.i("============code", s.toString());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);

        HttpMethods.getInstance().index(new ProgressSubscriber<BaseBean<ShopAllBean>>(onNextListener, getActivity(), false), requestBody);

    }

    /**
     * Sets up the vertical new-goods list with dividers and turns off nested scrolling for it
     * inside the refresh layout.
     */
    private void initNew() {
        newShopList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(getActivity());
        recNew.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recNew.setNestedScrollingEnabled(false);
        recNew.setLayoutManager(linear);
        newShopAdapter = new NewShopAdapter(getActivity(), newShopList);
        newShopAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent intent = new Intent(getActivity(), ShopWebActivity.class);
                // There are three cases: with no saved token the detail page opens without a
                // token; with an expired token the click waits until getAccessToken succeeds;
                // otherwise the token is appended to the detail URL.
                if (access_token.isEmpty()) {
                    intent.putExtra("url", "http://api.example/v1/goodsDetail?goods_id=" + newShopList.get(position).getId());
                    intent.putExtra("shop_id", newShopList.get(position).getId());

                } else {
                    if (token_time < RxTimeTool.getCurTimeMills()) {
                        click_view = v;
                        getAccessToken();
                        // Returning here skips startActivity; the click is retried from
                        // getAccessToken's callback, and nothing opens if that request does not
                        // return error code 0.
                        return;
                    } else {
                        intent.putExtra("url", "https://api.example/v1/goodsDetail?goods_id=" + newShopList.get(position).getId() + "&access_token=" + access_token);
                        intent.putExtra("shop_id", newShopList.get(position).getId());
                    }
                }
                startActivity(intent);
            }
        });
        recNew.setAdapter(newShopAdapter);
    }

    /**
     * Builds the hot-goods grid with two columns through FullyGridLayoutManager; its item clicks
     * follow the same token rules as the new-goods list.
     */
    private void initHot() {
        hotShopList = new ArrayList<>();

        FullyGridLayoutManager manager = new FullyGridLayoutManager(getActivity(), 2,
                GridLayoutManager.VERTICAL, false);
        recShop.setLayoutManager(manager);
        hotShopAdapter = new ShopAdapter(getActivity(), hotShopList);
        recShop.setNestedScrollingEnabled(false);

        hotShopAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent intent = new Intent(getActivity(), ShopWebActivity.class);
                if (access_token.isEmpty()) {
                    intent.putExtra("url", "http://api.example/v1/goodsDetail?goods_id=" + hotShopList.get(position).getId());
                    intent.putExtra("shop_id", hotShopList.get(position).getId());

                } else {
                    if (token_time < RxTimeTool.getCurTimeMills()) {
                        click_view = v;
                        getAccessToken();
                        return;
                    } else {
                        intent.putExtra("url", "https://api.example/v1/goodsDetail?goods_id=" + hotShopList.get(position).getId() + "&access_token=" + access_token);
                        intent.putExtra("shop_id", hotShopList.get(position).getId());

                    }
                }
                startActivity(intent);
            }
        });
        recShop.setAdapter(hotShopAdapter);
    }

    /**
     * 获取token
     */
    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    // The expires value is multiplied by 1000 to match the millisecond clock; with
                    // expires 7200 the new token_time is now plus 7,200,000 ms.
                    token_time = RxTimeTool.getCurTimeMills() + 1000 * baseBean.getExpires();
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    // saveToken stores the token, the phone number and the new expiry together.
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // Replaying the parked click re-enters the item listener, which now finds a
                    // token that has not expired and opens the detail page.
                    click_view.performClick();
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, getActivity(), false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Opens the shopping cart screen when the cart icon is tapped.
     */
    @OnClick(R.id.iv_shop_cart)
    public void onViewClicked() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ShopCartActivity.class);
        startActivity(intent);
    }
}
