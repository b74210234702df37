/*
 * Shows a paged list of the user's forum articles with pull-to-refresh and load-more, and opens a
 * tapped article in ShopWebActivity. Loading and item clicks both check token_time against the
 * current time first. If the token has expired, getAccessToken fetches and saves a new one and
 * then resumes what was interrupted. If click_view is set it replays that click, otherwise it
 * reloads the list. The list, the page counter start and click_view are shared between the
 * listeners, initData and the token callback. onCreate calls getToken, then initViews, then
 * initData.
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
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MyForumActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.img_gone)
    ImageView imgGone;
    @BindView(R.id.rec_forum)
    RecyclerView recForum;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    /**
     * Page number sent to the server. It is 1 for the first page, load-more increments it, and
     * refresh sets it back to 1.
     */
    private int start = 1;
    private ForumAdapter forumAdapter;
    /**
     * The same list instance is handed to ForumAdapter, so it is changed in place and followed by
     * notifyDataSetChanged. The click handler reads article ids from it by position.
     */
    private List<ForumBean> forumBeanList;
    private boolean isShowDialog = true;
    /**
     * Holds the item view whose click was interrupted by an expired token. When it is non-null,
     * getAccessToken replays the click instead of reloading the list.
     */
    private View click_view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_forum_layout);
        ButterKnife.bind(this);
        // Runs before initViews and initData, which both read access_token and token_time.
        getToken();
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        toolbarTitle.setText("我的论坛");
        forumBeanList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(this);
        recForum.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recForum.setLayoutManager(linear);
        forumAdapter = new ForumAdapter(this, forumBeanList);
        forumAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent intent = new Intent(MyForumActivity.this, ShopWebActivity.class);
                //判断是否登录
                if (!access_token.isEmpty()) {
                    //判断时间是否过期
                    if (token_time < RxTimeTool.getCurTimeMills()) {
                        click_view = v;
                        getAccessToken();
                        return;
                    } else {
                        // Both extras come from the clicked item's id; the URL also carries the
                        // current access_token.
                        intent.putExtra("url", "https://forum.example/v1/bbs?access_token=" + access_token + "&article_id=" + forumBeanList.get(position).getId());
                        intent.putExtra("article_id", forumBeanList.get(position).getId());
                    }
                } else {
                    intent.putExtra("url", "http://forum.example/v1/bbs?article_id=" + forumBeanList.get(position).getId());
                    intent.putExtra("article_id", forumBeanList.get(position).getId());
                }
                startActivity(intent);
            }
        });
        recForum.setAdapter(forumAdapter);
        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Closes the footer animation after 2000 ms, whether or not the request has
                // returned by then.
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
                // The list is cleared before start is reset, so page-1 results replace the old
                // items instead of being appended after them.
                forumBeanList.clear();
                forumAdapter.notifyDataSetChanged();
                start = 1;
                isShowDialog = false;
                initData();
            }
        });
    }

    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean result) {
                if (result.getError() == 0) {
                    // Stores expiry as an absolute time in milliseconds. For example, expires 7200
                    // returned at now = 1,000,000 gives token_time 8,200,000.
                    token_time = RxTimeTool.getCurTimeMills() + (result.getExpires() * 1000);
                    access_token = result.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(result.getAccess_token(), phone, token_time);
                    // initData nulls click_view, so a refresh started from loading resumes
                    // loading, while one started from a click replays the click.
                    if (click_view == null) {
                        initData();
                    } else {
                        click_view.performClick();
                    }
                }
            }
        };

        HttpMethods.getInstance().accessToken(new ProgressSubscriber<BaseBean>(onNextListener, MyForumActivity.this, false), phone, "YOUR_APP_SECRET");

    }

    @Override
    public void initData() {
        // Cleared so that a token refresh triggered from here resumes the list load rather than an
        // old click.
        click_view = null;
        // Strict less-than: a token is still used at exactly its expiry millisecond.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {

            SubscriberOnNextListener<BaseBean<List<ForumBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<ForumBean>>>() {
                @Override
                public void onNext(BaseBean<List<ForumBean>> result) {
                    try {
                        if (result.getError() == 0 && result.getData() != null) {
                            //处理自己的业务逻辑
                            Log.i("------------", result.toString());
                            imgGone.setVisibility(View.GONE);
                            // Appends each page to the end, so pages accumulate until a refresh
                            // clears the list.
                            forumBeanList.addAll(result.getData());
                            forumAdapter.notifyDataSetChanged();
                        } else {
                            // An error or null data on page 1 means there is nothing to show, so
                            // the empty image appears. On a later page it means the end of the
                            // list is reached: a toast is shown and the list stays as is.
                            if (start == 1) {
                                imgGone.setVisibility(View.VISIBLE);
                                forumAdapter.notifyDataSetChanged();
                            } else {
                                showToast("没有更多数据了");
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            };

            // Built by concatenation, with start sent as a string. For example, start = 3 gives
            // "start":"3".
            String infoStr = "{" +
                    "\"access_token\":\"" + access_token + "" +
                    "\",\"start\":\"" + start +
                    "\"}";

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), infoStr);

            HttpMethods.getInstance().myArticle(new ProgressSubscriber<BaseBean<List<ForumBean>>>(onNextListener, MyForumActivity.this, true), requestBody);
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {

        finish();
    }
}
