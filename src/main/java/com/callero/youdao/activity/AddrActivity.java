/*
 * Loads the user's addresses from the server one page at a time into a list that the adapter
 * shows, and sends default-address and delete requests for single rows. Every request first
 * compares the saved token expiry with the current time. When the expiry has passed, a matching
 * token method fetches and saves a new token and then calls the original request again with the
 * same arguments. Refresh, load-more and a change reported by the editor each reset or advance the
 * page counter and then call initData, which appends the returned page to the list.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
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
import com.callero.youdao.adapter.AddrAdapter;
import com.callero.youdao.adapter.BaseRecycleAdapter;
import com.callero.youdao.bean.AddrBean;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.vondear.rxtools.RxTimeTool;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Lists the user's addresses page by page. From here an address can be set as default, deleted or
 * edited. When the screen is opened with a "type" extra, tapping a row returns that address to
 * the caller.
 */
public class AddrActivity extends BaseActivity{
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.srl_all)
    SmartRefreshLayout srlAll;
    @BindView(R.id.rec_all)
    RecyclerView recAll;
    @BindView(R.id.btn_addr)
    TextView btnAddr;
    @BindView(R.id.img_gone)
    ImageView imgGone;
    /**
     * Set to "1" when the screen was opened with any "type" extra, even an empty one, and null
     * otherwise. Only in that case do row taps and a successful default change close the screen
     * with a result.
     */
    private String type;
    /**
     * Backing list shared with the adapter; each change to it is followed by notifyDataSetChanged
     * so the rows stay in step.
     */
    private List<AddrBean> addrBeanList;
    private AddrAdapter addrAdapter;
    /**
     * Page number sent as "start", where 1 is the first page. Refresh and a return from the editor
     * reset it to 1 and load-more adds one, so two load-mores after a refresh ask for page 3.
     */
    private int start = 1;
    /**
     * Passed to the list request's progress subscriber. It is true only for the first load,
     * because refresh and load-more set it to false and nothing sets it back.
     */
    private boolean isShowDialog = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addr_layout);
        ButterKnife.bind(this);
        // getToken runs before initData so that the saved token and its expiry are in the fields
        // the first request checks. init must also come first, because the reply handler writes
        // into the list and adapter that init creates.
        getToken();
        init();
        initData();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // token_time is in milliseconds, like getCurTimeMills. When no token was saved it stays at
        // 0, so the first load fetches a token first.
        if (token_time < RxTimeTool.getCurTimeMills()){
            getAccessToken();
        }else {
            SubscriberOnNextListener<BaseBean<List<AddrBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<AddrBean>>>() {
                @Override
                public void onNext(BaseBean<List<AddrBean>> baseBean) {
                    // A page counts only with error 0 and non-null data. An empty but non-null
                    // list still takes this branch and hides the empty image.
                    if (baseBean.getError() == 0 && baseBean.getData() != null){
                        Log.i("------------",baseBean.toString());
                        imgGone.setVisibility(View.GONE);
                        addrBeanList.addAll(baseBean.getData());
                        addrAdapter.notifyDataSetChanged();
                        // Rows the server marks with is_mo 1 get check 1 so the adapter shows them
                        // as default. The loop runs over the whole list, including rows from
                        // earlier pages.
                        for (int i=0;i<addrBeanList.size();i++){
                            if (addrBeanList.get(i).getIs_mo() == 1){
                                addrBeanList.get(i).setCheck(1);
                            }
                        }
                    }else if (start == 1){
                        // On the first page, a failed or empty reply shows the empty image. On
                        // later pages it only shows a toast saying there is no more data.
                        imgGone.setVisibility(View.VISIBLE);
                        addrAdapter.notifyDataSetChanged();
                    }else {
                        Toast.makeText(AddrActivity.this,"没有更多数据了",Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // Body is built by string concatenation. For example, token abc on page 2 gives
            // {"access_token":"abc","start":"2"}, with start sent as a string.
            String s = "{\"access_token\":\"" + access_token +"\",\"start\":\""+start+"\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);
            HttpMethods.getInstance().addressList(new ProgressSubscriber<>(onNextListener, this,isShowDialog), body);
        }

    }

    private void init() {
        addrBeanList = new ArrayList<>();
        //获取跳转过来所携带的标志
        if (getIntent().getStringExtra("type") != null){
            type = "1";
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recAll.setLayoutManager(linearLayoutManager);

        addrAdapter = new AddrAdapter(this,addrBeanList);
        recAll.setAdapter(addrAdapter);

        //对默认地址的操作
        addrAdapter.setOnCheckClickListener(new AddrAdapter.OnCheckClickListener() {
            @Override
            public void onClick(CompoundButton buttonView, boolean isChecked, int position) {
                // Checking a row clears the check on all other rows, so at most one row shows as
                // default, and then sends the default request for it. Unchecking only changes the
                // local flag and sends nothing.
                if (isChecked){
                    addrBeanList.get(position).setCheck(1);
                    for (int i=0;i<addrBeanList.size();i++){
                        if (i != position)
                            addrBeanList.get(i).setCheck(0);
                    }
                    setDefault(position);
                }else {
                    addrBeanList.get(position).setCheck(0);
                }
                addrAdapter.notifyDataSetChanged();
            }
        });

        //删除点击事件
        addrAdapter.setOnDeleteClickListener(new AddrAdapter.OnDeleteClickListener() {
            @Override
            public void onClick(View view, int position) {
                // deleteData removes the row once it has read the address id, so a delete that
                // waits for token renewal still finds the tapped row at this position.
                deleteData(position);
            }
        });

        //编辑地址点击事件
        addrAdapter.setOnEditClickListener(new AddrAdapter.OnEditClickListener() {
            @Override
            public void onClick(View view, int position) {

                // The editor gets the row's fields plus type "1" and request code 1. A result code
                // 2 from it reloads the list in onActivityResult.
                Intent intent = new Intent();
                intent.setClass(AddrActivity.this,EditAddrActivity.class);
                intent.putExtra("name",addrBeanList.get(position).getName());
                intent.putExtra("mobile",addrBeanList.get(position).getPhone());
                intent.putExtra("addr",addrBeanList.get(position).getShiqu());
                intent.putExtra("addrinfo",addrBeanList.get(position).getAddress());
                intent.putExtra("tc",addrBeanList.get(position).getIs_mo());
                intent.putExtra("id",addrBeanList.get(position).getId());
                intent.putExtra("type","1");
                startActivityForResult(intent,1);
            }
        });
        //选择地址
        addrAdapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Outside picking mode a row tap does nothing.
                if ("1".equals(type)){
                    Intent intent = new Intent();
                    intent.putExtra("id",addrBeanList.get(position).getId());
                    intent.putExtra("name",addrBeanList.get(position).getName());
                    intent.putExtra("mobile",addrBeanList.get(position).getPhone());
                    intent.putExtra("desc",addrBeanList.get(position).getShiqu() + addrBeanList.get(position).getAddress());
                    // Result code 1 carries the chosen address: "id", "name", "mobile" and "desc".
                    setResult(1,intent);
                    finish();
                }
            }
        });

        srlAll.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh header is closed after 2000 ms, independent of when the reply
                // arrives.
                refreshlayout.finishRefresh(2000);
                start = 1;
                isShowDialog = false;
                // Clearing before the request lets the reload start from page 1 on an empty list,
                // so initData's append does not duplicate rows.
                addrBeanList.clear();
                addrAdapter.notifyDataSetChanged();
                initData();

            }
        });
        srlAll.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore(2000);
                // Load-more asks for the next page and appends it below the rows already shown.
                start ++ ;
                isShowDialog = false;
                initData();
            }
        });
    }

    /**
     * 获取token
     */
    public void getAccessToken(){
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0){
                    // expires is multiplied by 1000 to match the millisecond clock. For example,
                    // expires 7200 at time T gives T + 7,200,000.
                    token_time =  RxTimeTool.getCurTimeMills() + baseBean.getExpires()*1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token","=========="+token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(),phone,token_time);
                    // After the token and expiry are saved with the phone, the list load is
                    // retried. Any nonzero error ends the chain without loading.
                    initData();
                }
            }
        };

        // The token request sends the phone read by getToken and a fixed second argument.
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener,this,false),phone,"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    /**
     * 获取token
     */
    public void getAccessTokenForDelete(int position){
        // Same renewal as getAccessToken, but the retry is the delete of the same position, so the
        // row is not removed until the token arrives.
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0){
                    token_time =  RxTimeTool.getCurTimeMills() + baseBean.getExpires()*1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token","=========="+token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(),phone,token_time);
                    deleteData(position);
                }
            }
        };

        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener,this,false),phone,"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    /**
     * 获取token后设置默认地址
     */
    private void getAccessTokenForDefault(int position){
        // Same renewal as getAccessToken, but the retry is setDefault for the same position.
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0){
                    token_time =  RxTimeTool.getCurTimeMills() + baseBean.getExpires()*1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token","=========="+token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(),phone,token_time);
                    setDefault(position);
                }
            }
        };

        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener,this,false),phone,"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    private void setDefault(int position){
        if (token_time < RxTimeTool.getCurTimeMills()){
            getAccessTokenForDefault(position);
        }else {
            SubscriberOnNextListener<BaseBean<List<AddrBean>>> onNextListener = new SubscriberOnNextListener<BaseBean<List<AddrBean>>>() {
                @Override
                public void onNext(BaseBean<List<AddrBean>> baseBean) {
                    // On error 0 the server's message is shown. In picking mode the screen then
                    // closes with result code 0 and no intent, unlike a row tap, which returns
                    // result code 1 with the address.
                    if (baseBean.getError() == 0){
                        showToast(baseBean.getMessage());
                        if ("1".equals(type)) {
                            setResult(0);
                            finish();

                        }
                    }
                }
            };

            // The id is read from the current list when the request is sent, so position must
            // still point at the intended row.
            String s = "{\"access_token\":\"" + access_token+
                    "\",\"address_id\":\""+addrBeanList.get(position).getId()+"\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);
            HttpMethods.getInstance().addressMo(new ProgressSubscriber<>(onNextListener, this,false), body);
        }

    }

    private void deleteData(int position){
        if (token_time < RxTimeTool.getCurTimeMills()){
            getAccessTokenForDelete(position);
        }else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0){
                        showToast(baseBean.getMessage());
                    }
                }
            };

            String s = "{\"access_token\":\"" + access_token +
                    "\",\"address_id\":\""+addrBeanList.get(position).getId()+"\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);
            HttpMethods.getInstance().delAddress(new ProgressSubscriber<>(onNextListener, this,false), body);
            // The row is removed as soon as the request is queued. Removal does not depend on the
            // reply; only the toast does.
            addrBeanList.remove(position);
            addrAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 from the editor means the addresses changed, so the list is cleared and
        // loaded again from page 1.
        if (requestCode == 1 && resultCode == 2){
            start = 1;
            addrBeanList.clear();
            addrAdapter.notifyDataSetChanged();
            initData();
        }
    }

    @OnClick({R.id.iv_back, R.id.btn_addr})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_addr:
                Intent intent = new Intent();
                // The add button opens the editor with an empty type and the same request code 1,
                // so a saved address also comes back through onActivityResult.
                intent.setClass(this,EditAddrActivity.class);
                intent.putExtra("type","");
                startActivityForResult(intent,1);
                break;
        }
    }
}
