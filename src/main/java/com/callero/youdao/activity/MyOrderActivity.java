/*
 * Shows the order screen as two tabs, study and shop, that swap a StudyFragment and a ShopFragment
 * inside the ly_content frame. initViews takes any fragments the manager already holds under the
 * tags "study" and "shop", registers the activity as the tab group's listener, and then checks the
 * study button. Each check change builds one transaction that hides every fragment held so far,
 * then adds the chosen one on first use or shows it afterwards, and commits. Fragments are kept
 * rather than replaced, so each tab keeps its state while hidden.
 */
package com.callero.youdao.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.callero.youdao.R;
import com.callero.youdao.fragment.ShopFragment;
import com.callero.youdao.fragment.StudyFragment;
import com.callero.youdao.utils.SharedHelper;
import com.callero.youdao.view.XRadioGroup;

public class MyOrderActivity extends BaseActivity implements XRadioGroup.OnCheckedChangeListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ly_content)
    FrameLayout lyContent;
    @BindView(R.id.btn_study)
    RadioButton btnStudy;
    @BindView(R.id.btn_shop)
    RadioButton btnShop;
    @BindView(R.id.rg_tab_bar)
    XRadioGroup rgTabBar;

    FragmentTransaction fTransaction;
    private StudyFragment fg1;

    private ShopFragment fg2;

    private FragmentManager fManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_layout);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    public void initViews() {
        toolbarTitle.setText("我的订单");
        sharedHelper=new SharedHelper(this);
        fManager = getSupportFragmentManager();
        // After a recreation the fragment manager has restored both sides; take them back so they
        // are hidden and shown rather than added again.
        fg1 = (StudyFragment) fManager.findFragmentByTag("study");
        fg2 = (ShopFragment) fManager.findFragmentByTag("shop");

        rgTabBar.setOnCheckedChangeListener(this);
        btnStudy.setChecked(true);
    }

    @Override
    public void initData() {

    }


    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onCheckedChanged(XRadioGroup group, @IdRes int checkedId) {
        // Every tab change starts a new transaction because a committed transaction cannot be used
        // again; the fTransaction field is simply overwritten each time.
        fTransaction = getSupportFragmentManager().beginTransaction();
        // Hiding first leaves only the fragment handled below visible. Example: study is showing
        // and shop is tapped for the first time; fg1 is hidden, fg2 is null, so a new ShopFragment
        // is added under the tag "shop".
        hideAllFragment(fTransaction);
        switch (checkedId) {
            case R.id.btn_shop:
                if (fg2 == null) {
                    //如果fg2为空，则创建一个并添加到界面上
                    fg2 = new ShopFragment();
                    // Added only on the first visit to the tab (restored ones are found by tag).
                    // Later visits take the show branch.
                    fTransaction.add(R.id.ly_content, fg2, "shop");
                } else {
                    //如果fg2不为空，则直接将它显示出来
                    fTransaction.show(fg2);
                }
                break;
            case R.id.btn_study:
                if (fg1 == null) {
                    //如果fg1为空，则创建一个并添加到界面上
                    fg1 = new StudyFragment();
                    fTransaction.add(R.id.ly_content, fg1, "study");
                } else {
                    //如果fg1不为空，则直接将它显示出来
                    fTransaction.show(fg1);
                }
                break;
            // Any other id leaves both fragments hidden, so the frame shows nothing after the
            // commit.
            default:
                break;
        }
        fTransaction.commit();
    }

    /**
     * Only fragments already created are hidden; a null field means that tab was never added, so
     * there is nothing to hide.
     */
    private void hideAllFragment(FragmentTransaction fragmentTransaction){
        if (fg1 != null){
            fragmentTransaction.hide(fg1);
        }
        if (fg2 != null){
            fragmentTransaction.hide(fg2);
        }

    }
}
