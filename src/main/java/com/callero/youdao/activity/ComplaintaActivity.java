/*
 * Collects a complaint about a video, made of one or more checked reasons, a typed description and
 * optional gallery images, and posts it to the server. On confirm, getCate gathers the reasons.
 * With no images, confirmComplaint posts at once; otherwise uploadImg sends each image separately,
 * and the last successful upload response calls confirmComplaint with the image URLs joined in
 * path. confirmComplaint checks the inherited token_time and, once it has passed, goes through
 * getAccessToken, which stores a new token and calls confirmComplaint again. The fields cate, path
 * and post_state carry state between these asynchronous callbacks.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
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

public class ComplaintaActivity extends BaseActivity {
    /**
     * Sent with phone to the token endpoint in getAccessToken.
     */
    private static final String SECRET = "YOUR_APP_SECRET";

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rb_1)
    RadioButton rb1;
    @BindView(R.id.rb_2)
    RadioButton rb2;
    @BindView(R.id.rb_3)
    RadioButton rb3;
    @BindView(R.id.rb_4)
    RadioButton rb4;
    @BindView(R.id.rb_5)
    RadioButton rb5;
    @BindView(R.id.rb_6)
    RadioButton rb6;
    @BindView(R.id.rb_7)
    RadioButton rb7;
    @BindView(R.id.et_option)
    EditText etOption;
    @BindView(R.id.rec_tu)
    RecyclerView recTu;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    GridImageAdapter adapter;
    /**
     * Holds every picked image. onActivityResult appends to it, the grid adapter shows it, and
     * whether it is empty decides if uploadImg runs before the complaint is posted.
     */
    List<LocalMedia> selectList = new ArrayList<>();
    private String video_id = "";
    /**
     * Filled in initViews in rb1 to rb7 order, which is the order getCate walks.
     */
    private List<RadioButton> radioButtonList = new ArrayList<>();
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Allows up to 3 images, the same limit as adapter.setSelectMax(3). compress(true)
            // gives each pick the compressed path that uploadImg reads. The result comes back in
            // onActivityResult under PictureConfig.CHOOSE_REQUEST.
            PictureSelector.create(ComplaintaActivity.this)
                    .openGallery(PictureMimeType.ofImage())// 只选图片
                    .maxSelectNum(3)// 最大图片选择数量 int
                    .minSelectNum(1)// 最小选择数量 int
                    .imageSpanCount(4)// 每行显示个数 int
                    .selectionMode(PictureConfig.MULTIPLE)// 多选
                    .previewImage(true)// 是否可预览图片 true or false
                    .isCamera(true)// 是否显示拍照按钮 true or false
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间
                    .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                    .enableCrop(false)// 是否裁剪 true or false
                    .compress(true)// 是否压缩 true or false
                    .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验 true or false
                    .cropCompressQuality(90)
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .synOrAsy(true)//同步true或异步false 压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    };
    /**
     * Comma-joined URLs of the uploaded images, sent as "image". It stays empty when no image was
     * picked.
     */
    private String path = "";
    /**
     * Comma-joined texts of the checked reason buttons, rebuilt by getCate on every confirm press.
     */
    private String cate = "";
    /**
     * Counts successful upload responses in one uploadImg run, so the last one can trigger
     * confirmComplaint.
     */
    int post_state = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_layout);
        ButterKnife.bind(this);
        toolbarTitle.setText("投诉");
        getToken();
        initViews();
    }

    @Override
    public void initViews() {
        radioButtonList.add(rb1);
        radioButtonList.add(rb2);
        radioButtonList.add(rb3);
        radioButtonList.add(rb4);
        radioButtonList.add(rb5);
        radioButtonList.add(rb6);
        radioButtonList.add(rb7);
        video_id = getIntent().getStringExtra("video_id");
        FullyGridLayoutManager manager = new FullyGridLayoutManager(ComplaintaActivity.this, 3, GridLayoutManager.VERTICAL, false);
        recTu.setLayoutManager(manager);
        adapter = new GridImageAdapter(ComplaintaActivity.this, onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(3);
        recTu.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Guards the get below when the list is empty.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    // The picker opened by onAddPicClickListener only offers images, so case 1 is
                    // the branch normally taken.
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(ComplaintaActivity.this).externalPicturePreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(ComplaintaActivity.this)
                                    .externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(ComplaintaActivity.this)
                                    .externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                // 图片选择结果回调
                List<LocalMedia> tempSelectList = PictureSelector.obtainMultipleResult(data);
                // Each picker result is appended to earlier picks rather than replacing them.
                selectList.addAll(tempSelectList);
                if (!selectList.isEmpty()) {
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void initData() {

    }


    @OnClick({R.id.iv_back, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_confirm:
                // Recomputed on every press, so unchecking a reason after a failed attempt removes
                // it from cate.
                getCate();
                if (cate.isEmpty()) {
                    showToast("请选择投诉原因");
                    return;
                }
                if (etOption.getText().toString().isEmpty()) {
                    showToast("请描述问题");
                    return;
                }
                // Without images, path keeps its empty value and is posted as an empty "image".
                if (selectList.isEmpty()) confirmComplaint();
                else uploadImg();
                break;
        }
    }

    /**
     * Later checked buttons are prepended. If rb2 reads A and rb5 reads B, with both checked, the
     * loop sets "A" and then "B,A".
     */
    private void getCate() {
        cate = "";
        for (int i = 0; i < radioButtonList.size(); i++) {
            if (radioButtonList.get(i).isChecked()) {
                if (cate.isEmpty()) cate = radioButtonList.get(i).getText().toString();
                else
                    cate = radioButtonList.get(i).getText().toString() + "," + cate;
            }
        }
    }

    private void uploadImg() {
        // Reset for each submit, so the count starts at the first response of this run.
        post_state = 0;
        for (int i = 0; i < selectList.size(); i++) {
            // One listener per file. All of them share post_state and path, and responses are
            // handled in the order they arrive, not in selectList order.
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0) {
                        Log.i("------------", baseBean.toString());
                        if (post_state == 0) {
                            path = "http://files.example/" + baseBean.getCode().getSaveName();
                        } else {
                            path = "http://files.example/" + baseBean.getCode().getSaveName() + "," + path;
                        }
                        // With two images, the first response finds 0, which is not the last index
                        // 1, and leaves post_state at 1. The second finds 1, calls
                        // confirmComplaint, resets to 0 and then increments to 1. A response with
                        // a non-zero error is not counted, so the complaint is then never posted.
                        if (post_state == selectList.size() - 1) {
                            confirmComplaint();
                            post_state = 0;
                        }
                        post_state++;
                    }
                }
            };
            Map<String, RequestBody> params = new HashMap<String, RequestBody>();
            // Reads the compressed file that compress(true) in the picker set produces.
            File file = new File(selectList.get(i).getCompressPath());
            // Every image is labelled image/png, whatever its real format.
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
            // The key closes the quoted part name and appends a filename attribute. Where the key
            // is written as the form-data part name, the part carries the field files with this
            // image's file name.
            params.put("files\"; filename=\"" + file.getName() + "\"", fileBody);
            Log.i("----------params", params.toString());
            HttpMethods.getInstance().uploadFile(new ProgressSubscriber<>(onNextListener, ComplaintaActivity.this, true), params);
        }


    }

    //获取 access_token
    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    // expires is in seconds and token_time is in milliseconds. With expires 7200
                    // at time T, token_time becomes T + 7,200,000.
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    // Retries the submit with the new token. With a non-zero error nothing further
                    // happens.
                    confirmComplaint();
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, ComplaintaActivity.this, false),
                phone, SECRET);
    }

    private void confirmComplaint() {
        // A token whose expiry time has passed is replaced first. The complaint is then posted
        // from getAccessToken's callback instead of here.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0) {
                        Log.i("------------", baseBean.toString());
                        showToast("投诉成功");
                        // The screen closes only on error 0. Otherwise the user stays on the form
                        // with their input kept.
                        finish();
                    }
                }
            };
            // Only content is escaped, by JSONObject.quote, which also adds its surrounding
            // quotes. The other values are inserted raw, for example cate "B,A" and the
            // comma-joined path.
            String json = "{\"video_id\":\"" + video_id
                    + "\",\"access_token\":\"" + access_token
                    + "\",\"cate\":\"" + cate
                    + "\",\"image\":\"" + path
                    + "\",\"content\":" + JSONObject.quote(etOption.getText().toString()) + "}";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
            HttpMethods.getInstance().tousu(new ProgressSubscriber<>(onNextListener, ComplaintaActivity.this, false), requestBody);
        }
    }
}
