/*
 * Shows the cities returned by the server for the id passed in the launching intent, and hands the
 * tapped city back to the caller. onCreate binds the views, then initViews reads the "title" and
 * "id" extras and attaches the adapter to cityList. initData then posts the id and appends the
 * response to that same list. Tapping a row sets result code 1 with that row's "id" and "name"
 * extras and closes the screen.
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

public class CityActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rec_all)
    RecyclerView recAll;
    private CityOrAreaAdapter cityOrAreaAdapter;
    private List<CityMsgBean> cityList;

    private String city_id = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_area_layout);
        ButterKnife.bind(this);
        // initViews must run first, because the callback in initData writes into cityList and
        // cityOrAreaAdapter, which initViews creates.
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        toolbarTitle.setText(intent.getStringExtra("title"));
        city_id = intent.getStringExtra("id");
        cityList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(this);
        recAll.addItemDecoration(new DividerItemDecoration(
                CityActivity.this, LinearLayoutManager.VERTICAL));
        recAll.setNestedScrollingEnabled(false);
        recAll.setLayoutManager(linear);
        // The adapter is given cityList, the list that the callback in initData appends to before
        // it calls notifyDataSetChanged.
        cityOrAreaAdapter = new CityOrAreaAdapter(CityActivity.this, cityList);
        cityOrAreaAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent intent = new Intent();
                // position indexes cityList, so the extras come from the bean shown in the tapped
                // row.
                intent.putExtra("id", cityList.get(position).getId());
                intent.putExtra("name", cityList.get(position).getCityName());
                // The caller reads "id" and "name" from this intent when it gets result code 1.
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
                // Rows are appended without clearing first; each onCreate starts from the empty
                // list made in initViews.
                cityList.addAll(baseBean.getData());
                cityOrAreaAdapter.notifyDataSetChanged();

            }
        };
        // The body is built by string concatenation with the id inserted unescaped; an id of 12
        // gives {"id":"12"}.
        String json = "{\"id\":\"" + city_id + "\"}";
        Log.i("============code", json.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        HttpMethods.getInstance().citys(new ProgressSubscriber<>(onNextListener, CityActivity.this, true), requestBody);
    }
}
