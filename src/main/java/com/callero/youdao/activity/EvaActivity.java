/*
 * Lets the user rate and review an order with a star rating, text and optional images, then
 * submits the review to one of two endpoints. The int "type" extra picks the endpoint: 1 posts to
 * studyPing with type_id, and the others post to orderPingj with goods_id. With images chosen,
 * release first uploads each one through uploadImg. The upload callbacks collect the returned
 * names into path and submit the review when the last expected success arrives. Without images the
 * review goes straight out with an empty path. Picked images come back in onActivityResult and are
 * shown through GridImageAdapter.
 */
package com.callero.youdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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

public class EvaActivity extends BaseActivity {
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_release)
    TextView tvRelease;
    @BindView(R.id.iv_shop_logo)
    ImageView ivShopLogo;
    @BindView(R.id.tv_shop_name)
    TextView tvShopName;
    @BindView(R.id.tv_1)
    TextView tv1;
    @BindView(R.id.rb_ping)
    RatingBar rbPing;
    @BindView(R.id.rec_tu)
    RecyclerView recTu;
    @BindView(R.id.et_option)
    EditText etOption;
    /**
     * Comes from the int extra "type", and is 0 when that extra is absent.
     */
    private int type;
    /**
     * Sent as order_id by both submit methods.
     */
    private String id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eva_layout);
        ButterKnife.bind(this);
        getToken();
        initViews();
    }

    @Override
    public void initViews() {
        Intent intent=getIntent();
        type=intent.getIntExtra("type",0);
        // The two string extras replace the "" defaults only when present, so a missing one is
        // sent as an empty string rather than null.
        if(intent.getStringExtra("type_id") !=null){
            type_id=intent.getStringExtra("type_id");
        }
        if(intent.getStringExtra("goods_id") !=null){
            goods_id=intent.getStringExtra("goods_id");
        }
        // Without the guard used above, a missing id extra leaves null, which string concatenation
        // later writes as the text null in order_id.
        id=intent.getStringExtra("id");

        // Three columns; the adapter's limit of 9 matches maxSelectNum in the gallery call.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recTu.setLayoutManager(manager);
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        // The adapter gets the same list object that onActivityResult appends to and uploadImg
        // reads.
        adapter.setList(selectList);
        adapter.setSelectMax(9);
        recTu.setAdapter(adapter);

        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Position indexes selectList directly. pictureToVideo turns the picture type into
                // 1, 2 or 3, and each value has its own preview call.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(EvaActivity.this).externalPicturePreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(EvaActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(EvaActivity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }

        });
    }

    @Override
    public void initData() {

    }

    GridImageAdapter adapter;
    /**
     * Field initializers run at construction, before onCreate, so selectList and the click
     * listener already exist when initViews uses them, even though they are declared below it.
     */
    List<LocalMedia> selectList = new ArrayList<>();
    private String type_id = "";
    private String goods_id = "";
    /**
     * Opens the gallery for images only; the picks return to onActivityResult under
     * CHOOSE_REQUEST.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {

            PictureSelector.create(EvaActivity.this)
                    .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .maxSelectNum(9)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选PictureConfig.MULTIPLE : PictureConfig.SINGLE
                    .previewImage(true)// 是否可预览图片
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                    .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                    .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                    .enableCrop(false)// 是否裁剪
                    .compress(true)// 是否压缩
                    .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                    .cropCompressQuality(90)// 裁剪压缩质量 默认100
                    .minimumCompressSize(100)// 小于多少kb的图片不压缩
                    .synOrAsy(true)//同步true或异步false 压缩 默认同步
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    };

    @OnClick({R.id.tv_back, R.id.tv_release})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_release:
                // Text is required and images are optional. With none selected, type 1 goes to
                // confirmStudy and any other type to confirmShop. With some selected, submission
                // waits for the uploads.
                if (etOption.getText().toString().isEmpty()) {
                    showToast("请输入评价内容");
                } else {
                    if (selectList.isEmpty()) {
                        if (type == 1) {
                            confirmStudy();
                        } else {
                            confirmShop();
                        }
                    } else {
                        uploadImg();
                    }
                }
                break;
        }
    }

    private void confirmShop() {
        // An expired token only triggers getAccessToken, whose callback stores the token but sends
        // no review, so the review goes out on a later tap.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean>() {

                @Override
                public void onNext(BaseBean baseBean) {
                    // Only an accepted review shows success, sets result 1 and closes the screen.
                    if (baseBean.getError() == 0) {
                        showToast("评价成功");
                        setResult(1);
                        finish();
                    }
                }
            };
            // getRating() is a float written inside quotes, e.g. 4.5 stars gives "pingf":"4.5" and
            // 3 stars "3.0". The content text is escaped by quote, while path is inserted as it
            // stands and is empty when no images were uploaded.
            String code = "{\"access_token\":\"" + access_token + "\"," +
                    "\"goods_id\":\"" + goods_id + "\",\"order_id\":\"" + id + "\"," +
                    "\"img\":\"" + path + "\",\"pingf\":\"" + rbPing.getRating() + "\",\"content\":" +
                    JSONObject.quote(etOption.getText().toString()) + "}";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
            HttpMethods.getInstance().orderPingj(new ProgressSubscriber(onNextListener, this, true), requestBody);
        }
    }

    private void uploadImg() {
        // Each batch starts clean, also when release is tapped again after an earlier batch.
        post_state = 0;
        path = "";
        // One upload request per selected image, all started in this loop without waiting; nothing
        // here orders the responses.
        for (int i = 0; i < selectList.size(); i++) {
            SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean>() {

                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0) {
                        Log.i("------------", baseBean.toString());
                        // post_state counts successful responses. The first success sets path from
                        // its save name, and each later one puts its url in front, so with two
                        // images path ends as url2,url1 in arrival order.
                        if (post_state == 0) {
                            path =  "http://uploads.example/" + baseBean.getCode().getSaveName();
                        } else {
                            path = "http://uploads.example/" + baseBean.getCode().getSaveName() + "," + path;
                        }
                        // The success whose count reaches size - 1 submits the review: type 1 goes
                        // to confirmStudy, type 2 to confirmShop, and other types submit nothing
                        // here. A response with a non-zero error does not advance the count, so
                        // one failed upload keeps the review from being sent.
                        if (post_state == selectList.size() - 1) {
                            if (type == 1) {
                                confirmStudy();
                            } else if (type == 2) {
                                confirmShop();
                            }
                            post_state = 0;
                        }
                        post_state++;
                    }

                }
            };
            Map<String, RequestBody> params = new HashMap<>();
            // Uploads the compressed file the picker produced rather than the original, which
            // compress(true) in the gallery call asks for.
            File file = new File(selectList.get(i).getCompressPath());
            // 创建 RequestBody ，发送对MediaType.parse()格式的数据发送到server
            RequestBody fileBody
                    = RequestBody.create(MediaType.parse("image/png"), file);
            // The key joins the part name files with a filename clause, e.g. for a.png it reads
            // files"; filename="a.png". Every file is sent as image/png.
            params.put("files" + "\"; filename=\"" + file.getName() + "\"", fileBody);

            Log.i("----------params", params.toString());
            HttpMethods.getInstance().uploadFile(new ProgressSubscriber(onNextListener, this, true), params);
        }

    }

    /**
     * Success counter shared by every upload callback of the current batch.
     */
    int post_state = 0;
    // Comma-joined upload urls; "" when the review has no images.
    private String path = "";

    /**
     * Same token check and success handling as confirmShop, but the body carries type_id instead
     * of goods_id and goes to studyPing.
     */
    private void confirmStudy() {
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean>() {

                @Override
                public void onNext(BaseBean baseBean) {
                    // Like confirmShop, this reports success and sets result 1 only when accepted.
                    if (baseBean.getError() == 0) {
                        showToast("评价成功");
                        setResult(1);
                        finish();
                    }
                }
            };
            String code = "{\"access_token\":\"" + access_token + "\"," +
                    "\"order_id\":\"" + id + "\",\"img\":\"" + path +
                    "\",\"type_id\":\"" + type_id + "\"," +
                    "\"pingf\":\"" + rbPing.getRating() + "\",\"content\":" +
                    JSONObject.quote(etOption.getText().toString()) + "}";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
            HttpMethods.getInstance().studyPing(new ProgressSubscriber(onNextListener, this, true), requestBody);
        }
    }

    /**
     * On error 0 it sets the expiry to now plus getExpires seconds in milliseconds and saves the
     * token, phone and expiry. It then returns without resuming the review, so release must be
     * tapped again.
     */
    public void getAccessToken() {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseBean>() {

            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                }

            }

        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber(onNextListener, this, false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery request code is handled; other results are ignored.
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                // 图片选择结果回调
                List<LocalMedia> tempSelectList = PictureSelector.obtainMultipleResult(data);
                // New picks are appended, so a second trip to the gallery adds to the earlier
                // selection rather than replacing it. The adapter is refreshed only when the list
                // ends up non-empty.
                selectList.addAll(tempSelectList);
                if (!selectList.isEmpty()) {
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                }

                break;
        }
    }
}
