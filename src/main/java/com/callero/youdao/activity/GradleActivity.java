/*
 * Shows a grade picker built from a flat server list of grade records. initData fetches all
 * records, groups each level-1 record with its level-2 children into GradleBean objects, and marks
 * as selected the child whose id equals the "id" intent extra. Pressing save scans those objects
 * for a child with state 1, which stores its id in grade_id and returns its name. setGrade then
 * posts grade_id with the inherited access token, and on success returns the name to the caller
 * and closes. When token_time has passed, getAccessToken refreshes the token and reruns the save
 * with a fresh scan.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.callero.youdao.R;
import com.callero.youdao.adapter.BaseRecycleAdapter;
import com.callero.youdao.adapter.GradleAdapter;
import com.callero.youdao.bean.GradeBean;
import com.callero.youdao.bean.GradleBean;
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

public class GradleActivity extends BaseActivity
{

    @BindView(R.id.toolbar_save)
    TextView toolbarSave;
    @BindView(R.id.rec_all)
    RecyclerView recAll;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    private GradleAdapter gradleAdapter;
    private List<GradleBean> gradleList;
    /**
     * Id of the child grade to preselect, taken from the intent; it stays 0 when no extra is
     * given.
     */
    private int id = 0;
    /**
     * Stays empty until getGradleName finds a child with state 1; it is the value sent by
     * setGrade.
     */
    private String grade_id = "";
    GradleBean gb;  //年级
    List<GradleBean.ItemBean> itemList;   //子键级集合
    GradleBean.ItemBean itemBean;  //子键级对象

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gradle_layout);
        ButterKnife.bind(this);
        getToken();
        // Must run before initViews because the adapter is built around gradleList; in the other
        // order, the adapter would receive null.
        initList();
        initViews();
        // Its callback fills the same list object the adapter holds, which is why
        // notifyDataSetChanged is enough to show the data.
        initData();
    }

    @Override
    public void initViews()
    {
        Intent intent = getIntent();
        if(intent.getStringExtra("id")!=null)
        {
            // Integer.parseInt throws NumberFormatException if the extra is not a plain integer.
            id = Integer.parseInt(intent.getStringExtra("id"));
        }
        LinearLayoutManager linear = new LinearLayoutManager(this);
        //添加修饰器用来设置分割线
        recAll.addItemDecoration(new DividerItemDecoration(this, OrientationHelper.VERTICAL));
        recAll.setLayoutManager(linear);
        //关闭嵌套滑动
        recAll.setNestedScrollingEnabled(false);

        gradleAdapter = new GradleAdapter(this, gradleList);
        gradleAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener()
        {
            @Override
            public void onClick(View v, int position)
            {

            }
        });
        recAll.setAdapter(gradleAdapter);
    }

    private void initList()
    {
        gradleList = new ArrayList<>();
        itemList = new ArrayList<>();
    }

    @Override
    public void initData()
    {
        SubscriberOnNextListener<BaseBean<List<GradeBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<GradeBean>>>()
        {
            @Override
            public void onNext(BaseBean<List<GradeBean>> entity)
            {
                // An error code other than 0, or an empty data list, leaves the picker empty.
                if (entity.getError() == 0)
                {
                    if(!entity.getData().isEmpty())
                    {
                        Log.i("------------", entity.toString());
                        // For each level-1 record, the whole list is scanned again for its
                        // children. For example, records A(id 3, level 1), B(id 7, level 2, parent
                        // 3) and C(id 9, level 2, parent 3) with id extra 7 yield one grade A with
                        // items B (state 1) and C (state 0). Level-2 records whose parent is
                        // missing are dropped.
                        for (int i = 0; i < entity.getData().size(); i++)
                        {
                            if (entity.getData().get(i).getLevel() == 1)
                            {
                                //循环找到一级记录
                                itemList = new ArrayList<>();
                                gb = new GradleBean();  //年级赋值
                                gb.setName(entity.getData().get(i).getName());
                                //给年级赋值
                                for (int j = 0; j < entity.getData().size(); j++)
                                {
                                    if (entity.getData().get(j).getLevel() == 2 && entity.getData().get(j).getParent_id() == entity.getData().get(i).getId())
                                    {
                                        //循环找到一级记录下对于的二级记录
                                        if (entity.getData().get(j).getId() == id)
                                        {
                                            itemBean = gb.new ItemBean(entity.getData().get(j).getId(), entity.getData().get(j).getName(), 1); //子集赋值
                                        }
                                        else
                                        {
                                            itemBean = gb.new ItemBean(entity.getData().get(j).getId(), entity.getData().get(j).getName(), 0); //子集赋值
                                        }
                                        itemList.add(itemBean);  //将二级年级加入到list缓存
                                    }
                                }
                                // A new itemList is created for each level-1 record, so grades
                                // never share a child list.
                                gb.setItemList(itemList);   //将年级 的所有子集加入list并赋值
                                gradleList.add(gb);  //将年级添加到年级集合
                            }
                        }
                        // Called once after all grades are added, not once per grade.
                        gradleAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        HttpMethods.getInstance().gradeList(new ProgressSubscriber<>(onNextListener, this, false));
    }

    @OnClick({R.id.iv_back, R.id.toolbar_save})
    public void onViewClicked(View view)
    {

        switch (view.getId())
        {
            case R.id.iv_back:
                finish();
                break;
            case R.id.toolbar_save:
                // getGradleName must run first because it sets grade_id as a side effect, and
                // setGrade sends that field.
                String name = getGradleName();
                setGrade(name);
                break;
            default:
                break;
        }
    }

    public String getGradleName()
    {       //循环遍历，找到状态为1的化，得到年级名称
        String gradleName = "";
        // If several children have state 1, the last one found wins. If none does, the name is ""
        // and grade_id keeps its earlier value.
        for (int i = 0; i < gradleList.size(); i++)
        {
            for (int j = 0; j < gradleList.get(i).getItemList().size(); j++)
            {
                if (gradleList.get(i).getItemList().get(j).getState() == 1)
                {
                    gradleName = gradleList.get(i).getItemList().get(j).getGradle();
                    grade_id = gradleList.get(i).getItemList().get(j).getId() + "";
                }
            }
        }
        return gradleName;
    }

    private void setGrade(final String name)
    {
        // When the token has expired, the name passed in is dropped; the refresh callback works it
        // out again from the list.
        if (token_time < RxTimeTool.getCurTimeMills())
        {
            getAccessToken();
        }
        else
        {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>()
            {
                @Override
                public void onNext(BaseBean baseBean)
                {
                    if (baseBean.getError() == 0)
                    {
                        Log.i("------------", baseBean.toString());
                        showToast(baseBean.getMessage());
                        // 设置结果，并进行传送
                        Intent intent = new Intent();
                        intent.putExtra("grade", name);
                        // Result code 1 and the "grade" extra are what the calling screen receives
                        // in its result.
                        setResult(1, intent);
                        finish();
                    }
                }
            };
            String s = "{\"grade_id\":\"" + grade_id + "\",\"access_token\":\"" + access_token + "\"}";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);
            HttpMethods.getInstance().updateMyGrade(new ProgressSubscriber<>(onNextListener, this, true), requestBody);
        }
    }

    public void getAccessToken()
    {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>()
        {
            @Override
            public void onNext(BaseBean baseBean)
            {
                if (baseBean.getError() == 0)
                {
                    // Same conversion as elsewhere: expires in seconds plus the current ms time
                    // gives the new expiry.
                    token_time = (RxTimeTool.getCurTimeMills() + (baseBean.getExpires() * 1000));
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // Rescans the list, so the id and name reflect the selection at the time the
                    // token arrives.
                    setGrade(getGradleName());
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, this, false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }
}
