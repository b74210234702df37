/*
 * Composes and publishes a post in the category passed in the "cate_id" extra. Up to nine images
 * picked through PictureSelector are kept in selectList and shown in a three-column grid, where
 * tapping an item previews it. On save, the title and content must be non-empty. With no images,
 * release posts right away. Otherwise uploadImg sends each compressed image separately and builds
 * a comma-joined list of saved names, calling release once its shared counter reaches the last
 * index. release first checks whether the access token has expired; if so, getAccessToken
 * refreshes and stores it, then calls release again. A successful post sets result code 1 and
 * closes the screen.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.callero.youdao.R;
import com.callero.youdao.adapter.GridImageAdapter;
import com.callero.youdao.manager.FullyGridLayoutManager;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.vondear.rxtools.RxTimeTool;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ReleaseTieActivity extends BaseActivity {
    @BindView(R.id.et_title)
    EditText etTitle;
    @BindView(R.id.et_option)
    EditText etOption;
    @BindView(R.id.rec_tu)
    RecyclerView recTu;

    private GridImageAdapter adapter;
    /**
     * The same list object is handed to the adapter, and it is replaced wholesale when a picker
     * result arrives.
     */
    List<LocalMedia> selectList = new ArrayList<>();
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.iv_back)
    TextView ivBack;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_save)
    TextView toolbarSave;
    private int cate_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_layout);
        ButterKnife.bind(this);
        getToken();
        initViews();
    }


    @Override
    public void initViews() {
        // Falls back to 0 when the starting intent carries no "cate_id" extra; the value is sent
        // with the post.
        cate_id=getIntent().getIntExtra("cate_id",0);
        toolbarTitle.setText("发帖子");

        // Three columns; the grid's own nested scrolling is turned off.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recTu.setLayoutManager(manager);
        recTu.setNestedScrollingEnabled(false);
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        adapter.setList(selectList);
        // Matches maxSelectNum(9) in the picker, so the grid and the gallery enforce the same
        // limit.
        adapter.setSelectMax(9);
        recTu.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Guards against a click arriving while the list is empty; position is assumed to
                // index into selectList.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    // The comments below give the meaning of each value returned by
                    // pictureToVideo; any other value is ignored.
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(ReleaseTieActivity.this).externalPicturePreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(ReleaseTieActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(ReleaseTieActivity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }


        });

    }

    /**
     * 返回结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                // 图片选择结果回调
                if (resultCode == RESULT_OK) selectList = PictureSelector.obtainMultipleResult(data);

                if (!selectList.isEmpty()) {
                    // Because the result is a new list object, the adapter has to be given it
                    // again before the refresh, or it would keep drawing the old list.
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();

                }
                break;

        }
    }

    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            //多图选择
            PictureSelector.create(ReleaseTieActivity.this).openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(9)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .sizeMultiplier(0.5f)
                    .setOutputCameraPath("/CustomPath")
                    .enableCrop(false)
                    .compress(true)
                    .previewEggs(true)
                    .minimumCompressSize(100)
                    .synOrAsy(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    };

    @Override
    public void initData() {

    }

    @OnClick({R.id.iv_back, R.id.toolbar_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.toolbar_save:
                if (etTitle.getText().toString().isEmpty()) {
                    showToast("标题为空");
                    return;
                }
                if (etOption.getText().toString().isEmpty()) {
                    showToast("内容为空");
                    return;
                }
                // Without images, no upload is needed and the post is sent directly.
                if (selectList.isEmpty()) {
                    release();
                } else {
                    uploadImg();
                }

                break;
        }
    }

    private List<String> img_list = new ArrayList<>();

    private void uploadImg() {
        // The counter is shared with every upload callback below, so it starts from zero for each
        // save.
        post_state = 0;
        // All uploads are started at once without waiting, so their responses may come back in any
        // order.
        for (int i = 0; i < selectList.size(); i++) {

            //文件上传回调
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0) {
                        Log.i("------------", baseBean.toString());
                        // The first response starts the list; each later one puts its name in
                        // front. Responses A, B, C therefore give "C,B,A" in order of arrival.
                        if (post_state == 0) {
                            path = "http://files.example/" + baseBean.getCode().getSaveName();
                        } else {
                            path =  "http://files.example/" + baseBean.getCode().getSaveName() + "," + path;
                        }
                        // With three images, the counter reads 0, 1 and then 2 at the third
                        // response, which triggers release. A failed upload never advances the
                        // counter, so the post is not sent.
                        if (post_state == selectList.size() - 1) {
                            release();
                            post_state = 0;
                        }
                        post_state += 1;


                    }
                }
            };
            Map<String, RequestBody> params = new HashMap<>();
            // Uses the compressed copy made by the picker rather than the original file.
            File file = new File(selectList.get(i).getCompressPath());
            //构建body
            RequestBody photo = RequestBody.create(MediaType.parse("image/png"), file);
            //key 为 files，后面拼接文件名
            params.put("files" + "\"; filename=\"" + file.getName() + "\"", photo);

            Log.i("----------params", params.toString());
            HttpMethods.getInstance().uploadFile(new ProgressSubscriber(onNextListener, this, true), params);
        }
    }

    private String path;
    int post_state = 0;

    private void release() {
        // token_time is an absolute time in milliseconds; once it has passed, the token is
        // refreshed before posting.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            //新增帖子
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0) {
                        Log.i("------------", baseBean.toString());
                        showToast(baseBean.getMessage());
                        // Result code 1 tells the calling activity that a post was added.
                        setResult(1);
                        finish();
                    }
                }
            };

            // Title and content go through JSONObject.quote; img, access_token and cate_id are
            // inserted between literal quotes as they are.
            String value = "{\"img\":\"" + path + "\",\"access_token\":\"" + access_token + "\",\"content\":" + JSONObject.quote(etOption.getText().toString()) + ",\"title\":" + JSONObject.quote(etTitle.getText().toString()) + ",\"cate_id\":\"" + cate_id + "\"}";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), value);
            HttpMethods.getInstance().add(new ProgressSubscriber(onNextListener, this, true), requestBody);


        }
    }


    //刷新token
    public void getAccessToken() {

        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {

                if (baseBean.getError() == 0) {

                    // The expiry is given in seconds, e.g. 7200 becomes now plus 7,200,000 ms.
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();

                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // After the refresh, token_time lies in the future, so this second call to
                    // release takes the posting branch.
                    release();
                }
            }

        };

        // Sends the stored phone number and a fixed second argument to the token endpoint.
        HttpMethods.getInstance().accessToken(new ProgressSubscriber(onNextListener, this, false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

}
