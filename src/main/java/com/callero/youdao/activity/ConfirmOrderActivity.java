/*
 * Order confirmation screen. It has a refreshable list of shops, two tabs that switch between a
 * cash payment panel and a coin payment panel, and an address row that opens AddrActivity for a
 * result. initViews sets up the list, the pull handlers and the tabs. The refresh and load-more
 * handlers adjust page and isShowDialog and then call initData, which is empty here, so nothing in
 * this class adds rows to shopList. The address picked on the other screen comes back through
 * onActivityResult and fills the name, mobile and description views.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.callero.youdao.adapter.ShopAdapter2;
import com.callero.youdao.bean.ShopBean;
import com.callero.youdao.utils.DividerItemDecoration;
import com.callero.youdao.view.XRadioGroup;

import java.util.ArrayList;
import java.util.List;

public class ConfirmOrderActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.rec_all)
    RecyclerView recAll;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_mobile)
    TextView tvMobile;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.ll_youdao)
    LinearLayout llYoudao;
    @BindView(R.id.ll_cash)
    LinearLayout llCash;
    @BindView(R.id.rb_weixin)
    RadioButton rbWeixin;
    @BindView(R.id.rb_ali)
    RadioButton rbAli;
    @BindView(R.id.tv_youdao_price)
    TextView tvYoudaoPrice;
    @BindView(R.id.tv_youdao_pay)
    TextView tvYoudaoPay;
    @BindView(R.id.rg_chpice_pay)
    XRadioGroup rgChpicePay;
    @BindView(R.id.rb_yu_e)
    RadioButton rbYuE;
    @BindView(R.id.tv_kuaidi_price)
    TextView tvKuaidiPrice;
    @BindView(R.id.tv_confirm_pay)
    TextView tvConfirmPay;
    @BindView(R.id.ll_choice_addr)
    LinearLayout llChoiceAddr;


    private ShopAdapter2 shopAdapter;
    private List<ShopBean> shopList;
    /**
     * Page numbers start at 1. Load-more increments the page and refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Starts true for the first load. Both pull gestures set it to false before they call
     * initData.
     */
    private boolean isShowDialog = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order_layout);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    public void initViews() {
        toolbarTitle.setText("订单");
        shopList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(this);
        recAll.addItemDecoration(new DividerItemDecoration(
                ConfirmOrderActivity.this, LinearLayoutManager.VERTICAL));
        recAll.setNestedScrollingEnabled(false);
        recAll.setLayoutManager(linear);
        // The adapter is given shopList, which is the list the refresh handler clears.
        shopAdapter = new ShopAdapter2(ConfirmOrderActivity.this, shopList);
        shopAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {

            }
        });
        recAll.setAdapter(shopAdapter);
        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Closes the load-more footer after a 2000 ms delay, whether or not any data
                // arrives.
                refreshlayout.finishLoadmore(2000);
                page++;
                isShowDialog = false;
                initData();
            }
        });
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshlayout.finishRefresh(2000);
                // Old rows are cleared and the view is notified before page goes back to 1, so a
                // refresh starts from an empty list.
                shopList.clear();
                shopAdapter.notifyDataSetChanged();
                page = 1;
                isShowDialog = false;
                initData();
            }
        });
        // The tags 0 and 1 equal the tab positions, but the listener below checks getPosition, not
        // the tag.
        tabLayout.addTab(tabLayout.newTab().setText("现金支付").setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText("有道币支付").setTag(1));

        // The listener is added after the tabs, so selecting the first tab automatically does not
        // reach it. The panel visibility before the first tap comes from the layout.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows the cash panel and position 1 shows the coin panel. Each branch
                // hides the other panel, so only one is visible after a tap.
                if (tab.getPosition() == 0) {
                    llCash.setVisibility(View.VISIBLE);
                    llYoudao.setVisibility(View.GONE);
                } else if (tab.getPosition() == 1) {
                    llCash.setVisibility(View.GONE);
                    llYoudao.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode 1 matches the startActivityForResult call below, and the address screen must
        // set result code 1. Any other code, such as cancelling with back, leaves the fields
        // unchanged.
        if (requestCode == 1 && resultCode == 1) {
            tvName.setText(data.getStringExtra("name"));
            tvMobile.setText(data.getStringExtra("mobile"));
            tvDesc.setText(data.getStringExtra("desc"));
        }
    }


    @OnClick({R.id.iv_back, R.id.tv_confirm_pay, R.id.ll_choice_addr})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_choice_addr:
                intent = new Intent();
                intent.setClass(ConfirmOrderActivity.this, AddrActivity.class);
                // Passes "1" as a string extra under "type" when AddrActivity is opened from this
                // screen.
                intent.putExtra("type", "1");
                startActivityForResult(intent, 1);
                break;
        }
    }
}
