/*
 * Searches organisations by keyword, city and sort order, and shows the results as a paged list
 * with pull-to-refresh and load-more. On start it reads a city id from the intent, loads that
 * city's area list for the city filter popup, and runs the first search. Each new query clears the
 * list and resets the page counter `start` to 1, and load-more only increments it, so every
 * response is appended to `ozList`. The three filter tabs share one popup, with `click_type`,
 * `state_1` and `state_3` tracking which tab opened it. Tapping a result opens a detail page; if
 * the stored token has expired, it first fetches a new one and then replays the tap.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.callero.youdao.MainActivity;
import com.callero.youdao.R;
import com.callero.youdao.adapter.BaseRecycleAdapter;
import com.callero.youdao.adapter.CitySpinnerAdapter;
import com.callero.youdao.adapter.CollOzAdapter;
import com.callero.youdao.bean.CityMsgBean;
import com.callero.youdao.bean.OzBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.vondear.rxtools.RxTimeTool;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SearchOzActivity extends BaseActivity {

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.img_search)
    ImageView imgSearch;
    @BindView(R.id.rl_1)
    RelativeLayout rl1;
    @BindView(R.id.tv_1)
    TextView tv1;
    @BindView(R.id.rl_2)
    RelativeLayout rl2;
    @BindView(R.id.tv_2)
    TextView tv2;
    @BindView(R.id.rl_3)
    RelativeLayout rl3;
    @BindView(R.id.tv_3)
    TextView tv3;
    @BindView(R.id.rec_all)
    RecyclerView recAll;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.img_gone)
    ImageView imgGone;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    @BindView(R.id.ll_all)
    LinearLayout llAll;
    /**
     * True only for the first load; refresh, load-more and Enter set it to false, and nothing sets
     * it back, so later queries show no progress dialog.
     */
    private boolean isShowDialog = true;
    /**
     * Filled in parallel with `cityMsgList`, so index i in the popup's names is the bean at index
     * i.
     */
    private List<String> cityList = new ArrayList<>();
    private List<CityMsgBean> cityMsgList = new ArrayList<>();
    private List<String> zhinengList = new ArrayList<>();
    private CitySpinnerAdapter citySpinnerAdapter;
    /**
     * One-based page number sent as "start"; reset to 1 whenever the list is cleared.
     */
    private int start = 1;
    /**
     * Starts as the intent's city id and is replaced by the id of the area picked in the city
     * popup.
     */
    private String area_id = "";
    private String city_id;
    private List<OzBean> ozList;
    private CollOzAdapter ozAdapter;
    PopupWindow city_pop;
    /**
     * 1 while the city tab (`state_1`) or sort tab (`state_3`) has its popup open, so a second
     * click on the same tab closes it.
     */
    int state_1 = 0, state_3 = 0;
    /**
     * "hot" when the first sort option is picked, otherwise empty.
     */
    private String desc = "";
    /**
     * Records which tab opened the popup, so a selection is read as a city (1) or a sort option
     * (3).
     */
    private int click_type = 0;
    /**
     * The tapped list item, kept so the tap can be replayed once a fresh token arrives.
     */
    private View click_view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_oz_layout);
        ButterKnife.bind(this);
        // `initViews` must run first: it sets `city_id`, which `getAreaList` sends, and `area_id`,
        // which `initData` sends.
        initViews();
        getToken();
        getAreaList();
        initData();
    }

    private void getAreaList() {
        SubscriberOnNextListener<BaseBean<List<CityMsgBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<CityMsgBean>>>() {
            @Override
            public void onNext(BaseBean<List<CityMsgBean>> baseBean) {
                // Appends without clearing, so both lists stay index-aligned only while this runs
                // once per screen.
                for (int i = 0; i < baseBean.getData().size(); i++) {
                    cityList.add(baseBean.getData().get(i).getCityName());
                    cityMsgList.add(baseBean.getData().get(i));
                }
            }
        };
        // The request carries the city id from the intent; `getAreaList` runs after `initViews`,
        // so that id is already set.
        String json = "{\"id\":\"" + city_id + "\"}";
        Log.i("============code", json.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        HttpMethods.getInstance().citys(new ProgressSubscriber<BaseBean<List<CityMsgBean>>>(onNextListener, this, isShowDialog), body);
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        city_id = intent.getStringExtra("id");
        area_id = city_id;
        // A name passed in becomes the initial keyword for the first search.
        if (intent.getStringExtra("name") != null) {
            etSearch.setText(intent.getStringExtra("name"));
        }
        // Order matters: the selection handler maps position 0 to desc "hot" and any other
        // position to an empty desc.
        zhinengList.add("好评最多");
        zhinengList.add("人气最高");
        ozList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(this);
        // The list scrolls inside the refresh layout, so its own nested scrolling is turned off.
        recAll.setNestedScrollingEnabled(false);
        recAll.setLayoutManager(linear);
        ozAdapter = new CollOzAdapter(this, ozList);
        ozAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent intent = new Intent(SearchOzActivity.this, KeWebActivity.class);
                // With no token the page is opened without one; with a token, an expired one is
                // refreshed first and the tap is re-run by `getAccessToken`.
                if (!access_token.isEmpty()) {
                    // `token_time` is an absolute expiry time in milliseconds, compared with the
                    // current clock.
                    if (token_time < RxTimeTool.getCurTimeMills()) {
                        click_view = v;
                        getAccessToken();
                        return;
                    } else {
                        // The location from `MainActivity` is appended so the detail page receives
                        // the user's position.
                        intent.putExtra("url", "https://api.example/v1/schoolDetail?school_id=" + ozList.get(position).getUser_id() +
                                "&access_token=" + access_token+"&lat="+ MainActivity.latitude+"&lon="+MainActivity.longitude);
                    }
                } else {
                    intent.putExtra("url", "http://api.example/v1/schoolDetail?school_id=" + ozList.get(position).getUser_id()+"&lat="+ MainActivity.latitude+"&lon="+MainActivity.longitude);
                }
                startActivity(intent);
            }
        });
        ozAdapter.setOnLongItemClickListener(new CollOzAdapter.OnLongItemClickListener() {
            @Override
            public void onClick(View view, int position) {

            }
        });
        recAll.setAdapter(ozAdapter);

        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The indicator is closed after 2000 ms whether or not the response has arrived.
                refreshlayout.finishRefresh(2000);
                // Clearing and resetting to page 1 before `initData` makes the response replace
                // the list instead of extending it.
                ozList.clear();
                start = 1;
                ozAdapter.notifyDataSetChanged();
                isShowDialog = false;
                initData();
            }
        });

        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore(2000);
                // The next page is appended by `initData`'s success branch; the list is not
                // cleared.
                start++;
                isShowDialog = false;
                initData();
            }
        });

        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down of Enter runs a search, so one press sends one query;
                // returning false lets the field still handle the key.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    ozList.clear();
                    start = 1;
                    ozAdapter.notifyDataSetChanged();
                    isShowDialog = false;
                    initData();
                }
                return false;
            }
        });

    }

    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                // Only a zero error code updates the token; otherwise nothing happens and the tap
                // is not replayed.
                if (baseBean.getError() == 0) {
                    // The expiry is given in seconds; for example 7200 gives now plus 7,200,000
                    // ms.
                    token_time = com.vondear.rxtools.RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    // The token is saved with the phone number and expiry so it can be reused
                    // later.
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // Replays the saved item's tap; the token is now valid, so the detail page
                    // opens.
                    click_view.performClick();
                }
            }
        };
        // The request sends the stored phone number and a fixed string, with no progress dialog.
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<BaseBean>(onNextListener, this, false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    @Override
    public void initData() {
        SubscriberOnNextListener<BaseBean<List<OzBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<OzBean>>>() {
            @Override
            public void onNext(BaseBean<List<OzBean>> baseBean) {
                try {
                    // A success with data hides the empty image and appends. Otherwise, page 1
                    // shows the empty image and later pages show a "no data" toast.
                    if (baseBean.getError() == 0 && baseBean.getData() != null) {
                        Log.i("------------", baseBean.toString());
                        imgGone.setVisibility(View.GONE);
                        ozList.addAll(baseBean.getData());
                        ozAdapter.notifyDataSetChanged();
                    } else {
                        if (start == 1) {
                            imgGone.setVisibility(View.VISIBLE);
                            ozAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(SearchOzActivity.this, "没有数据喽", Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {

                }
            }
        };
        // 关键词需转义后再拼入JSON
        String json = "{\"city_id\":\"" + area_id + "\",\"desc\":\"" + desc + "\",\"start\":\"" + start + "\",\"keywords\":" + JSONObject.quote(etSearch.getText().toString()) + ",\"lat\":\"" + MainActivity.latitude + "\",\"lon\":\"" + MainActivity.longitude + "\"}";
        // All fields except the keyword are sent as quoted strings, for example page 2 becomes
        // "start":"2".
        Log.i("============code", json.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        // The progress dialog is shown only while `isShowDialog` is still true.
        HttpMethods.getInstance().selectInst(new ProgressSubscriber<BaseBean<List<OzBean>>>(onNextListener, this, isShowDialog), body);
    }

    @OnClick({R.id.rl_1, R.id.rl_2, R.id.rl_3})
    public void onViewClicked(View view) {
        // City and sort tabs toggle the shared popup and reset the other tabs' look. The middle
        // tab closes any popup and reruns the search from page 1 with the current filters.
        switch (view.getId()) {
            case R.id.rl_1:
                click_type = 1;
                state_3 = 0;
                // Any popup from the other tab is dismissed before a new one is built, because
                // only one is held in `city_pop`.
                if (state_1 == 0) {
                    if (city_pop != null) {
                        city_pop.dismiss();
                    }
                    initPopWindow(llAll, cityList, tv1);
                    state_1 = 1;
                    initTv(tv2);
                    initTv(tv3);
                } else {
                    // Closing happens only if a popup exists; the tab and its state are reset at
                    // the same time.
                    if (city_pop != null) {
                        city_pop.dismiss();
                        initTv(tv1);
                        state_1 = 0;
                    }
                }
                break;
            case R.id.rl_2:
                click_type = 2;
                // The middle tab has no popup, so both toggle states are cleared and the next
                // click on either popup tab opens it.
                state_1 = 0;
                state_3 = 0;
                if (city_pop != null) {
                    city_pop.dismiss();
                }
                initTv(tv1);
                initTv(tv3);
                initTv2();
                ozList.clear();
                start = 1;
                ozAdapter.notifyDataSetChanged();
                initData();
                break;
            case R.id.rl_3:
                click_type = 3;
                state_1 = 0;
                if (state_3 == 0) {
                    if (city_pop != null) {
                        city_pop.dismiss();
                    }
                    initPopWindow(llAll, zhinengList, tv3);
                    initTv(tv1);
                    initTv(tv2);
                    state_3 = 1;
                } else {
                    if (city_pop != null) {
                        city_pop.dismiss();
                        initTv(tv3);
                        state_3 = 0;
                    }
                }
                break;
        }
    }

    private void initTv(TextView tv) {
        // Restores the idle look of a tab: black text and a down arrow.
        tv.setTextColor(getResources().getColor(R.color.color_black));
        Drawable rightDrawable = getResources().getDrawable(R.mipmap.img_down);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, rightDrawable, null);

    }

    /**
     * Highlights the middle tab with the login colour and an up arrow.
     */
    private void initTv2() {
        tv2.setTextColor(getResources().getColor(R.color.colorLogin));
        Drawable rightDrawable = getResources().getDrawable(R.mipmap.img_up);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        tv2.setCompoundDrawables(null, null, rightDrawable, null);

    }

    /**
     * Builds a list popup from the given names, shows it relative to `v` and highlights `tv`.
     * Picking a row updates the filter that matches `click_type` and reruns the search from page
     * 1.
     */
    private void initPopWindow(View v, List<String> list, TextView tv) {
        //获取自定义布局文件的视图
        View city_popWindow = LayoutInflater.from(this).inflate(R.layout.spinner_popwindow, null, false);
        //设置自定义布局中的控件
        RecyclerView rec_spinner = city_popWindow.findViewById(R.id.spinner_list);
        LinearLayoutManager linear = new LinearLayoutManager(this);
        rec_spinner.setLayoutManager(linear);
        citySpinnerAdapter = new CitySpinnerAdapter(list, this);
        citySpinnerAdapter.setOnItemClickListener(new CitySpinnerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view1, int position) {
                // Closes the popup and resets both toggle states before the label is replaced with
                // the chosen name.
                clearState(tv);
                tv.setText(list.get(position));
                if (click_type == 1) {
                    // `position` indexes `cityMsgList`, which lines up with the `cityList` names
                    // shown when the city tab opened the popup.
                    area_id = cityMsgList.get(position).getId() + "";
                } else if (click_type == 2) {
                } else if (click_type == 3) {
                    // Position 0 is the first sort option and gives "hot"; any other position
                    // clears the sort.
                    if (position == 0) {
                        desc = "hot";
                    } else {
                        desc = "";
                    }
                }
                // A new filter starts a fresh result set, so the list is cleared and the page
                // reset before the query.
                ozList.clear();
                start = 1;
                ozAdapter.notifyDataSetChanged();
                initData();
            }
        });
        rec_spinner.setAdapter(citySpinnerAdapter);
        //创建并显示popWindow

        city_pop = new PopupWindow(city_popWindow, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //测量pop高度
        city_pop.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        //高度超过600时固定为600
        if (city_pop.getContentView().getMeasuredHeight() > 600) {
            // Over 600 px the popup is rebuilt at a fixed 600 px height, so the settings below are
            // applied to the final instance.
            city_pop = new PopupWindow(city_popWindow, ViewGroup.LayoutParams.MATCH_PARENT,
                    600);
        }

        //选择动画
        city_pop.setAnimationStyle(R.anim.anim_pop);

        // The popup is neither focusable nor dismissed by outside touches; it closes only through
        // the tabs or a selection.
        city_pop.setFocusable(false);
        city_pop.setOutsideTouchable(false);
        //设置背景颜色
        city_pop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_tou)));
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // The popup's top-left corner is placed at the anchor's bottom-right on screen; for
        // example, an anchor at (0, 200) sized 1080×120 gives (1080, 320).
        city_pop.showAtLocation(v, Gravity.NO_GRAVITY, x + v.getWidth(), y + v.getHeight());
        tv.setTextColor(getResources().getColor(R.color.colorLogin));
        Drawable rightDrawable = getResources().getDrawable(R.mipmap.img_up);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, rightDrawable, null);


    }

    /**
     * Called only from a popup selection, when `city_pop` is set. It swaps the arrow to the
     * selected-state icon but leaves the text colour highlighted.
     */
    private void clearState(TextView tv) {
        state_1 = 0;
        state_3 = 0;
        city_pop.dismiss();
        Drawable rightDrawable = getResources().getDrawable(R.mipmap.img_up_one);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, rightDrawable, null);

    }

    /**
     * The back arrow closes the screen.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
