/*
 * Builds a home screen with a banner carousel, a vertically scrolling enrollment ticker, a
 * two-column video grid, a nearby-institution list and an article list. Each section is filled by
 * its own HttpMethods request, whose callback appends to a list that its adapter already holds.
 * onCreateView reads the saved token, expiry time and phone from SharedHelper, sets up the lists
 * and adapters, and then fires the requests so the callbacks find their lists ready. The shown
 * city and city_id change through the "city" broadcast or the result of ProvinceActivity. Item
 * clicks open web screens, adding the access token to the URL when one is held and renewing it
 * first once it has expired.
 */
package com.callero.youdao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.callero.youdao.MainActivity;
import com.callero.youdao.R;
import com.callero.youdao.activity.KeWebActivity;
import com.callero.youdao.activity.OnLineVedioActivity;
import com.callero.youdao.activity.ProvinceActivity;
import com.callero.youdao.activity.SearchOzActivity;
import com.callero.youdao.activity.ShopWebActivity;
import com.callero.youdao.activity.VideoWebActivity;
import com.callero.youdao.activity.YouDaoForumActivity;
import com.callero.youdao.adapter.BaseRecycleAdapter;
import com.callero.youdao.adapter.CollOzAdapter;
import com.callero.youdao.adapter.ForumAdapter;
import com.callero.youdao.adapter.VideoAdapter;
import com.callero.youdao.bean.BannerBean;
import com.callero.youdao.bean.BroadcastBean;
import com.callero.youdao.bean.ForumBean;
import com.callero.youdao.bean.OzBean;
import com.callero.youdao.bean.VideoBean;
import com.callero.youdao.manager.FullyGridLayoutManager;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.GlideImageLoader;
import com.callero.youdao.utils.SharedHelper;
import com.vondear.rxtools.RxTimeTool;
import com.vondear.rxtools.view.RxTextViewVertical;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MainFragment extends Fragment {

    /**
     * Prefix for banner image paths and for every detail-page URL built in the click handlers, so
     * each relative path from the server is joined directly after it.
     */
    private static final String Url = "https://api.example/";

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.text)
    RxTextViewVertical text;
    @BindView(R.id.img_search)
    ImageView imgSearch;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.tv_vedio_more)
    TextView tvVedioMore;
    @BindView(R.id.rec_vedio)
    RecyclerView recVedio;
    @BindView(R.id.rl_vedio)
    RelativeLayout rlVedio;
    @BindView(R.id.rec_near)
    RecyclerView recNear;
    @BindView(R.id.tv_near_more)
    TextView tvNearMore;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    @BindView(R.id.rl_jigou)
    RelativeLayout rlJigou;
    @BindView(R.id.rl_forum)
    RelativeLayout rlForum;
    @BindView(R.id.rl_teacher)
    RelativeLayout rlTeacher;
    @BindView(R.id.rec_toutiao)
    RecyclerView recToutiao;
    @BindView(R.id.tv_toutiao_more)
    TextView tvToutiaoMore;
    @BindView(R.id.banner)
    Banner banner;
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView, which clears the view
     * bindings above.
     */
    Unbinder unbinder;
    private List<VideoBean> videoList;
    private VideoAdapter videoAdapter;
    private List<OzBean> ozList;
    private CollOzAdapter ozAdapter;
    private List<BannerBean> banner_list;
    private List<String> img_list;
    private List<BroadcastBean> broadcastBeanList;
    private ForumAdapter forumAdapter;
    private List<ForumBean> forumBeanList;
    private SharedHelper sharedHelper;
    /**
     * An empty string means no saved login, so click handlers build URLs without a token and skip
     * the expiry check.
     */
    private String access_token = "";
    /**
     * Expiry as epoch milliseconds, compared with RxTimeTool.getCurTimeMills() before a token is
     * used and recomputed in getAccessToken.
     */
    private long token_time;
    private String phone;
    /**
     * Stays empty until a city arrives by broadcast or by the ProvinceActivity result, and is sent
     * as-is in the nearby-institution request and the search intents.
     */
    private String city_id = "";
    /**
     * Remembers the list item whose click was cut short by an expired token, so getAccessToken can
     * replay that click once a new token is stored.
     */
    private View click_view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        etSearch.setHint("搜索机构");
        IntentFilter filter = new IntentFilter("city");
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as this fragment's view.
        getActivity().registerReceiver(broadcastReceiver, filter);
        sharedHelper = new SharedHelper(getActivity());
        Map<String, Object> data = sharedHelper.readId();
        access_token = (String) data.get("token");
        // The cast unboxes the stored value into the primitive field used by the expiry checks.
        token_time = (long) data.get("tokenTime");
        phone = (String) data.get("phone");

        // The initVideo, initOz and initForum calls create the lists and adapters that the later
        // request callbacks append to. They must therefore run before initVideoData and
        // initFourmData, or those callbacks would hit null lists. Nearby institutions are not
        // requested here; they load only once a city is known.
        initBanner();
        initVideo();
        initOz();
        initForum();
        init();
        initBrocast();
        initVideoData();
        initFourmData();

        return view;
    }

    /**
     * Fetches recent sign-ups and feeds them to the vertical ticker. The list is created here, and
     * this method is not called again by refresh.
     */
    private void initBrocast() {
        broadcastBeanList=new ArrayList<>();
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean<List<BroadcastBean>>>() {
            @Override
            public void onNext(BaseBean<List<BroadcastBean>> baseBean) {
                // An error code of 0 with non-null data is the only case that changes the ticker;
                // any other response leaves it untouched.
                if (baseBean.getError()==0) {
                    if (baseBean.getData() != null) {
                        broadcastBeanList.addAll(baseBean.getData());
                        ArrayList<String> msgList = new ArrayList<>();
                        for (int i = 0; i <broadcastBeanList.size() ; i++) {
                            // Each entry becomes one ticker line built from the person's name and
                            // course name. For example, two entries give two lines that rotate in
                            // turn.
                            msgList.add("最新报名："+broadcastBeanList.get(i).getName()+"报名了"
                                    +broadcastBeanList.get(i).getCourse_name());
                        }
                        //设置要滚动的文本内容
                        text.setTextList(msgList);
                        //设置文本字号，颜色
                        text.setText(12, 10, Color.BLACK);
                        //设置停顿时间
                        text.setTextStillTime(3000);
                        //设置动画时间
                        text.setAnimTime(300);
                        //设置点击事件
                        text.setOnItemClickListener(new RxTextViewVertical.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {

                            }
                        });
                        // Scrolling starts only after the text list, style and timing have been
                        // set above, so the first line already uses them.
                        text.startAutoScroll();
                    }
                }
            }
        };
        // Requests are asynchronous, so the ticker fills whenever the response arrives, possibly
        // after other sections.
        HttpMethods.getInstance().broadcast(new ProgressSubscriber(onNextListener,getActivity(),false));
    }

    //广播
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tvCity.setText(intent.getStringExtra("city"));
            city_id = intent.getStringExtra("id");
            // Reloads nearby institutions for the new city_id. Unlike refresh, this path does not
            // clear ozList first, so results are appended to the current items.
            initOzData();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //初始化视频推荐数据
    private void initVideoData() {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean<List<VideoBean>>>() {
            @Override
            public void onNext(BaseBean<List<VideoBean>> baseBean) {
                if (baseBean.getError() == 0) {
                    if (baseBean.getData() != null) {
                        videoList.addAll(baseBean.getData());
                        videoAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

        HttpMethods.getInstance().indexVideo(new ProgressSubscriber(onNextListener, getActivity(), false));
    }

    /**
     * Loads institutions near the current location for city_id; the callback appends to ozList and
     * redraws.
     */
    private void initOzData() {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean<List<OzBean>>>() {
            @Override
            public void onNext(BaseBean<List<OzBean>> baseBean) {
                if (baseBean.getError() == 0) {
                    if (baseBean.getData() != null) {
                        ozList.addAll(baseBean.getData());
                        ozAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

        // Builds the JSON body by concatenation from city_id and the coordinates held statically
        // on MainActivity. For example, city_id "12" with lon 116.3 and lat 39.9 gives
        // {"city_id":"12","lon":"116.3","lat":"39.9"}.
        String s = "{\"city_id\":\"" + city_id + "\",\"lon\":\"" + MainActivity.longitude + "\",\"lat\":\"" + MainActivity.latitude + "\"}";
        Log.i("============code", s.toString());
        // Wraps the string as a UTF-8 JSON request body for the mearInst call.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);
        HttpMethods.getInstance().mearInst(new ProgressSubscriber(onNextListener, getActivity(), false), requestBody);
    }

    /**
     * Loads the headline articles into forumBeanList for the article list.
     */
    private void initFourmData() {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean<List<ForumBean>>>() {
            @Override
            public void onNext(BaseBean<List<ForumBean>> baseBean) {
                if (baseBean.getError() == 0) {
                    if (baseBean.getData() != null) {
                        forumBeanList.addAll(baseBean.getData());
                        forumAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        HttpMethods.getInstance().getIndexArticle(new ProgressSubscriber(onNextListener, getActivity(), false));
    }


    //初始化轮播图
    private void initBanner() {
        // Both lists are recreated on every call, so a refresh rebuilds the carousel from scratch
        // instead of adding to the old images.
        img_list = new ArrayList<>();
        banner_list = new ArrayList<>();
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean<List<BannerBean>>>() {
            @Override
            public void onNext(BaseBean<List<BannerBean>> baseBean) {
                if (baseBean.getError() == 0) {
                    if (baseBean.getData() != null) {
                        for (int i = 0; i < baseBean.getData().size(); i++) {
                            // Joins each relative image path to Url. For example, "img/a.jpg"
                            // becomes Url followed by "img/a.jpg".
                            img_list.add(Url + baseBean.getData().get(i).getImage());
                        }
                        banner_list.addAll(baseBean.getData());
                        // The carousel is shown and started only when at least one image came
                        // back; an empty response hides it with GONE, so it takes no space.
                        if (img_list != null && !img_list.isEmpty()) {
                            banner.setVisibility(View.VISIBLE);
                            banner.setImages(img_list).setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(int position) {
                                }
                            }).setImageLoader(new GlideImageLoader()).start();
                        } else {
                            banner.setVisibility(View.GONE);
                        }

                    }
                }
            }
        };


        HttpMethods.getInstance().silder(new ProgressSubscriber(onNextListener, getActivity(), false));
    }

    /**
     * Sets up the article list. Clicking an item opens ShopWebActivity for that article's page.
     */
    private void initForum() {
        forumBeanList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(getActivity());
        recToutiao.setLayoutManager(linear);
        // Nested scrolling is turned off, so the outer refresh layout handles scrolling and the
        // list does not scroll on its own.
        recToutiao.setNestedScrollingEnabled(false);
        forumAdapter = new ForumAdapter(getActivity(), forumBeanList);
        forumAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent intent = new Intent(getActivity(), ShopWebActivity.class);
                // The same three-way token check is used in the video and institution handlers.
                // With no token, the URL is built without one. With an expired token, the click is
                // stored and a renewal is started instead of opening the page. Otherwise the
                // current token is placed in the URL.
                if (!access_token.isEmpty()) {
                    // For example, if token_time is 1000 ms earlier than now, the token counts as
                    // expired and no activity starts on this click.
                    if (token_time < RxTimeTool.getCurTimeMills()) {
                        click_view = v;
                        getAccessToken();
                        return;
                    } else {
                        intent.putExtra("url", Url + "v1/bbs?access_token="+access_token+"&article_id="+forumBeanList.get(position).getId());
                        intent.putExtra("article_id",forumBeanList.get(position).getId());
                    }

                } else {
                    intent.putExtra("url", Url + "v1/bbs?article_id="+forumBeanList.get(position).getId());
                    intent.putExtra("article_id",forumBeanList.get(position).getId());
                }
                startActivity(intent);
            }
        });
        recToutiao.setAdapter(forumAdapter);
    }

    //配置加载
    private void init() {
        // Pull-to-refresh passes a 2000 ms delay to finishRefresh and then reloads every section
        // through refresh.
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshlayout.finishRefresh(2000);
                refresh();
            }
        });

        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the ACTION_DOWN of Enter triggers the search, so one key press opens the
                // search screen once and not again on key-up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    HideKeyboard(etSearch);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SearchOzActivity.class);
                    intent.putExtra("name", etSearch.getText().toString());
                    intent.putExtra("city", tvCity.getText().toString());
                    intent.putExtra("id", city_id);
                    startActivity(intent);
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // default handling.
                return false;
            }
        });
    }

    /**
     * 隐藏键盘
     *
     * @param v
     */
    private void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method reports itself active; the window
        // token comes from the given view.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Clears the video, institution and article lists and notifies their adapters before the new
     * requests. This way no stale rows stay visible, and the appended results do not double up.
     * The ticker is not reloaded here.
     */
    private void refresh() {
        videoList.clear();
        ozList.clear();
        forumBeanList.clear();
        forumAdapter.notifyDataSetChanged();
        videoAdapter.notifyDataSetChanged();
        ozAdapter.notifyDataSetChanged();

        initBanner();
        initVideoData();
        initOzData();
        initFourmData();
    }

    private void initVideo() {
        videoList = new ArrayList<>();
        // The two-column vertical grid is placed inside the scrolling page with its own nested
        // scrolling turned off.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
        recVedio.setLayoutManager(manager);
        videoAdapter = new VideoAdapter(getActivity(), videoList);
        recVedio.setNestedScrollingEnabled(false);
        videoAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent intent = new Intent(getActivity(), VideoWebActivity.class);
                if (!access_token.isEmpty()) {
                    if (token_time < RxTimeTool.getCurTimeMills()) {
                        click_view = v;
                        getAccessToken();
                        return;
                    } else {
                        // A valid token sends two URLs: "url" carries the token and "url1" does
                        // not. The other two branches send only "url".
                        intent.putExtra("url1", Url + "v1/videoDetail?video_id=" + videoList.get(position).getId());
                        intent.putExtra("url", Url + "v1/videoDetail?access_token=" + access_token + "&video_id=" + videoList.get(position).getId());
                        intent.putExtra("video_id", videoList.get(position).getId());
                    }

                } else {
                    intent.putExtra("url", Url + "v1/videoDetail?video_id=" + videoList.get(position).getId());
                    intent.putExtra("video_id", videoList.get(position).getId());
                }
                startActivity(intent);
            }
        });
        recVedio.setAdapter(videoAdapter);
    }

    /**
     * Sets up the nearby-institution list. Clicking an item opens KeWebActivity with the school's
     * user id and the current coordinates in the URL.
     */
    private void initOz() {
        ozList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(getActivity());
        recNear.setNestedScrollingEnabled(false);
        recNear.setLayoutManager(linear);
        recNear.setNestedScrollingEnabled(false);
        ozAdapter = new CollOzAdapter(getActivity(), ozList);
        ozAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent intent = new Intent(getActivity(), KeWebActivity.class);
                if (!access_token.isEmpty()) {
                    if (token_time < RxTimeTool.getCurTimeMills()) {
                        click_view = v;
                        getAccessToken();
                        return;
                    } else {
                        // The school is identified by getUser_id, not by a separate id field.
                        intent.putExtra("url", Url + "v1/schoolDetail?school_id=" + ozList.get(position).getUser_id() + "&access_token=" + access_token + "&lat=" + MainActivity.latitude + "&lon=" + MainActivity.longitude);
                    }

                } else {
                    intent.putExtra("url", Url + "v1/schoolDetail?school_id=" + ozList.get(position).getUser_id() + "&lat=" + MainActivity.latitude + "&lon=" + MainActivity.longitude);
                }
                startActivity(intent);
            }
        });
        ozAdapter.setOnLongItemClickListener(new CollOzAdapter.OnLongItemClickListener() {
            @Override
            public void onClick(View view, int position) {

            }
        });
        recNear.setAdapter(ozAdapter);
    }
    /**
     * Requests a new token for the saved phone. On success it stores the token and its expiry in
     * memory and in SharedHelper, then replays the stored click. With a valid token now held, the
     * replayed click opens its page.
     */
    public void getAccessToken() {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    // The expiry is turned from seconds to an absolute time in milliseconds. For
                    // example, expires 7200 gives now + 7,200,000 ms.
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // The replayed click goes through click_view's normal click handling, which
                    // runs the adapter listener again with the new token and expiry.
                    click_view.performClick();
                }
            }
        };

        // The phone read from SharedHelper in onCreateView is passed along with a fixed string
        // argument.
        HttpMethods.getInstance().accessToken(new ProgressSubscriber(onNextListener, getActivity(), false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the registration in onCreateView; unbind follows, so the bound views are
        // released after the receiver can no longer touch tvCity.
        getActivity().unregisterReceiver(broadcastReceiver);
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the ProvinceActivity launch from the city label, and the code
        // only reacts when the result code is also 1.
        if (requestCode == 1 && resultCode == 1) {
            tvCity.setText(data.getStringExtra("name"));
            // The id arrives as an int and is stored as text, so 12 becomes "12"; a missing extra
            // gives "0".
            city_id = data.getIntExtra("id", 0) + "";
            //刷新数据
            refresh();

        }
    }

    /**
     * The eight ids listed here are routed through one switch. The institution, teacher and "near
     * more" entries all open SearchOzActivity with the current city name and city_id.
     */
    @OnClick({R.id.rl_jigou, R.id.rl_teacher, R.id.rl_forum, R.id.rl_vedio, R.id.tv_city, R.id.tv_vedio_more, R.id.tv_near_more, R.id.tv_toutiao_more})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rl_jigou:
                intent.setClass(getActivity(), SearchOzActivity.class);
                intent.putExtra("city", tvCity.getText().toString());
                intent.putExtra("id", city_id);
                startActivity(intent);
                break;
            case R.id.rl_teacher:
                intent.setClass(getActivity(), SearchOzActivity.class);
                intent.putExtra("city", tvCity.getText().toString());
                intent.putExtra("id", city_id);
                startActivity(intent);
                break;
            case R.id.rl_forum:
                intent.setClass(getActivity(), YouDaoForumActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_vedio:
                intent.setClass(getActivity(), OnLineVedioActivity.class);
                intent.putExtra("city", tvCity.getText().toString());
                intent.putExtra("id", city_id);
                startActivity(intent);
                break;
            case R.id.tv_city:
                intent.setClass(getActivity(), ProvinceActivity.class);
                // This is the only screen launched for a result; its reply is handled in
                // onActivityResult under request code 1.
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_vedio_more:
                intent.setClass(getActivity(), OnLineVedioActivity.class);
                intent.putExtra("city", tvCity.getText().toString());
                intent.putExtra("id", city_id);
                startActivity(intent);
                break;
            case R.id.tv_near_more:
                intent.setClass(getActivity(), SearchOzActivity.class);
                intent.putExtra("city", tvCity.getText().toString());
                intent.putExtra("id", city_id);
                startActivity(intent);

                break;
            case R.id.tv_toutiao_more:
                intent.setClass(getActivity(), YouDaoForumActivity.class);
                startActivity(intent);
                break;
        }
    }
}
