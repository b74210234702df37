/*
 * Lets the user pick a province and then a city, and returns that choice to the caller. initData
 * loads the province list once into the adapter. Tapping a row starts CityActivity for a result
 * with request code 1, passing the province id and short name. When CityActivity returns result
 * code 1, onActivityResult copies its id and name into a new intent, sets result code 1 and
 * finishes. The caller therefore receives the city chosen two screens deep.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.callero.youdao.R;
import com.callero.youdao.adapter.BaseRecycleAdapter;
import com.callero.youdao.adapter.ProvinceAdapter;
import com.callero.youdao.bean.ProvinceBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ProvinceActivity extends BaseActivity {


    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rec_all)
    RecyclerView recAll;
    private List<ProvinceBean> provinceBeanList;
    private ProvinceAdapter provinceAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.province_layout);
        ButterKnife.bind(this);
        initViews();
        initData();

    }

    @Override
    public void initViews() {
        toolbarTitle.setText("选择省份");
        provinceBeanList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(this);
        recAll.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recAll.setNestedScrollingEnabled(false);
        recAll.setLayoutManager(linear);
        provinceAdapter = new ProvinceAdapter(this, provinceBeanList);
        provinceAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent intent = new Intent();
                intent.setClass(ProvinceActivity.this, CityActivity.class);
                // The id is turned into a String by concatenating it with an empty string, e.g. 11
                // becomes "11".
                intent.putExtra("id", "" + provinceBeanList.get(position).getId());
                intent.putExtra("title", provinceBeanList.get(position).getShortName());
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        });
        recAll.setAdapter(provinceAdapter);
    }

    @Override
    public void initData() {
        SubscriberOnNextListener<BaseBean<List<ProvinceBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<ProvinceBean>>>() {
            @Override
            public void onNext(BaseBean<List<ProvinceBean>> baseBean) {
                // Appends without clearing; initData runs only from onCreate, so the list is
                // filled once per screen.
                provinceBeanList.addAll(baseBean.getData());
                provinceAdapter.notifyDataSetChanged();
            }
        };
        HttpMethods.getInstance().city(new ProgressSubscriber<>(onNextListener, this, true));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1; any other result code leaves this screen open so another province
        // can be chosen.
        if (requestCode == 1 && resultCode == 1) {
            Intent intent = new Intent();
            // A missing id extra is passed on as 0.
            intent.putExtra("id", data.getIntExtra("id", 0));
            intent.putExtra("name", data.getStringExtra("name"));
            setResult(1, intent);
            finish();
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
