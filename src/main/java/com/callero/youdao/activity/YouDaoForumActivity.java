/*
 * Builds a two-tab pager, newest threads and my questions, through a FragmentPagerAdapter sized by
 * titles. Pressing Enter in the search box, tapping the search icon and returning from a
 * successful post all send the same "success" broadcast with no extras. Posting opens
 * ReleaseTieActivity with cate_id 1 for a result under request code 1. The toolbar's tv_new opens
 * YouDaoNewActivity.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.callero.youdao.R;
import com.callero.youdao.fragment.MeQuestionFragment;
import com.callero.youdao.fragment.NewReleaseFragment;

/**
 * The forum: the newest threads and the user's own questions as tabs, searched by the title box
 * that both tabs read; a new post or a search makes both reload through the "success" broadcast.
 * The category-2 articles have their own screen, opened from the toolbar.
 */
public class YouDaoForumActivity extends BaseActivity {
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.vp)
    ViewPager vp;
    /**
     * The page count comes from this array. Every position other than 0 gets a MeQuestionFragment,
     * so adding a title needs a matching branch in getItem.
     */
    private final String[] titles = {"最新发布", "我的提问"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youdao_forum_layout);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    public void initViews() {
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when it has no fragment for the position
                // yet, and reuses that fragment afterwards.
                return position == 0 ? new NewReleaseFragment() : new MeQuestionFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabLayout.setupWithViewPager(vp);
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {//回车键
                // Handling only ACTION_DOWN makes one key press send one broadcast instead of one
                // for down and one for up. Returning true consumes the key, so Enter is not added
                // to the text.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    sendBroadcast(new Intent("success"));
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.iv_back, R.id.img_search, R.id.iv_shop_cart, R.id.tv_new})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.img_search:
                sendBroadcast(new Intent("success"));
                break;
            case R.id.iv_shop_cart:
                Intent intent = new Intent(this, ReleaseTieActivity.class);
                // Request code 1 pairs with the check in onActivityResult, which also expects
                // result code 1.
                intent.putExtra("cate_id", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_new:
                startActivity(new Intent(this, YouDaoNewActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1. A cancelled post or any other result leaves both lists as they
        // are.
        if (requestCode == 1 && resultCode == 1) {
            sendBroadcast(new Intent("success"));
        }
    }
}
