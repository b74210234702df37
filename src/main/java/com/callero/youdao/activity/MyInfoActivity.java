/*
 * Lists the user's notifications with paging, pull-to-refresh and load-more, and deletes one after
 * a long press and a confirmation dialog. Both loading and deleting check token_time first. If it
 * is past, getAccessToken gets a new token and uses post_type to resume the right operation: 0
 * reloads the list, 1 repeats the delete. showDeleteDialog records delete_pos, which deleteInfo
 * reads when it builds its request. A successful delete calls srl.autoRefresh, which runs the
 * refresh listener and reloads from page 1.
 */
package com.callero.youdao.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.callero.youdao.adapter.InfoAdapter;
import com.callero.youdao.bean.InfoBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.DividerItemDecoration;
import com.vondear.rxtools.RxTimeTool;
import com.vondear.rxtools.view.dialog.RxDialogSureCancel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MyInfoActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.img_gone)
    ImageView imgGone;
    @BindView(R.id.rl_coll)
    RecyclerView rlColl;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;

    /**
     * Page number sent with the list request. It starts at 1, load-more increments it, and refresh
     * resets it to 1.
     */
    private int start = 1;
    private InfoAdapter infoAdapter;
    /**
     * The same list instance is given to InfoAdapter and is changed in place. deleteInfo looks up
     * the id to delete from it by delete_pos.
     */
    private List<InfoBean> infoList;
    /**
     * Passed to ProgressSubscriber for the list request. It is true only for the first load,
     * because refresh and load-more set it to false and nothing sets it back.
     */
    private boolean isShowDialog = true;
    //请求方式 0:筛选数据    1：删除信息
    private int post_type = 0;
    /**
     * Index into infoList of the item chosen for deletion. It must still point to that item when
     * deleteInfo runs, including a run resumed after a token refresh.
     */
    private int delete_pos;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_layout);
        ButterKnife.bind(this);
        // Runs before initViews and initData, which read access_token and token_time.
        getToken();
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        toolbarTitle.setText("消息通知");
        infoList = new ArrayList<>();
        LinearLayoutManager linear = new LinearLayoutManager(this);
        rlColl.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // Nested scrolling is turned off for the RecyclerView, which sits inside the
        // SmartRefreshLayout.
        rlColl.setNestedScrollingEnabled(false);
        rlColl.setLayoutManager(linear);
        infoAdapter = new InfoAdapter(this, infoList);
        infoAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {

            }
        });
        infoAdapter.setOnLongItemClickListener(new InfoAdapter.OnLongItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // A long press only opens the dialog; nothing is deleted until the sure button is
                // pressed.
                showDeleteDialog(position);
            }
        });
        rlColl.setAdapter(infoAdapter);
        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore(2000);
                start++;
                isShowDialog = false;
                initData();
            }
        });
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshlayout.finishRefresh(2000);
                // Clearing comes before resetting start, so the page-1 reply replaces the old
                // items rather than being appended to them.
                infoList.clear();
                infoAdapter.notifyDataSetChanged();
                start = 1;
                isShowDialog = false;
                initData();
            }
        });
    }

    private void showDeleteDialog(int pos) {
        // Stored in the field because deleteInfo takes no arguments and can be re-entered from the
        // token callback.
        delete_pos = pos;
        final RxDialogSureCancel dialogSureCancel = new RxDialogSureCancel(this);
        dialogSureCancel.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSureCancel.dismiss();
            }
        });
        dialogSureCancel.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSureCancel.dismiss();
                // The dialog is dismissed before the request starts.
                deleteInfo();
            }
        });
        dialogSureCancel.show();
    }

    //    请求方式 0:筛选数据    1：删除信息
    private void deleteInfo() {
        // Set before the token check, so a refresh started here makes the callback repeat the
        // delete instead of reloading the list.
        post_type = 1;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean result) {
                    if (result.getError() == 0) {
                        Toast.makeText(MyInfoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        // autoRefresh triggers the OnRefreshListener set in initViews. That clears
                        // infoList, resets start to 1 and reloads, so the deleted item disappears.
                        srl.autoRefresh();
                    }
                }
            };
            // The id comes from infoList at delete_pos. For example, with delete_pos 2 the third
            // item's id is sent together with the token.
            String delete = "{" +
                    "\"access_token\":\"" + access_token +
                    "\",\"id\":\"" + infoList.get(delete_pos).getId() + "" +
                    "\"}";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), delete);
            HttpMethods.getInstance().delInformation(new ProgressSubscriber<BaseBean>(onNextListener, MyInfoActivity.this, true), requestBody);
        }
    }


    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean result) {
                if (result.getError() == 0) {
                    // Expiry is stored as absolute milliseconds. For example, expires 7200 adds
                    // 7,200,000 ms to the current time.
                    token_time = RxTimeTool.getCurTimeMills() + (result.getExpires() * 1000);
                    access_token = result.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(result.getAccess_token(), phone, token_time);
                    // post_type picks the interrupted operation: 0 goes back to initData, 1 goes
                    // back to deleteInfo.
                    if (post_type == 0) {
                        initData();
                    } else {
                        deleteInfo();
                    }
                }
            }
        };

        HttpMethods.getInstance().accessToken(new ProgressSubscriber<BaseBean>(onNextListener, MyInfoActivity.this, false), phone, "YOUR_APP_SECRET");

    }


    @Override
    public void initData() {
        // Resets the mode to loading, so a refresh triggered from here reloads the list even after
        // an earlier delete.
        post_type = 0;
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<List<InfoBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<InfoBean>>>() {
                @Override
                public void onNext(BaseBean<List<InfoBean>> result) {
                    try {
                        if (result.getError() == 0 && result.getData() != null) {
                            //处理自己的业务逻辑
                            Log.i("------------", result.toString());
                            imgGone.setVisibility(View.GONE);
                            // Each page's items are appended, so pages accumulate until a refresh
                            // clears them.
                            infoList.addAll(result.getData());
                            infoAdapter.notifyDataSetChanged();
                        } else {
                            // On page 1 an error or null data shows the empty image. On later
                            // pages it shows a toast and leaves the list unchanged.
                            if (start == 1) {
                                imgGone.setVisibility(View.VISIBLE);
                                infoAdapter.notifyDataSetChanged();
                            } else {
                                showToast("没有数据喽");
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            };

            // start is sent as a string. For example, page 2 gives "start":"2".
            String infoStr = "{" +
                    "\"access_token\":\"" + access_token + "" +
                    "\",\"start\":\"" + start +
                    "\"}";

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), infoStr);

            HttpMethods.getInstance().information(new ProgressSubscriber<BaseBean<List<InfoBean>>>(onNextListener, MyInfoActivity.this, isShowDialog), requestBody);
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {

        finish();
    }
}
