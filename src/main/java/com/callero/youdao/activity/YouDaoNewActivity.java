/*
 * Shows a paged, searchable list of forum articles from the server and opens a tapped article in
 * ShopWebActivity. onCreate calls getToken, then initViews wires the list, the pull-to-refresh,
 * load-more and Enter-key listeners, and initData loads the first page. Refresh, search and a
 * return from the posting screen clear forumBeanList and reset start to 1. Load-more increments
 * start and appends. initData posts the category, search text and page, and its callback fills the
 * shared list or shows the empty view. Tapping an item while the token has expired renews it
 * through getAccessToken, which replays the tap.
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
import com.callero.youdao.adapter.ForumAdapter;
import com.callero.youdao.bean.ForumBean;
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

public class YouDaoNewActivity extends BaseActivity{


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.img_search)
    ImageView imgSearch;
    @BindView(R.id.iv_shop_cart)
    ImageView ivShopCart;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rl_coll)
    RecyclerView rlColl;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    @BindView(R.id.img_gone)
    TextView imgGone;
    /**
     * Built over the same list object as forumBeanList, so clearing or appending to that list and
     * then calling notifyDataSetChanged is how the rows update.
     */
    private ForumAdapter forumAdapter;
    private List<ForumBean> forumBeanList;

    /**
     * Page number sent as "start". Load-more increments it, and every reload path resets it to 1.
     * The response callback also checks start == 1 to choose between the empty view and the
     * no-more-data toast.
     */
    private int start = 1;

    /**
     * Passed to ProgressSubscriber as its dialog flag. It is true only for the first load from
     * onCreate. Refresh, load-more and search set it to false before fetching.
     */
    private boolean isShowDialog = true;
    /**
     * Row view tapped while the token was expired, kept so getAccessToken can call performClick on
     * it after renewal.
     */
    private View click_view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youdao_new_layout);
        ButterKnife.bind(this);
        getToken();
        initViews();
        // Must run after initViews, because the response callback writes to forumBeanList and
        // forumAdapter, which initViews creates.
        initData();
    }

    @Override
    public void initViews() {
        forumBeanList = new ArrayList<>();

        LinearLayoutManager linear = new LinearLayoutManager(this);

        rlColl.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        rlColl.setLayoutManager(linear);
        //禁止NestedScroll
        rlColl.setNestedScrollingEnabled(false);
        forumAdapter = new ForumAdapter(this, forumBeanList);
        forumAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent intent = new Intent(YouDaoNewActivity.this, ShopWebActivity.class);
                // There are three cases. With a token whose token_time is still ahead of the
                // current time in ms, the URL carries the token. With an expired token, it is
                // renewed and the tap is retried. With an empty token, the URL carries only the
                // article id.
                if(!access_token.isEmpty()) {
                    if(token_time< RxTimeTool.getCurTimeMills()){
                        click_view = v;
                        getAccessToken();
                        return;
                    }else {
                        intent.putExtra("url", "https://cs.example/v1/bbs?access_token=" + access_token + "&article_id=" + forumBeanList.get(position).getId());
                        intent.putExtra("article_id", forumBeanList.get(position).getId());
                    }
                }else {
                    intent.putExtra("url", "http://cs.example/v1/bbs?article_id=" +forumBeanList.get(position).getId());
                    intent.putExtra("article_id", forumBeanList.get(position).getId());
                }
                startActivity(intent);
            }
        });

        rlColl.setAdapter(forumAdapter);
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The header closes 2000 ms after the pull, independent of when the request
                // finishes.
                refreshlayout.finishRefresh(2000);
                forumBeanList.clear();
                forumAdapter.notifyDataSetChanged();
                start = 1;
                isShowDialog = false;
                initData();
            }
        });
        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore(2000);
                start++;
                isShowDialog = false;
                initData();
            }
        });

        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {//回车键
                // Reacts only to the key-down of Enter, so one press triggers one search rather
                // than two. Returning false leaves the event to the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    forumBeanList.clear();
                    forumAdapter.notifyDataSetChanged();
                    start = 1;
                    isShowDialog = false;
                    initData();
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches startActivityForResult in onViewClicked. Only result code 1
        // reloads from page 1. isShowDialog keeps its current value here.
        if (requestCode == 1 && resultCode == 1) {
            forumBeanList.clear();
            forumAdapter.notifyDataSetChanged();
            start = 1;
            initData();
        }
    }

    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0 ) {
                    // expires is in seconds and is scaled to ms. For example, expires 7200 gives
                    // token_time = now + 7,200,000. The token, phone and expiry are saved, and
                    // then the stored tap is replayed, which now takes the valid-token branch.
                    token_time = RxTimeTool.getCurTimeMills() + (baseBean.getExpires() * 1000);
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    click_view.performClick();
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, this, false),
                phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    @Override
    public void initData() {
        SubscriberOnNextListener<BaseBean<List< ForumBean >>> onNextListener = new SubscriberOnNextListener<BaseBean<List< ForumBean >>>() {
            @Override
            public void onNext(BaseBean<List< ForumBean>> baseBean) {
                try {
                    // A successful page with data hides the empty view and appends. Otherwise page
                    // 1 shows the empty view, and any later page shows a short toast.
                    if (baseBean.getError() == 0 && baseBean.getData() != null) {
                        Log.i("------------", baseBean.toString());
                        imgGone.setVisibility(View.GONE);
                        forumBeanList.addAll(baseBean.getData());
                        forumAdapter.notifyDataSetChanged();

                    } else {
                        if(start == 1){
                            imgGone.setVisibility(View.VISIBLE);
                            forumAdapter.notifyDataSetChanged();
                        }else {
                            Toast.makeText(YouDaoNewActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {

                }
            }
        };

        // 搜索词需转义后再拼入JSON
        String code = "{\"cate_id\":\"2\",\"title\":" + JSONObject.quote(etSearch.getText().toString()) + ",\"start\":\"" + start + "\"}";
        Log.i("============code", code.toString());
        // For page 2 with an empty search, the body is {"cate_id":"2","title":"","start":"2"}. The
        // page is sent as a string.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
        HttpMethods.getInstance().getArticle(new ProgressSubscriber<>(onNextListener, YouDaoNewActivity.this, isShowDialog), requestBody);
    }

    /**
     * The cart icon opens the posting screen for cate_id 2, the same category initData queries.
     * Its request code 1 is what onActivityResult checks.
     */
    @OnClick({R.id.iv_back, R.id.iv_shop_cart})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_shop_cart:
                Intent intent = new Intent(this, ReleaseTieActivity.class);
                intent.putExtra("cate_id", 2);
                startActivityForResult(intent, 1);
                break;
        }
    }
}
