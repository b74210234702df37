/*
 * Shows the user's collected schools as a paged, pull-to-refresh list; a tap opens the school's
 * detail page and a long press offers to remove the school from the collection. The list request
 * and the detail URL both carry the coordinates held in MainActivity.latitude and
 * MainActivity.longitude. The token is checked against token_time before every network action.
 * When the token has expired, getAccessToken fetches a new one and uses post_type to rerun the
 * pending load, tap or delete. Pages are appended to ozList, the list shared with CollOzAdapter,
 * and start tracks the page.
 */
package com.callero.youdao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.callero.youdao.MainActivity;
import com.callero.youdao.R;
import com.callero.youdao.activity.KeWebActivity;
import com.callero.youdao.adapter.BaseRecycleAdapter;
import com.callero.youdao.adapter.CollOzAdapter;
import com.callero.youdao.bean.OzBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.DividerItemDecoration;
import com.callero.youdao.utils.SharedHelper;
import com.vondear.rxtools.RxTimeTool;
import com.vondear.rxtools.view.dialog.RxDialogSureCancel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CollOzFragment extends Fragment {

    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    @BindView(R.id.rl_coll)
    RecyclerView rlColl;
    Unbinder unbinder;
    @BindView(R.id.img_gone)
    ImageView imgGone;
    private SharedHelper sharedHelper;
    private CollOzAdapter ozAdapter;
    private List<OzBean> ozList;
    /**
     * An empty value makes taps build a detail URL without the token.
     */
    private String access_token = "";
    /**
     * Expiry time in milliseconds; once the clock passes it, each action fetches a new token
     * first.
     */
    private long token_time;
    private String phone;
    private boolean isShowDialog = true;
    /**
     * Page counter starting at 1, raised by load-more and reset to 1 by refresh.
     */
    private int start = 1;
    /**
     * Pending action for the token callback: 0 load, 1 delete, 2 tap.
     */
    private int post_type = 0;
    /**
     * The view of a tap made while the token was expired; performClick on it replays the tap.
     */
    private View click_view;
    /**
     * Position in ozList of the row to delete, kept so a delete can be rerun after a token
     * refresh.
     */
    private int delete_pos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oz_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        sharedHelper = new SharedHelper(getActivity());
        Map<String, Object> data = sharedHelper.readId();
        access_token = (String) data.get("token");
        // The stored expiry is unboxed into a primitive, so the map must hold a Long for
        // tokenTime.
        token_time = (Long) data.get("tokenTime");
        phone = (String) data.get("phone");
        // init creates ozList and ozAdapter, which initData's callback needs, so it has to run
        // first.
        init();
        initData();
        return view;
    }

    private void showDeleteDialog(int pos) {
        // The position is stored in a field because deleteColl reads it later, possibly from the
        // token callback.
        delete_pos = pos;
        final RxDialogSureCancel dialogSureCancel = new RxDialogSureCancel(getActivity());
        dialogSureCancel.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSureCancel.dismiss();
            }
        });
        dialogSureCancel.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here the dialog closes before the request starts.
                dialogSureCancel.dismiss();
                deleteColl();
            }
        });
        dialogSureCancel.show();
    }

    private void deleteColl() {
        post_type = 1;
        // With an expired token, post_type stays 1 and the token callback calls deleteColl again.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        // Starts the refresh listener, which empties ozList and reloads page 1
                        // without the deleted school.
                        srl.autoRefresh();
                    }
                }
            };
            // Sends the record id of the selected row, e.g. {"access_token":"abc","id":"7"}.
            String str = "{\"access_token\":\"" + access_token
                    + "\",\"id\":\"" + ozList.get(delete_pos).getId() + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), String.valueOf(str));
            HttpMethods.getInstance().deleteMyCollect(new ProgressSubscriber<>(onNextListener, getActivity(), true), body);
        }

    }

    private void init() {
        ozList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(getActivity());
        rlColl.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        rlColl.setNestedScrollingEnabled(false);
        rlColl.setLayoutManager(linear);
        ozAdapter = new CollOzAdapter(getActivity(), ozList);
        ozAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Marked before the expiry check so the token callback knows to replay this tap.
                post_type = 2;
                Intent intent = new Intent(getActivity(), KeWebActivity.class);
                // A logged-in tap adds the token to the detail URL; otherwise only the school id
                // and coordinates are sent.
                if (!access_token.isEmpty()) {
                    if (token_time < RxTimeTool.getCurTimeMills()) {
                        // The tapped view is saved and the tap stops here; it is clicked again
                        // after getAccessToken stores a new token.
                        click_view = v;
                        getAccessToken();
                        return;
                    } else {
                        intent.putExtra("url", "https://api.example/v1/schoolDetail?school_id=" + ozList.get(position).getSchool_id()
                                + "&access_token=" + access_token + "&lat=" + MainActivity.latitude + "&lon=" + MainActivity.longitude);
                    }
                } else {
                    intent.putExtra("url", "http://api.example/v1/schoolDetail?school_id=" + ozList.get(position).getSchool_id()
                            + "&lat=" + MainActivity.latitude + "&lon=" + MainActivity.longitude);
                }
                startActivity(intent);
            }
        });

        ozAdapter.setOnLongItemClickListener(new CollOzAdapter.OnLongItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                showDeleteDialog(position);
            }
        });
        rlColl.setAdapter(ozAdapter);
        //上拉加载，下拉刷新
        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Ends the footer animation after 2000 ms and moves to the next page before
                // requesting it.
                refreshlayout.finishLoadmore(2000);
                start++;
                isShowDialog = false;
                initData();
            }
        });
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clears the list and redraws at once, then reloads from page 1 so old rows are
                // not kept.
                refreshlayout.finishRefresh(2000);
                ozList.clear();
                ozAdapter.notifyDataSetChanged();
                start = 1;
                isShowDialog = false;
                initData();
            }
        });

    }

    /**
     * Fetches a new token for the stored phone and, on success, reruns the action named by
     * post_type.
     */
    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    // The server gives the lifetime in seconds; 3600 makes token_time the current
                    // time plus 3,600,000 ms.
                    token_time = (RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000);
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    // Saved so the next onCreateView starts with the fresh token and expiry.
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // Any post_type other than 0 or 2 falls through to the delete.
                    if (post_type == 0) {
                        initData();
                    } else if (post_type == 2) {
                        click_view.performClick();
                    } else {
                        deleteColl();
                    }

                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, getActivity(), false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    private void initData() {
        post_type = 0;
        // An expired token sends no list request here; the callback calls initData again, since
        // post_type is 0.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<List<OzBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<OzBean>>>() {
                @Override
                public void onNext(BaseBean<List<OzBean>> baseBean) {
                    try {
                        // Each successful page is appended to ozList; only refresh empties it.
                        if (baseBean.getError() == 0 && baseBean.getData() != null) {
                            Log.i("------------", baseBean.toString());
                            imgGone.setVisibility(View.GONE);
                            ozList.addAll(baseBean.getData());
                            ozAdapter.notifyDataSetChanged();
                        } else {
                            // An empty or failed answer for page 1 shows the placeholder image;
                            // for later pages a no-more-data toast is shown.
                            if (start == 1) {
                                imgGone.setVisibility(View.VISIBLE);
                                ozAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {

                    }

                }
            };
            // The body carries the coordinates and page as strings, e.g.
            // {"access_token":"abc","lon":"120.1","lat":"30.2","start":"1"}.
            String str = "{\"access_token\":\"" + access_token + "\",\"lon\":\"" + MainActivity.longitude
                    + "\",\"lat\":\"" + MainActivity.latitude
                    + "\",\"start\":\"" + start + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), String.valueOf(str));
            HttpMethods.getInstance().myCollectSchool(new ProgressSubscriber<>(onNextListener, getActivity(), true), body);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made when the view was created.
        unbinder.unbind();
    }

}
