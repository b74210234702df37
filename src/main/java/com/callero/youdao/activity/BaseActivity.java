/*
 * Holds the login token, its expiry time and the phone number that the screens share, read from
 * SharedHelper storage, and registers each screen with App when it is created. Subclasses call
 * getToken after super.onCreate, since sharedHelper exists only from then on. getToken also runs
 * again on each restart.
 */
package com.callero.youdao.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.callero.youdao.application.App;
import com.callero.youdao.utils.SharedHelper;

import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {

    protected String access_token;
    /**
     * Expiry in milliseconds, which subclasses compare with RxTimeTool.getCurTimeMills. It stays 0
     * until a token is read or fetched.
     */
    protected long token_time;
    protected SharedHelper sharedHelper;
    protected String phone;
    private boolean isSetStatusBar = true;

    private final String Tag = BaseActivity.class.getSimpleName();
    /**
     * 初始化View
     */
    public abstract void initViews();

    /**
     * 初始化Data
     */
    public abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.addActivity(this);
        sharedHelper = new SharedHelper(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reading on restart picks up a token that another screen renewed and saved while this
        // one was stopped.
        getToken();
    }

    private void steepStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    //获取保存的token
    protected void getToken(){
        Map<String,Object> map = sharedHelper.readId();
        // The three fields are set only when a token is stored; otherwise they keep their earlier
        // values.
        if (map.get("token") != null ) {
            access_token = (String) map.get("token");
            phone = (String) map.get("phone");
            token_time = (long) map.get("tokenTime");
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void setSetStatusBar(boolean setStatusBar) {
        isSetStatusBar = setStatusBar;
    }
}
