/*
 * Shows the user's collections under four tabs, each backed by its own fragment placed in
 * ly_content. A checked change in the XRadioGroup opens a transaction and hides every fragment
 * made so far. It then adds the chosen tab's fragment on its first visit, or shows the existing
 * one. Fragments are made lazily and kept, so switching back to a tab reuses its instance instead
 * of building a new one. initViews attaches the listener before checking btnOz, so the first tab
 * is loaded through the same path.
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
import com.callero.youdao.fragment.CollForumFragment;
import com.callero.youdao.fragment.CollOzFragment;
import com.callero.youdao.fragment.CollShopFragment;
import com.callero.youdao.fragment.CollVedioFragment;
import com.callero.youdao.view.XRadioGroup;

public class MyCollActivity extends BaseActivity implements XRadioGroup.OnCheckedChangeListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rg_tab_bar)
    XRadioGroup rgTabBar;
    @BindView(R.id.btn_oz)
    RadioButton btnOz;
    @BindView(R.id.btn_shop)
    RadioButton btnShop;
    @BindView(R.id.btn_vedio)
    RadioButton btnVedio;
    @BindView(R.id.btn_fourm)
    RadioButton btnFourm;
    @BindView(R.id.ly_content)
    FrameLayout lyContent;
    private FragmentManager fManager;
    /**
     * Each of these stays null until its tab is first chosen; non-null means it has already been
     * added to ly_content.
     */
    private CollOzFragment fg1;
    private CollShopFragment fg2;
    private CollVedioFragment fg3;
    private CollForumFragment fg4;
    /**
     * Replaced on every tab change and used only inside onCheckedChanged.
     */
    FragmentTransaction fTransaction;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coll_layout);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    public void initViews() {
        toolbarTitle.setText("我的收藏");
        fManager = getSupportFragmentManager();
        rgTabBar.setOnCheckedChangeListener(this);
        // Checked after the listener is attached, so this check is what adds the first tab's
        // fragment.
        btnOz.setChecked(true);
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
        fTransaction = getSupportFragmentManager().beginTransaction();
        // Hiding every existing fragment first leaves only the one chosen below visible.
        hideAllFragment(fTransaction);
        switch (checkedId) {
            case R.id.btn_oz:
                if (fg1 == null) {
                    fg1 = new CollOzFragment();
                    // The first visit adds the fragment; later visits reach the else branch and
                    // only show it again.
                    fTransaction.add(R.id.ly_content, fg1);
                } else {
                    fTransaction.show(fg1);
                }
                break;
            case R.id.btn_shop:
                if (fg2 == null) {
                    fg2 = new CollShopFragment();
                    fTransaction.add(R.id.ly_content, fg2);
                } else {
                    fTransaction.show(fg2);
                }
                break;
            case R.id.btn_vedio:
                if (fg3 == null) {
                    fg3 = new CollVedioFragment();
                    fTransaction.add(R.id.ly_content, fg3);
                } else {
                    fTransaction.show(fg3);
                }
                break;
            case R.id.btn_fourm:
                if (fg4 == null) {
                    fg4 = new CollForumFragment();
                    fTransaction.add(R.id.ly_content, fg4);
                } else {
                    fTransaction.show(fg4);
                }
                break;
        }
        // One commit applies the hides and the add or show together. commit() schedules the change
        // rather than running it at once.
        fTransaction.commit();
    }

    /**
     * Hides only fragments that exist, so tabs never opened are skipped.
     */
    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
        if (fg1 != null) {
            fragmentTransaction.hide(fg1);
        }
        if (fg2 != null) {
            fragmentTransaction.hide(fg2);
        }
        if (fg3 != null) {
            fragmentTransaction.hide(fg3);
        }
        if (fg4 != null) {
            fragmentTransaction.hide(fg4);
        }
    }

}
