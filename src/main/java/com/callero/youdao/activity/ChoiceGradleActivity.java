/*
 * Lets the user pick a grade from a two-level list fetched from the server and then submit it.
 * initData receives a flat list and groups each level-2 entry under the level-1 entry whose id
 * equals its parent_id. It appends the groups to gradleList, which the adapter received in
 * initViews, so they appear after notifyDataSetChanged. Tapping a child clears every child's
 * state, marks the tapped one with 1 and stores its id in gradle_id; the next button refuses to
 * submit while gradle_id is empty. Both skipping and a successful submission open MainActivity and
 * close this screen.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.callero.youdao.MainActivity;
import com.callero.youdao.R;
import com.callero.youdao.adapter.BaseRecycleAdapter;
import com.callero.youdao.adapter.GradleAdapter2;
import com.callero.youdao.bean.GradeBean;
import com.callero.youdao.bean.GradleBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/*
 * 选择年级
 * */
public class ChoiceGradleActivity extends BaseActivity {


    @BindView(R.id.tv_jump)
    TextView tvJump;
    @BindView(R.id.rec_all)
    RecyclerView recAll;
    @BindView(R.id.btn_next)
    Button btnNext;

    /**
     * Scratch fields reused while building groups. itemList is replaced with a fresh list for each
     * parent, so groups never share child lists.
     */
    GradleBean.ItemBean itemBean;
    GradleBean gb;
    List<GradleBean.ItemBean> itemList;
    private GradleAdapter2 gradleAdapter;
    /**
     * An empty string means nothing has been chosen yet. The next button checks for this before
     * calling setGrade.
     */
    private String gradle_id = "";

    private List<GradleBean> gradleList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_grade_layout);
        ButterKnife.bind(this);
        // Runs before setGrade can read the inherited access_token.
        getToken();
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        // This exact list instance goes to the adapter and is later appended to by initData.
        // Reassigning gradleList after the adapter is built would leave the adapter showing the
        // old list.
        gradleList = new ArrayList<>();
        itemList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(this);
        recAll.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recAll.setLayoutManager(linear);
        recAll.setNestedScrollingEnabled(false);
        gradleAdapter = new GradleAdapter2(this, gradleList);
        gradleAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {

            }
        });
        gradleAdapter.setOnItemGradeClickListener(new GradleAdapter2.OnItemGradeClickListener() {
            @Override
            public void onClick(View v, int f_pos, int c_pos) {

                // Clearing every group, not just the tapped one, keeps at most one child selected
                // in the whole list. Choosing in one group therefore drops a choice made in
                // another.
                for (int i = 0; i < gradleList.size(); i++) {
                    for (int j = 0; j < gradleList.get(i).getItemList().size(); j++) {

                        gradleList.get(i).getItemList().get(j).setState(0);
                    }
                }

                gradleList.get(f_pos).getItemList().get(c_pos).setState(1);
                gradleAdapter.notifyDataSetChanged();

                // Turns the id into a string, so id 7 becomes "7" and the empty check on btn_next
                // passes.
                gradle_id = "" + gradleList.get(f_pos).getItemList().get(c_pos).getId();

            }
        });
        recAll.setAdapter(gradleAdapter);
    }

    @Override
    public void initData() {

        SubscriberOnNextListener<BaseBean<List<GradeBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<GradeBean>>>() {
            @Override
            public void onNext(BaseBean<List<GradeBean>> baseBean) {
                if (baseBean.getError() == 0) {
                    if (!baseBean.getData().isEmpty()) {
                        Log.i("------------", baseBean.toString());
                        // Scans the whole list once for each level-1 entry. For example, {id 1,
                        // level 1}, {id 5, level 2, parent 1}, {id 6, level 2, parent 1} and {id
                        // 2, level 1} give two groups: the first holds 5 and 6, the second is
                        // empty. Level-2 entries whose parent matches no level-1 id are dropped,
                        // and other levels are ignored. Groups keep the server's order.
                        for (int i = 0; i < baseBean.getData().size(); i++) {

                            if (baseBean.getData().get(i).getLevel() == 1) {
                                itemList = new ArrayList<>();
                                gb = new GradleBean();
                                gb.setName(baseBean.getData().get(i).getName());
                                for (int j = 0; j < baseBean.getData().size(); j++) {
                                    if (baseBean.getData().get(j).getLevel() == 2 && baseBean.getData().get(j).getParent_id() == baseBean.getData().get(i).getId()) {
                                        // ItemBean is an inner class, so it is created through gb.
                                        // A state of 0 means unselected.
                                        itemBean = gb.new ItemBean(baseBean.getData().get(j).getId(), baseBean.getData().get(j).getName(), 0);
                                        itemList.add(itemBean);
                                    }
                                }
                                gb.setItemList(itemList);
                                // Groups are appended, not replaced, so a second initData call
                                // would add duplicate groups.
                                gradleList.add(gb);
                            }
                        }

                        gradleAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        HttpMethods.getInstance().gradeList(new ProgressSubscriber<BaseBean<List<GradeBean>>>(onNextListener, this, false));
    }

    @OnClick({R.id.tv_jump, R.id.btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_jump:
                Intent intent = new Intent(ChoiceGradleActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_next:
                if (gradle_id.isEmpty()) {
                    showToast("请选择年级");
                    return;
                }
                setGrade();
                break;
        }
    }

    private void setGrade() {

        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    Log.i("------------", baseBean.toString());
                    showToast(baseBean.getMessage());
                    Intent intent = new Intent(ChoiceGradleActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        // For grade 7 the body is {"grade_id":"7","access_token":"<token>"}. This request is sent
        // without checking token_time.
        String code = "{\"grade_id\":\"" + gradle_id + "\",\"access_token\":\"" + access_token + "\"}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
        HttpMethods.getInstance().gradeSelect(new ProgressSubscriber<BaseBean>(onNextListener, this, true), body);
    }


}
