/*
 * Shows a paged, searchable list of forum articles and opens an article's web page when an item is
 * tapped. Each request sends the search text from the host activity, a fixed category "1" and the
 * page number `start`, and the results are appended to `forumBeanList`, which also backs the
 * adapter. Pull-to-refresh and a "success" broadcast clear the list and reload page 1, while
 * load-more fetches the next page. If the stored token has expired when an item is tapped, the
 * token is refreshed first and the saved click is then replayed.
 */
package com.callero.youdao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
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
import com.callero.youdao.adapter.ForumAdapter;
import com.callero.youdao.bean.ForumBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.DividerItemDecoration;
import com.callero.youdao.utils.SharedHelper;
import com.vondear.rxtools.RxTimeTool;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 最新的论坛
 */
public class NewReleaseFragment extends Fragment {
    /**
     * Set in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    @BindView(R.id.rl_coll)
    RecyclerView rlColl;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    @BindView(R.id.img_gone)
    TextView imgGone;
    /**
     * An empty token means no user is logged in; init loads the real value from SharedHelper.
     */
    private String access_token = "";

    private List<ForumBean> forumBeanList;
    private EditText et_search;
    private ForumAdapter forumAdapter;
    private SharedHelper sharedHelper;
    /**
     * Absolute expiry time in milliseconds, compared against the current clock before a tapped
     * article is opened.
     */
    private long token_time;
    private String phone;
    /**
     * Passed to ProgressSubscriber, so only the first load shows the progress dialog; refresh and
     * load-more set it to false and nothing sets it back.
     */
    private boolean isShowDialog=true;
    /**
     * One-based page number sent to the server; on page 1 an empty result shows the placeholder
     * instead of a toast.
     */
    private int start=1;
    private int click_type=0;
    /**
     * Remembers the tapped item view so getAccessToken can click it again once a new token is
     * saved.
     */
    private View click_view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_release_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registered on the activity and unregistered in onDestroyView, so each created view holds
        // exactly one registration.
        IntentFilter intentFilter = new IntentFilter("success");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        // init must run first, because initData reads et_search and appends to the list that init
        // creates.
        init();
        initData();

        return view;
    }
    /**
     * On any "success" broadcast, empties the list and reloads from page 1 with the current dialog
     * setting.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                forumBeanList.clear();
                forumAdapter.notifyDataSetChanged();
                start=1;
                initData();
        }
    };
    private void init() {
        // Looked up in the activity's layout, not this fragment's, so the host activity must
        // contain this view before initData runs.
        et_search=getActivity().findViewById(R.id.et_search);
        sharedHelper=new SharedHelper(getActivity());
        Map<String, Object> stringObjectMap = sharedHelper.readId();
        access_token= (String) stringObjectMap.get("token");
        // The cast unboxes to long, so readId must supply a Long under "tokenTime".
        token_time = (long) stringObjectMap.get("tokenTime");
        phone = (String) stringObjectMap.get("phone");

        forumBeanList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rlColl.addItemDecoration(new DividerItemDecoration(
                getActivity(), LinearLayoutManager.VERTICAL));
        rlColl.setLayoutManager(layoutManager);
        rlColl.setNestedScrollingEnabled(false);

        forumAdapter = new ForumAdapter(getActivity(), forumBeanList);
        forumAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                click_type=1;

                Intent intent = new Intent(getActivity(), ShopWebActivity.class);
                // A logged-in tap opens a page address carrying both the token and the article id;
                // a logged-out tap sends only the article id.
                if(!access_token.isEmpty()) {
                    // Example: token_time 1000 and a current time of 2000 means the token is
                    // expired, so no page opens on this tap; the replayed click opens it.
                    if (token_time < RxTimeTool.getCurTimeMills()) {
                        click_view = view;
                        getAccessToken();
                        return;
                    } else {
                        intent.putExtra("url","https://app.example/v1/bbs?" + "access_token=" + access_token + "&article_id=" + forumBeanList.get(position).getId());
                        intent.putExtra("article_id", forumBeanList.get(position).getId());
                    }
                }else {
                    intent.putExtra("url","http://app.example/v1/bbs?" + "article_id=" + forumBeanList.get(position).getId() );
                    intent.putExtra("article_id", forumBeanList.get(position).getId());
                }
                startActivity(intent);
            }
        });
        rlColl.setAdapter(forumAdapter);
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                //刷新完成需要调用
                refreshlayout.finishRefresh(2000);
                // The list is cleared before loading so page 1 replaces the old rows instead of
                // being appended to them.
                forumBeanList.clear();
                forumAdapter.notifyDataSetChanged();
                start=1;
                isShowDialog=false;
                initData();
            }
        });
        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

                //加载完成需要调用
                refreshlayout.finishLoadmore(2000);
                // The page number goes up before the request, and it stays raised when the server
                // returns nothing.
                start++;
                isShowDialog=false;
                initData();
            }
        });
    }


    private void initData() {
                click_type=0;
                SubscriberOnNextListener<BaseBean<List<ForumBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<ForumBean>>>() {
                    @Override
                    public void onNext(BaseBean<List<ForumBean>> baseBean) {
                        try{
                        // A page counts as a success only when error is 0 and data is non-null;
                        // any other response on a later page just shows the "no more data" toast.
                        if(baseBean.getError()==0&&baseBean.getData()!=null) {
                            Log.i("------------",baseBean.toString());
                            imgGone.setVisibility(View.GONE);
                            forumBeanList.addAll(baseBean.getData());
                        forumAdapter.notifyDataSetChanged();
                        }else{
                            if(start==1){
                                imgGone.setVisibility(View.VISIBLE);
                        forumAdapter.notifyDataSetChanged();
                            }else{
                                Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();

                            }

                        }
                        }catch (Exception e){

                        }

                    }


                };
                // JSONObject.quote escapes the search text. Example: text a"b on page 2 gives
                // {"cate_id":"1","title":"a\"b","start":"2"}.
                String json = "{\"cate_id\":\"" + "1" + "\",\"title\":" + JSONObject.quote(et_search.getText().toString()) + ",\"start\":\"" + start + "\"}";
                Log.i("============code", json.toString());
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
                HttpMethods.getInstance().getArticle(new ProgressSubscriber<BaseBean<List<ForumBean>>>(onNextListener, getActivity(),isShowDialog),body);
    }
    //获取access_token
    public void getAccessToken() {

        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if(baseBean.getError()==0){
                    // expires is in seconds. Example: an expires of 7200 sets the expiry to now
                    // plus 7,200,000 ms.
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token=baseBean.getAccess_token();
                    Log.e("token","=========="+token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(),phone,token_time);
                    // Re-enters the item click handler, which now finds an unexpired token and
                    // opens the article.
                    click_view.performClick();
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, getActivity(), false), phone,"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters before unbinding, matching the registration made in onCreateView.
        getActivity().unregisterReceiver(broadcastReceiver);
        unbinder.unbind();
    }
}
