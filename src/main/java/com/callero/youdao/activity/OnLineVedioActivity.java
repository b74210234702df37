/*
 * Shows a two-column grid of online lecture videos, loaded page by page from a video endpoint,
 * with a search box and three filter tabs (sort order, grade, screening) that open popup lists
 * under the filter bar. Any change to the search text, sort, grade or screen choice clears
 * videoList, resets start to 1 and calls initData, which posts a JSON body built from those
 * values. Pull-to-refresh and load-more also call initData; load-more increments start. Grade
 * options come from a network call, screen options are built locally, and tapping a video opens
 * VideoWebActivity, first renewing an expired access token and then replaying the click.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.callero.youdao.R;
import com.callero.youdao.adapter.BaseRecycleAdapter;
import com.callero.youdao.adapter.CitySpinnerAdapter;
import com.callero.youdao.adapter.GradleAdapter1;
import com.callero.youdao.adapter.VideoAdapter;
import com.callero.youdao.bean.GradeBean;
import com.callero.youdao.bean.GradleBean;
import com.callero.youdao.bean.VideoBean;
import com.callero.youdao.manager.FullyGridLayoutManager;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.DividerItemDecoration;
import com.vondear.rxtools.RxTimeTool;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 在线讲堂
 */
public class OnLineVedioActivity extends BaseActivity {
    /**
     * View fields are filled by ButterKnife.bind in onCreate; rl_1 to rl_3 are the three tabs, and
     * tv1 to tv3 are their labels.
     */
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.img_search)
    ImageView imgSearch;
    @BindView(R.id.tv_1)
    TextView tv1;
    @BindView(R.id.rl_1)
    RelativeLayout rl1;
    @BindView(R.id.tv_2)
    TextView tv2;
    @BindView(R.id.rl_2)
    RelativeLayout rl2;
    @BindView(R.id.tv_3)
    TextView tv3;
    @BindView(R.id.rl_3)
    RelativeLayout rl3;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rec_all)
    RecyclerView recAll;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    @BindView(R.id.img_gone)
    ImageView imgGone;
    /**
     * The one popup currently shown. Each initPopWindow or initPopWindow1 call replaces it, and
     * clearState and clearState1 dismiss it, so those two must only run after a popup has been
     * created.
     */
    PopupWindow city_pop;
    /**
     * gb, itemBean and itemList are scratch fields reused by initChoiceListList and by the
     * grade-list callback while they build groups.
     */
    GradleBean gb;
    /**
     * Passed to ProgressSubscriber by initData. It starts true for the first load; refresh,
     * load-more and the Enter-key search set it to false.
     */
    private boolean isShowDialog = true;
    private List<String> zhinengList = new ArrayList<>();
    /**
     * Page number sent as "start". A new query resets it to 1 and load-more increments it.
     * initData's callback reads it to choose between the empty-state image and the "no more data"
     * toast.
     */
    private int start = 1;
    private CitySpinnerAdapter citySpinnerAdapter;
    private GradleAdapter1 gradleAdapter;
    private List<GradleBean> gradleList = new ArrayList<>();
    private List<GradleBean> choiceList = new ArrayList<>();
    private VideoAdapter videoAdapter;
    /**
     * The same list instance handed to VideoAdapter. This code clears it or appends to it in
     * place, then calls notifyDataSetChanged.
     */
    private List<VideoBean> videoList;
    private int click_type = 0;  //1为智能排序；2为年级；3为筛选
    /**
     * An empty string means no filter for screen_id, grade_id and desc. Picking the option that is
     * already selected clears it back to empty.
     */
    private String screen_id = "";
    private String grade_id = "";
    private String keywords = "";
    private String desc = "";
    private String screen = "";
    /**
     * The video item whose click was put off while a new token is fetched; getAccessToken calls
     * performClick on it once the token arrives.
     */
    private View click_view;
    GradleBean.ItemBean itemBean;
    List<GradleBean.ItemBean> itemList;
    /**
     * Filter bar that every popup is positioned against.
     */
    @BindView(R.id.ll_all)
    LinearLayout llAll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and bound before any step below touches a view.
        setContentView(R.layout.activity_video_layout);
        ButterKnife.bind(this);
        getToken();
        initChoiceListList();
        initGradleList();
        initViews();
        // initVideo must run before initData, because the first response's callback appends to
        // videoList and notifies videoAdapter, and both are created there.
        initVideo();
        initData();
    }

    @Override
    public void initViews() {
        // List order decides the sort value sent: a tap on position 0 sends desc "0", and position
        // 1 sends "1".
        zhinengList.add("好评最多");
        zhinengList.add("人气最高");
    }

    private void initVideo() {
        videoList = new ArrayList<>();
        // Two columns, vertical. Nested scrolling is turned off on the grid below.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recAll.setLayoutManager(manager);
        videoAdapter = new VideoAdapter(this, videoList);
        recAll.setNestedScrollingEnabled(false);
        videoAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent intent = new Intent(OnLineVedioActivity.this, VideoWebActivity.class);
                // With no stored token, only a token-free URL is passed. With a token whose expiry
                // time is already past, the view is saved, a new token is requested, and the
                // method returns without starting anything; the click is replayed once the token
                // is saved.
                if (!access_token.isEmpty()) {
                    if (token_time < RxTimeTool.getCurTimeMills()) {
                        click_view = v;
                        getAccessToken();
                        return;
                    } else {
                        // For a token that is still valid, both a token-free and a token-carrying
                        // URL are passed, plus the video id.
                        intent.putExtra("url1", "http://api.example/v1/videoDetail?video_id=" + videoList.get(position).getId());
                        intent.putExtra("url", "https://api.example/v1/videoDetail?access_token=" + access_token + "&video_id=" + videoList.get(position).getId());
                        intent.putExtra("video_id", videoList.get(position).getId());
                    }
                } else {
                    intent.putExtra("url", "http://api.example/v1/videoDetail?video_id=" + videoList.get(position).getId());
                }
                startActivity(intent);
            }
        });
        recAll.setAdapter(videoAdapter);

        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The header closes on a fixed 2000 ms delay, not when the response arrives.
                refreshlayout.finishRefresh(2000);
                // The list is cleared first because initData's callback only appends.
                videoList.clear();
                videoAdapter.notifyDataSetChanged();
                isShowDialog = false;
                start = 1;
                initData();
            }
        });

        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore(2000);
                isShowDialog = false;
                // For example, page 1 becomes 2, and the next page's items are appended after the
                // current ones.
                start++;
                initData();

            }
        });

        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only ENTER on ACTION_DOWN triggers a search, so one key press sends one request,
                // not one for down and one for up. Returning false lets the EditText still handle
                // the key itself.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    videoList.clear();
                    videoAdapter.notifyDataSetChanged();
                    isShowDialog = false;
                    start = 1;
                    initData();
                }
                return false;
            }
        });
    }

    /**
     * Requests a fresh access token for the inherited phone and, on error 0, stores it and replays
     * the saved item click. On any other error code nothing happens, so that tap is dropped.
     */
    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    // The expiry is given in seconds and converted to milliseconds: expires 7200
                    // gives token_time = now + 7,200,000.
                    token_time = RxTimeTool.getCurTimeMills() + (baseBean.getExpires() * 1000);
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // Needs click_view to have been set by the item-click listener before this
                    // call.
                    click_view.performClick();
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber(onNextListener, this, false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    /**
     * Groups the flat grade list into two levels, asynchronously. Each level-1 entry becomes a
     * GradleBean, and the inner loop scans the whole list for level-2 entries whose parent_id
     * equals its id. For example, entries {id 1, level 1} and {id 5, level 2, parent 1} give one
     * group with one item. Entries at other levels, or without a matching parent, are left out.
     * Until the response arrives, gradleList stays empty.
     */
    private void initGradleList() {
        gradleList = new ArrayList<>();
        itemList = new ArrayList<>();
        SubscriberOnNextListener<BaseBean<List<GradeBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<GradeBean>>>() {
            @Override
            public void onNext(BaseBean<List<GradeBean>> baseBean) {
                if (baseBean.getError() == 0 && baseBean.getData() != null) {
                    Log.i("------------", baseBean.toString());
                    for (int i = 0; i < baseBean.getData().size(); i++) {
                        if (baseBean.getData().get(i).getLevel() == 1) {
                            itemList = new ArrayList<>();
                            gb = new GradleBean();
                            gb.setName(baseBean.getData().get(i).getName());

                            for (int j = 0; j < baseBean.getData().size(); j++) {
                                if (baseBean.getData().get(j).getLevel() == 2 && baseBean.getData().get(j).getParent_id() == baseBean.getData().get(i).getId()) {
                                    // State 0 marks an item as not selected; the popup handler
                                    // sets 1 on the chosen item.
                                    itemBean = gb.new ItemBean(baseBean.getData().get(j).getId(), baseBean.getData().get(j).getName(),0);
                                    itemList.add(itemBean);
                                }
                            }
                            gb.setItemList(itemList);
                            gradleList.add(gb);
                        }
                    }
                }
            }
        };
        HttpMethods.getInstance().gradeList(new ProgressSubscriber<BaseBean<List<GradeBean>>>(onNextListener, this, false));
    }

    /**
     * Builds the screen options locally. Item ids 1, 2 and 3 are the values sent as "screen".
     * itemList is re-created before the second group, so each group owns its own items.
     */
    private void initChoiceListList() {
        choiceList = new ArrayList<>();
        itemList = new ArrayList<>();
        gb = new GradleBean();
        gb.setName("价格");
        itemBean = gb.new ItemBean(1, "免费",0);
        itemList.add(itemBean);
        gb.setItemList(itemList);
        choiceList.add(gb);
        itemList = new ArrayList<>();
        gb = new GradleBean();
        gb.setName("教学经验");
        itemBean = gb.new ItemBean(2, "五年以下",0);
        itemList.add(itemBean);
        itemBean = gb.new ItemBean(3, "五年以上",0);
        itemList.add(itemBean);
        gb.setItemList(itemList);
        choiceList.add(gb);
    }

    /**
     * Opens a single-choice popup for the sort tab. A tap closes the popup and toggles desc: with
     * desc "" a tap on position 1 sets "1", a tap on position 0 then sets "0", and a second tap on
     * the same position clears it and restores the tab's default label. Each tap then reloads from
     * page 1.
     */
    private void initPopWindow(View v, final List<String> list, final TextView tv) {
        View contentView;
        contentView = (LayoutInflater.from(this)).inflate(R.layout.spinner_popwindow, null, false);
        RecyclerView rec_spinner = contentView.findViewById(R.id.spinner_list);
        LinearLayoutManager linear = new LinearLayoutManager(this);
        rec_spinner.setLayoutManager(linear);
        citySpinnerAdapter = new CitySpinnerAdapter(list, this);
        citySpinnerAdapter.setOnItemClickListener(new CitySpinnerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int pos) {
                // clearState runs first and puts the up-one arrow on the label. In the clearing
                // branch, initTv then resets tv1's color and arrow.
                clearState(tv);
                tv.setText(list.get(pos));
                if (desc.isEmpty()) {
                    desc = pos + "";
                } else {
                    if (!desc.equals(pos + "")) {
                        desc = pos + "";
                    } else {
                        desc = "";
                        tv.setText("智能排序");
                        initTv(tv1);
                    }
                }
                videoList.clear();
                videoAdapter.notifyDataSetChanged();
                start = 1;
                initData();
            }
        });
        rec_spinner.setAdapter(citySpinnerAdapter);
        city_pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        city_pop.setAnimationStyle(R.anim.anim_pop);  //设置加载动画
        // Not focusable and not closed by outside taps, so the popup only closes through this
        // class's dismiss calls.
        city_pop.setFocusable(false);
        city_pop.setOutsideTouchable(false);
        city_pop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_tou)));
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // The position is the anchor's screen position plus its width and height. For example, an
        // anchor at (0, 200) measuring 1080×120 gives (1080, 320).
        city_pop.showAtLocation(v, Gravity.NO_GRAVITY, x + v.getWidth(), y + v.getHeight());
        // While its popup is open, the tab is highlighted with colorLogin and the up arrow.
        tv.setTextColor(getResources().getColor(R.color.colorLogin));
        Drawable rightDrawable = getResources().getDrawable(R.mipmap.img_up);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, rightDrawable, null);
    }

    /**
     * A flag of 1 means that tab's popup is open. onViewClicked uses it to toggle, and opening one
     * tab zeros the other two.
     */
    int state_1 = 0;
    int state_2 = 0;
    int state_3 = 0;

    /**
     * 收起框恢复状态
     */
    private void clearState(TextView tv) {
        state_1 = 0;
        state_2 = 0;
        state_3 = 0;
        city_pop.dismiss();
        Drawable rightDrawable = getResources().getDrawable(R.mipmap.img_up_one);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, rightDrawable, null);
    }

    /**
     * Same as clearState, but shows the down arrow. It is used when a choice has just been
     * cleared.
     */
    private void clearState1(TextView tv) {
        state_1 = 0;
        state_2 = 0;
        state_3 = 0;
        city_pop.dismiss();
        Drawable rightDrawable = getResources().getDrawable(R.mipmap.img_down);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, rightDrawable, null);
    }

    /**
     * Opens the grouped popup used for grade (tab 2) and screen (tab 3). The list object passed in
     * is the field itself, so the state flags on its items carry over between openings.
     */
    private void initPopWindow1(View v, final List<GradleBean> list, final TextView tv) {
        View contentView;
        contentView = (LayoutInflater.from(this)).inflate(R.layout.spinner_popwindow, null, false);
        RecyclerView rec_spinner = contentView.findViewById(R.id.spinner_list);
        LinearLayoutManager linear = new LinearLayoutManager(this);
        rec_spinner.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));//分割线
        rec_spinner.setLayoutManager(linear);
        rec_spinner.setNestedScrollingEnabled(false);
        city_pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        city_pop.setAnimationStyle(R.anim.anim_pop);  //设置加载动画
        city_pop.setFocusable(false);
        city_pop.setOutsideTouchable(false);
        gradleAdapter = new GradleAdapter1(this, list);
        gradleAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {

            }
        });
        gradleAdapter.setOnItemGradeClickListener(new GradleAdapter1.OnItemGradeClickListener() {
            @Override
            public void onClick(View v, int f_position, int c_postion) {
                // Every item is reset first, so at most one item in the list is marked 1 after any
                // tap.
                for (int i = 0; i < list.size(); i++) {
                    for (int j = 0; j < list.get(i).getItemList().size(); j++) {
                        list.get(i).getItemList().get(j).setState(0);
                    }
                }
                // click_type, set by onViewClicked before the popup opened, decides which filter
                // id this tap edits.
                if (click_type == 2) {
                    // Toggle rule: with grade_id "", tapping item id 7 sets "7", tapping id 9 then
                    // sets "9", and tapping id 9 again clears it, unmarks the item and restores
                    // the "年级" label.
                    if (grade_id.isEmpty()) {
                        grade_id = list.get(f_position).getItemList().get(c_postion).getId() + "";
                        list.get(f_position).getItemList().get(c_postion).setState(1);
                        tv.setText(list.get(f_position).getItemList().get(c_postion).getGradle());
                        clearState(tv);
                    } else {
                        if (!grade_id.equals(list.get(f_position).getItemList().get(c_postion).getId() + "")) {
                            grade_id = list.get(f_position).getItemList().get(c_postion).getId() + "";
                            list.get(f_position).getItemList().get(c_postion).setState(1);
                            tv.setText(list.get(f_position).getItemList().get(c_postion).getGradle());
                            clearState(tv);
                        } else {
                            grade_id = "";
                            list.get(f_position).getItemList().get(c_postion).setState(0);
                            initTv(tv2);
                            tv.setText("年级");
                            clearState1(tv);
                        }
                    }
                } else if (click_type == 1) {
                } else if (click_type == 3) {
                    // Same toggle as for grade, applied to screen_id and the "筛选" label.
                    if (screen_id.isEmpty()) {
                        screen_id = list.get(f_position).getItemList().get(c_postion).getId() + "";
                        list.get(f_position).getItemList().get(c_postion).setState(1);
                        tv.setText(list.get(f_position).getItemList().get(c_postion).getGradle());
                        clearState(tv);
                    } else {
                        if (!screen_id.equals(list.get(f_position).getItemList().get(c_postion).getId() + "")) {
                            screen_id = list.get(f_position).getItemList().get(c_postion).getId() + "";
                            list.get(f_position).getItemList().get(c_postion).setState(1);
                            tv.setText(list.get(f_position).getItemList().get(c_postion).getGradle());
                            clearState(tv);
                        } else {
                            screen_id = "";
                            list.get(f_position).getItemList().get(c_postion).setState(0);
                            initTv(tv3);
                            tv.setText("筛选");
                            clearState1(tv);
                        }
                    }
                }
                // Redraws the option marks, then reloads the videos from page 1 with the new
                // filter.
                gradleAdapter.notifyDataSetChanged();
                videoList.clear();
                videoAdapter.notifyDataSetChanged();
                start = 1;
                initData();
            }
        });
        rec_spinner.setAdapter(gradleAdapter);
        city_pop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_tou)));
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        city_pop.showAtLocation(v, Gravity.NO_GRAVITY, x + v.getWidth(), y + v.getHeight());
        tv.setTextColor(getResources().getColor(R.color.colorLogin));
        Drawable rightDrawable = getResources().getDrawable(R.mipmap.img_up);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, rightDrawable, null);
    }

    /**
     * Scans gradleList for items marked 1, shows a toast with each name, and returns the last one
     * found, or "" if none is marked.
     */
    public String getGradleName() {
        String gradleName = "";
        for (int i = 0; i < gradleList.size(); i++) {
            for (int j = 0; j < gradleList.get(i).getItemList().size(); j++) {
                if (gradleList.get(i).getItemList().get(j).getState() == 1) {
                    showToast(gradleList.get(i).getItemList().get(j).getGradle());
                    gradleName = gradleList.get(i).getItemList().get(j).getGradle();
                }
            }
        }
        return gradleName;
    }

    /**
     * Returns a tab to its idle look, black text and a down arrow, without changing its label text
     * or its filter value.
     */
    private void initTv(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.color_black));
        Drawable rightDrawable = getResources().getDrawable(R.mipmap.img_down);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, rightDrawable, null);
    }

    @Override
    public void initData() {
        SubscriberOnNextListener<BaseBean<List<VideoBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<VideoBean>>>() {
            @Override
            public void onNext(BaseBean<List<VideoBean>> baseBean) {
                try {
                    if (baseBean.getError() == 0 && baseBean.getData() != null) {
                        Log.i("------------", baseBean.toString());
                        imgGone.setVisibility(View.GONE);
                        videoList.addAll(baseBean.getData());
                        videoAdapter.notifyDataSetChanged();
                    } else {
                        if (start == 1) {
                            imgGone.setVisibility(View.VISIBLE);
                            videoAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(OnLineVedioActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                }
            }
        };

        // the search text is quoted and escaped so that it stays a single JSON string value
        String s = "{" +
                '"' + "keywords" + '"' + ":" + JSONObject.quote(etSearch.getText().toString()) + "," +
                '"' + "desc" + '"' + ":" + '"' + desc + '"' + "," +
                '"' + "grade_id" + '"' + ":" + '"' + grade_id + '"' + "," +
                '"' + "screen" + '"' + ":" + '"' + screen_id + '"' + "," +
                '"' + "start" + '"' + ":" + '"' + start + '"' + "" +
                "}";
        Log.i("============code", s.toString());
        // With search "abc", desc "1", grade "", screen "2" and start 3, the body is
        // {"keywords":"abc","desc":"1","grade_id":"","screen":"2","start":"3"}. The last four
        // values are placed between quotes as they are.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);
        HttpMethods.getInstance().video(new ProgressSubscriber(onNextListener, this, isShowDialog), requestBody);
    }

    /**
     * Each tab toggles its own popup. With its flag at 0, any open popup is closed, the tab's
     * popup opens, the flag becomes 1 and the other two tabs are reset to idle. With its flag at
     * 1, the popup is closed and the tab is reset.
     */
    @OnClick({R.id.iv_back, R.id.rl_1, R.id.rl_2, R.id.rl_3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_1:
                // Set before the popup opens, because the selection handlers read it.
                click_type = 1;
                state_2 = 0;
                state_3 = 0;
                if (state_1 == 0) {
                    if (city_pop != null) {
                        city_pop.dismiss();
                    }
                    initPopWindow(llAll, zhinengList, tv1);
                    state_1 = 1;
                    initTv(tv2);
                    initTv(tv3);
                } else {
                    if (city_pop != null) {
                        city_pop.dismiss();
                        initTv(tv1);
                        state_1 = 0;
                    }
                }
                break;
            case R.id.rl_2:
                click_type = 2;
                state_1 = 0;
                state_3 = 0;
                if (state_2 == 0) {
                    if (city_pop != null) {
                        city_pop.dismiss();
                    }
                    // Passes the live gradleList, so grade choices keep their marks the next time
                    // this tab opens.
                    initPopWindow1(llAll, gradleList, tv2);
                    state_2 = 1;
                    initTv(tv1);
                    initTv(tv3);
                } else {
                    if (city_pop != null) {
                        city_pop.dismiss();
                        initTv(tv2);
                        state_2 = 0;
                    }
                }
                break;
            case R.id.rl_3:
                click_type = 3;
                state_1 = 0;
                state_2 = 0;
                if (state_3 == 0) {
                    if (city_pop != null) {
                        city_pop.dismiss();
                    }
                    // The screen options are shown through the same grouped popup as grades;
                    // click_type 3 routes their taps to screen_id.
                    initPopWindow1(llAll, choiceList, tv3);
                    initTv(tv1);
                    initTv(tv2);
                    state_3 = 1;
                } else {
                    // The closing branch only resets the tab and its flag when a popup exists.
                    if (city_pop != null) {
                        city_pop.dismiss();
                        initTv(tv3);
                        state_3 = 0;
                    }
                }
                break;
        }
    }
}
