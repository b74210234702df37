/*
 * Shows the areas below one city, loaded from the server by the city id passed in the "id" extra,
 * and returns the tapped area to the caller. initViews builds the list and adapter before initData
 * sends the request, because the reply appends into that list.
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

import com.callero.youdao.R;
import com.callero.youdao.adapter.BaseRecycleAdapter;
import com.callero.youdao.adapter.CityOrAreaAdapter;
import com.callero.youdao.bean.CityMsgBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AreaActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rec_all)
    RecyclerView recAll;
    /**
     * Replaced in initViews by the "id" extra. If the extra is missing it becomes null, and the
     * body then carries the text null.
     */
    private String city_id = "";
    private List<CityMsgBean> cityList;
    private CityOrAreaAdapter cityOrAreaAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_area_layout);
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        // Title text comes from the caller's "title" extra.
        toolbarTitle.setText(intent.getStringExtra("title"));
        city_id = intent.getStringExtra("id");
        cityList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recAll.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recAll.setNestedScrollingEnabled(false);
        recAll.setLayoutManager(linearLayoutManager);
        cityOrAreaAdapter = new CityOrAreaAdapter(this, cityList);
        cityOrAreaAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent intent = new Intent();
                // A tap hands the chosen area's id and name back with result code 1, as
                // CityActivity does, and closes this screen.
                intent.putExtra("id",cityList.get(position).getId());
                intent.putExtra("name",cityList.get(position).getCityName());
                setResult(1, intent);
                finish();
            }
        });
        recAll.setAdapter(cityOrAreaAdapter);
    }

    @Override
    public void initData() {
        SubscriberOnNextListener<BaseBean<List<CityMsgBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<CityMsgBean>>>() {
            @Override
            public void onNext(BaseBean<List<CityMsgBean>> baseBean) {
                // An empty list leaves the screen unchanged. Replies are appended, and only the
                // single load in onCreate fills the list.
                if (!baseBean.getData().isEmpty()){
                    cityList.addAll(baseBean.getData());
                    cityOrAreaAdapter.notifyDataSetChanged();
                }

            }
        };
        // The body holds only the id; for example, id 12 gives {"id":"12"}. Unlike the address
        // screen, no access token is sent and no expiry is checked.
        String s = "{\"id\":\"" + city_id +"\"}";
        Log.i("============code", s.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);
        // The third argument is true here; it is the same flag that AddrActivity passes as
        // isShowDialog.
        HttpMethods.getInstance().citys(new ProgressSubscriber<>(onNextListener, this, true), body);
    }

}
