/*
 * Shows the signed-in user's profile and lets it be changed in several ways: sex through a dialog,
 * and the avatar through picture selection and upload. Nickname, grade and mobile go through child
 * screens started for a result, the two passwords through screens started plainly, and there is
 * also a logout. Every request to the profile service first compares the inherited token_time with
 * the current time. When it has passed, getAccessToken fetches a fresh token, stores it and
 * resumes the request chosen by the type field. Results from child screens either reload the whole
 * profile or patch one row, and logout clears stored data and restarts at the login screen in a
 * cleared task.
 */
package com.callero.youdao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.callero.youdao.R;
import com.callero.youdao.net.entity.BaseBean;
import com.callero.youdao.net.entity.UserBean;
import com.callero.youdao.net.rxjava.HttpMethods;
import com.callero.youdao.net.subscribers.ProgressSubscriber;
import com.callero.youdao.net.subscribers.SubscriberOnNextListener;
import com.callero.youdao.utils.DialogUtil;
import com.callero.youdao.utils.PictureChoiceUtil;
import com.callero.youdao.view.ImageViewPlus;
import com.vondear.rxtools.RxTimeTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MyPersonInfoActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tv_right_1)
    TextView tvRight1;
    @BindView(R.id.tv_right_2)
    TextView tvRight2;
    @BindView(R.id.tv_right_3)
    TextView tvRight3;
    @BindView(R.id.tv_right_4)
    TextView tvRight4;
    @BindView(R.id.tv_right_5)
    TextView tvRight5;
    @BindView(R.id.tv_right_6)
    TextView tvRight6;
    @BindView(R.id.img_tou)
    ImageViewPlus imgTou;
    @BindView(R.id.et_nickname)
    TextView etNickname;
    @BindView(R.id.rl_nickname)
    RelativeLayout rlNickname;
    @BindView(R.id.et_gradle)
    TextView etGradle;
    @BindView(R.id.rl_gradle)
    RelativeLayout rlGradle;
    @BindView(R.id.et_mobile)
    TextView etMobile;
    @BindView(R.id.rl_mobile)
    RelativeLayout rlMobile;
    @BindView(R.id.et_sex)
    TextView etSex;
    @BindView(R.id.rl_sex)
    RelativeLayout rlSex;
    @BindView(R.id.et_pay_pwd)
    TextView etPayPwd;
    @BindView(R.id.rl_pay_pwd)
    RelativeLayout rlPayPwd;
    @BindView(R.id.et_login_pwd)
    TextView etLoginPwd;
    @BindView(R.id.rl_login_pwd)
    RelativeLayout rlLoginPwd;
    @BindView(R.id.btn_edit)
    Button btnEdit;
    /**
     * Built anew on each tap of the sex row, with its three options wired up in showSexDialog.
     */
    Dialog sexDialog;
    TextView tv_man, tv_woman, tv_cancel;

    /**
     * Grade id from the last profile load, passed to the grade screen. It is "" until the first
     * load succeeds and "0" when the profile has no grade; in the "0" case no id is passed on.
     */
    private String id = "";
    /**
     * 1 for man and 2 for woman, the same codes the profile load maps to labels; sent by
     * updateSex.
     */
    private int sex_id = 0;
    /**
     * Marks which request waits for a token: 0 loads the profile, 1 updates sex, 2 uploads the
     * avatar. Loading the profile, the sex dialog and the avatar tap each set their own value.
     */
    private int type = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info_layout);
        ButterKnife.bind(this);
        // Called before initData, whose expiry check reads token_time and whose request sends
        // access_token.
        getToken();
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        toolbarTitle.setText("我的资料");

    }

    @Override
    public void initData() {
        // token_time is an absolute time in milliseconds. Once it has passed, loading is deferred
        // to getAccessToken, which calls initData again because type is set to 0 here.
        type = 0;
        // The comparison is strict, so a token whose expiry equals the current millisecond is
        // still used.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean<UserBean>> onNextListener = new SubscriberOnNextListener<BaseBean<UserBean>>() {
                @Override
                public void onNext(BaseBean<UserBean> baseBean) {
                    // Error 0 is success; any other value leaves every row as it was.
                    if (baseBean.getError() == 0) {
                        // Each missing field falls back: the default image for the logo and "无"
                        // for the text rows.
                        if (baseBean.getData().getLogo() == null) {
                            Glide.with(MyPersonInfoActivity.this).load(R.mipmap.img_default).into(imgTou);
                        } else {
                            Glide.with(MyPersonInfoActivity.this).load(baseBean.getData().getLogo()).into(imgTou);
                        }
                        if (baseBean.getData().getName() == null) {
                            etNickname.setText("无");
                        } else {
                            etNickname.setText(baseBean.getData().getName());
                        }
                        if (baseBean.getData().getGrade_name() == null) {
                            etGradle.setText("无");
                        } else {
                            etGradle.setText(baseBean.getData().getGrade_name());
                        }
                        // A missing grade id becomes the "0" marker that onViewClicked checks
                        // before passing the id on.
                        if (baseBean.getData().getGrade_id() == null) {
                            id = "0";
                        } else {
                            id = baseBean.getData().getGrade_id();
                        }

                        if (baseBean.getData().getPhone() == null) {
                            etMobile.setText("无");
                        } else {
                            etMobile.setText(baseBean.getData().getPhone());
                        }
                        // Sex code 1 shows man and 2 shows woman; any other code, including 0,
                        // shows "无".
                        if (baseBean.getData().getSex() == 1) {
                            etSex.setText("男");
                        } else if (baseBean.getData().getSex() == 2) {
                            etSex.setText("女");
                        } else {
                            etSex.setText("无");
                        }
                    }
                }
            };
            // The body is a JSON object holding only the token.
            String code = "{\"access_token\":\"" + access_token + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
            HttpMethods.getInstance().myData(new ProgressSubscriber<>(onNextListener, this, false), body);
        }
    }

    private void showSexDialog() {
        // Set first so that if updateSex finds the token expired, the refresh resumes with
        // updateSex.
        type = 1;
        sexDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View mView = DialogUtil.getInstance().showFullDialog(this, sexDialog, R.layout.dialog_sex);
        tv_man = mView.findViewById(R.id.tv_man);
        tv_woman = mView.findViewById(R.id.tv_woman);
        tv_cancel = mView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexDialog.dismiss();
            }
        });
        tv_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexDialog.dismiss();
                // The label changes at once, before the server replies; a failed update only skips
                // the toast, so the new label stays.
                etSex.setText("女");
                sex_id = 2;
                updateSex();
            }
        });
        tv_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexDialog.dismiss();
                etSex.setText("男");
                sex_id = 1;
                updateSex();
            }
        });
        sexDialog.show();

    }

    /**
     * Nickname, grade and mobile screens share request code 1, and onActivityResult tells their
     * replies apart by result code. The password screens start without a result, so nothing here
     * refreshes after them.
     */
    @OnClick({R.id.iv_back, R.id.rl_nickname, R.id.rl_gradle, R.id.rl_mobile, R.id.rl_sex, R.id.rl_pay_pwd, R.id.rl_login_pwd, R.id.btn_edit, R.id.img_tou})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_nickname:
                intent.setClass(this, SavaInfoActivity.class);
                intent.putExtra("title", "昵称");
                intent.putExtra("value", etNickname.getText().toString());
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_gradle:
                intent.setClass(this, GradleActivity.class);
                //如果原来有默认选中的值则就传过去，没有选中则不需要传
                if (!id.equals("0")) {
                    intent.putExtra("id", id);
                }
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_mobile:
                intent.setClass(this, MobileModifyActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_sex:
                showSexDialog();
                break;
            case R.id.rl_pay_pwd:
                intent.setClass(this, ResetPayPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_login_pwd:
                intent.setClass(this, ResetLoginPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.img_tou:
                // Type 2 makes a token refresh inside updateLogo rerun uploadImg, which uploads
                // the same selection again before retrying the logo update.
                type = 2;
                PictureChoiceUtil.getInstance().choiceTouPic(this, selectList);
                break;
            case R.id.btn_edit:
                // The two flags start LoginActivity as the only activity of a fresh task, and
                // finish closes this one as well.
                sharedHelper.clear();
                intent.setClass(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 reloads the whole profile; 2 copies the "name" extra into the nickname
        // row; 3 copies the "mobile" extra into the mobile row. Other codes change nothing here.
        if (requestCode == 1 && resultCode == 1) {
            initData();
        } else if (requestCode == 1 && resultCode == 2) {
            etNickname.setText(data.getStringExtra("name"));
        } else if (requestCode == 1 && resultCode == 3) {
            etMobile.setText(data.getStringExtra("mobile"));
        }
        //相应返回码
        switch (requestCode) {
            // Checked independently of the request-code-1 branches above, for the picture picker's
            // own request code.
            case PictureConfig.CHOOSE_REQUEST:
                // 图片、视频、音频选择结果回调
                if (!PictureSelector.obtainMultipleResult(data).isEmpty()) {
                    // The previous selection is replaced only when the picker returned at least
                    // one item; an empty result keeps the old list and uploads nothing.
                    selectList = PictureSelector.obtainMultipleResult(data);
                    uploadImg();
                }
                break;
        }
    }

    /**
     * URL of the uploaded avatar, built when the upload succeeds and then sent by updateLogo.
     */
    private String path;

    /**
     * Handed to the picker as the current selection and replaced by its result.
     */
    List<LocalMedia> selectList = new ArrayList<>();

    //上传单张或者多张图片
    private void uploadImg() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    Log.i("------------", baseBean.toString());
                    // The saved name from the response is appended to a fixed base to form path.
                    // The avatar shows the new image at once, and updateLogo then records it on
                    // the profile.
                    path = "http://files.example/" + baseBean.getCode().getSaveName();
                    Glide.with(MyPersonInfoActivity.this).load(path).into(imgTou);
                    Log.i("------------", path);
                    updateLogo();
                }
            }
        };
        //动态上传多个文件
        Map<String, RequestBody> params = new HashMap<>();
        // One part per selected file, read from its compressed path and always sent as image/png.
        // Key names follow the index: with three pictures the field names are files, files1 and
        // files2, each followed by that file's own name.
        for (int i = 0; i < selectList.size(); i++) {
            File file = new File(selectList.get(i).getCompressPath());
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), file);
            if (i == 0) {
                params.put("files\"; filename=\"" + file.getName() + "\"", requestFile);
            } else {
                params.put("files" + i + "\"; filename=\"" + file.getName() + "\"", requestFile);
            }
            Log.i("----------params1", file.getAbsolutePath());
        }
        Log.i("----------params", params.toString());
        // The upload itself sends no token; the expiry check happens in updateLogo once the upload
        // returns.
        HttpMethods.getInstance().uploadFile(new ProgressSubscriber<>(onNextListener, this, true), params);
    }

    /**
     * 更改头像
     */
    private void updateLogo() {
        // While type is still 2, an expired token sends control through getAccessToken back to
        // uploadImg rather than straight back here.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0) {
                        Log.i("------------", baseBean.toString());
                        showToast(baseBean.getMessage());
                    }
                }
            };
            // Sends the new avatar path and the token as one JSON object.
            String code = "{\"logo\":\"" + path + "\",\"access_token\":\"" + access_token + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
            HttpMethods.getInstance().updateLogo(new ProgressSubscriber<>(onNextListener, this, true), body);
        }
    }

    /**
     * 更改性别
     */
    private void updateSex() {
        // With type 1, a refresh returns here and the request goes out with the new token.
        if (token_time < RxTimeTool.getCurTimeMills()) {
            getAccessToken();
        } else {
            SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean) {
                    if (baseBean.getError() == 0) {
                        Log.i("------------", baseBean.toString());
                        showToast(baseBean.getMessage());
                    }
                }
            };
            // The code is sent as a quoted string; after choosing woman the body starts
            // {"sex":"2",...}.
            String code = "{\"sex\":\"" + sex_id + "\",\"access_token\":\"" + access_token + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), code);
            HttpMethods.getInstance().updateMySex(new ProgressSubscriber<>(onNextListener, this, true), body);
        }
    }

    /**
     * Requests a fresh token for the inherited phone. On success, expires is read as seconds and
     * turned into an absolute millisecond time: with expires 7200 at time T, token_time becomes T
     * + 7,200,000. The token, phone and time are saved, then type picks the request to resume: 0
     * runs initData, 1 runs updateSex and 2 runs uploadImg, while any other value resumes nothing.
     * On a nonzero error nothing is retried.
     */
    public void getAccessToken() {
        SubscriberOnNextListener<BaseBean> onNextListener = new SubscriberOnNextListener<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getError() == 0) {
                    token_time = RxTimeTool.getCurTimeMills() + baseBean.getExpires() * 1000;
                    access_token = baseBean.getAccess_token();
                    Log.e("token", "==========" + token_time);
                    sharedHelper.saveToken(baseBean.getAccess_token(), phone, token_time);
                    if (type == 0) {
                        initData();
                    } else if (type == 1) {
                        updateSex();
                    } else if (type == 2) {
                        uploadImg();
                    }
                }
            }
        };
        HttpMethods.getInstance().accessToken(new ProgressSubscriber<>(onNextListener, this, false), phone, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }
}
